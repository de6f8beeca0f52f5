/*
 * Drives the edit bar of a selectable list. Three equal-width text buttons switch the adapter's
 * selection mode and set the selected flag of each SelectedEntity in its data list, and refresh
 * then redraws the bar from that state. The list screen routes item clicks through handleSelect,
 * which also binds the adapter; until then the bar looks for a RecyclerView with id recyclerView
 * in the same window. Removing items is left to the OnSelectedDeleteListener; a refresh afterwards
 * updates the counts.
 */
package com.sydaria.omc.customview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydaria.omc.R;
import com.sydaria.omc.adapter.SelectableAdapter;
import com.sydaria.omc.model.SelectedEntity;

import java.util.List;

/**
 * Bar under a selectable list: "编辑" turns the adapter's selection mode on ("完成" turns it off and
 * clears the ticks); in selection mode "全选"/"取消全选" and "删除" show. The adapter is the one
 * given to handleSelect, else the adapter of the screen's `recyclerView`.
 */
public class SelectedAllView extends LinearLayout {

    /**
     * Called only when at least one item is ticked; the listener does the removal itself.
     */
    public interface OnSelectedDeleteListener {
        void onSelectedDelete(SelectedAllView view, SelectableAdapter adapter);
    }

    private final TextView editView;
    private final TextView selectAllView;
    private final TextView deleteView;
    /**
     * Cached after the first successful lookup; handleSelect replaces it with the adapter it is
     * given.
     */
    private SelectableAdapter adapter;
    private OnSelectedDeleteListener listener;

    public SelectedAllView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setBackgroundResource(R.color.white);
        editView = addButton();
        selectAllView = addButton();
        deleteView = addButton();
        editView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectableAdapter a = adapter();
                if (a != null) {
                    boolean on = !a.getSelected();
                    a.setSelected(on);
                    // Leaving selection mode clears every tick, so the next edit starts with
                    // nothing selected.
                    if (!on) {
                        selectAll(a, false);
                    }
                    a.notifyDataSetChanged();
                    refresh();
                }
            }
        });
        selectAllView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectableAdapter a = adapter();
                if (a != null) {
                    // Toggles between all and none: a partial selection becomes all, a full one
                    // becomes none. Example: with 2 of 3 ticked, one click ticks all three and the
                    // next unticks them.
                    selectAll(a, !allSelected(a));
                    a.notifyDataSetChanged();
                    refresh();
                }
            }
        });
        deleteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectableAdapter a = adapter();
                // Does nothing when there is no adapter, no listener or no ticked item.
                if (a != null && listener != null && selectedCount(a) > 0) {
                    listener.onSelectedDelete(SelectedAllView.this, a);
                }
            }
        });
        // Before the view is attached the lookup normally finds no list, so the bar starts as "编辑"
        // with the other two buttons hidden.
        refresh();
    }

    private TextView addButton() {
        TextView view = new TextView(getContext());
        view.setGravity(Gravity.CENTER);
        view.setTextSize(16);
        // 12 dp converted to pixels; at density 2 this is 24 px on each side.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        // Width 0 with weight 1 gives each of the three buttons an equal third of the bar.
        addView(view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return view;
    }

    public void setOnSelectedDeleteListener(OnSelectedDeleteListener listener) {
        this.listener = listener;
    }

    /** Updates the texts to the adapter's state; an emptied list leaves selection mode. */
    public void refresh() {
        SelectableAdapter a = adapter();
        if (a != null && a.getSelected() && items(a).isEmpty()) {
            a.setSelected(false);
        }
        boolean on = a != null && a.getSelected();
        editView.setText(on ? "完成" : "编辑");
        // INVISIBLE rather than GONE keeps the edit button in its own third while the others are
        // hidden.
        selectAllView.setVisibility(on ? VISIBLE : INVISIBLE);
        deleteView.setVisibility(on ? VISIBLE : INVISIBLE);
        if (on) {
            int count = selectedCount(a);
            selectAllView.setText(allSelected(a) ? "取消全选" : "全选");
            // Example: three ticked items read "删除(3)" in red; none reads "删除" in gray.
            deleteView.setText(count > 0 ? "删除(" + count + ")" : "删除");
            deleteView.setTextColor(getResources().getColor(count > 0 ? R.color.red : R.color.gray));
        }
    }

    /** In selection mode a click toggles the item's tick and is consumed (true); otherwise false. */
    public boolean handleSelect(SelectableAdapter adapter, int position) {
        this.adapter = adapter;
        // Outside selection mode the click belongs to the caller; refresh still runs so the bar
        // reflects a newly bound adapter.
        if (!adapter.getSelected()) {
            refresh();
            return false;
        }
        // position must be a valid index into the adapter's data list.
        SelectedEntity entity = items(adapter).get(position);
        entity.setSelected(!entity.isSelected());
        // Only the clicked row is redrawn; the bar's count is updated by the refresh that follows.
        adapter.notifyItemChanged(position);
        refresh();
        return true;
    }

    private SelectableAdapter adapter() {
        if (adapter == null) {
            // getRootView reaches the top of the window's hierarchy, so the list can sit anywhere
            // on the screen. The result is kept only when it is a RecyclerView with a
            // SelectableAdapter; otherwise the lookup repeats on the next call.
            View list = getRootView().findViewById(R.id.recyclerView);
            if (list instanceof RecyclerView && ((RecyclerView) list).getAdapter() instanceof SelectableAdapter) {
                adapter = (SelectableAdapter) ((RecyclerView) list).getAdapter();
            }
        }
        return adapter;
    }

    @SuppressWarnings("unchecked")
    private static List<SelectedEntity> items(SelectableAdapter adapter) {
        // Assumes every item is a SelectedEntity; an item of another type fails with
        // ClassCastException when it is read as one.
        return (List<SelectedEntity>) adapter.getDataList();
    }

    private static int selectedCount(SelectableAdapter adapter) {
        int count = 0;
        for (SelectedEntity entity : items(adapter)) {
            if (entity.isSelected()) {
                count++;
            }
        }
        return count;
    }

    private static boolean allSelected(SelectableAdapter adapter) {
        // An empty list never counts as all selected, so the button reads "全选" rather than "取消全选".
        return !items(adapter).isEmpty() && selectedCount(adapter) == items(adapter).size();
    }

    private static void selectAll(SelectableAdapter adapter, boolean selected) {
        for (SelectedEntity entity : items(adapter)) {
            entity.setSelected(selected);
        }
    }
}
