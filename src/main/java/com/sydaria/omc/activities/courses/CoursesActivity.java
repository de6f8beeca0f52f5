/*
 * Shows the signed-in user's course list and lets them re-query it through a sort and filter
 * popup. onCreate wires the item click and makes the first request, and loadCourses sends the
 * query built by buildCourseQuery, passing the returned rows to onDataLoaded. The popup is built
 * on the first tap of the toolbar's right icon and reused after that. Its radio listeners write
 * the pending sortType, typeFilter and statusFilter fields. Only the okay button copies those into
 * the applied fields and reloads, and every later load, including pull-to-refresh, reads only the
 * applied fields.
 */
package com.sydaria.omc.activities.courses;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.raltedor.adapter.recycler.MultiItemTypeAdapter;
import com.raltedor.ioc.core.annotation.ContentView;
import com.raltedor.ioc.core.annotation.OnClick;
import com.raltedor.retrofit2.rx.RequestCallback;
import com.raltedor.retrofit2.rx.RxRequest;
import com.raltedor.retrofit2.params.ParamsUtils;
import com.raltedor.utils.jump.JumpUtils;
import com.raltedor.utils.prefs.PreferencesUtils;
import com.sydaria.omc.R;
import com.sydaria.omc.adapter.CoursePersonAdapter;
import com.sydaria.omc.api.PersonalApi;
import com.sydaria.omc.base.BaseRecyclerView;
import com.sydaria.omc.model.PageEntity;
import com.sydaria.omc.model.db.CoursePersonEntity;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户课程
 *
 */
@ContentView(R.layout.activity_courses)
public class CoursesActivity extends BaseRecyclerView {

    /**
     * Null until the first tap on the filter icon. After that the same window, with its content
     * view and radio bindings, is shown again on every tap rather than rebuilt.
     */
    private PopupWindow filterPopup;

    private PersonalApi courseService;

    /**
     * Pending choices, written only by the radio listeners. A value of -1 means no filter and is
     * sent as a null parameter. The default sort 2 is the value the stateTime button maps to.
     */
    private int sortType = 2;
    private int typeFilter = -1;
    private int statusFilter = -1;
    /**
     * The three values above as okay last applied them; loads use these, so a choice left by cancel
     * doesn't reach a refresh.
     */
    private int appliedSortType = 2, appliedTypeFilter = -1, appliedStatusFilter = -1;

    private CoursePersonAdapter courseAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolbar.setTitleContent(R.string.user_class);
        toolbar.setRightImageResource(R.drawable.choose_icon);

        courseService = netHelper.create(PersonalApi.class);
        // courseAdapter is assigned only in createAdapter, so that must already have run here or this
        // call fails with a null adapter.
        initAdapterListener();
        loadCourses();
    }

    private void initAdapterListener() {

        // Opens the detail screen with the entity's tblStudyDataId, as a string, as the courseId
        // extra.
        courseAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener<CoursePersonEntity>() {
            @Override
            public void onItemClick(View view, CoursePersonEntity entity, int position) {
                JumpUtils.from(activity).to(CourseDetailActivity.class)
                        .putExtra("courseId", String.valueOf(entity.getTblStudyDataId()))
                        .go();
            }
        });

    }

    /**
     * The toggle must run before the dim. When the popup already exists, toggle dismisses it, and
     * its dismiss listener sets alpha back to 1. Dimming afterwards leaves the window at 0.5 while
     * the popup is showing again.
     */
    @OnClick(R.id.rightIv)
    private void showFilterPopup(View anchor) {
        toggleFilterPopup();
        setWindowAlpha(0.5f);
        filterPopup.showAsDropDown(anchor, 0, 0);
    }

    /**
     * 加载课程
     */
    private void loadCourses() {

        // Called from onCreate, onRefresh and okay, and each call adds a new subscription. A null
        // page entity skips onDataLoaded, so the list is left as it was.
        addSubscription(
                RxRequest.Builder.of(courseService.getPersonalStudyData(buildCourseQuery()))
                .callback(new RequestCallback<PageEntity<CoursePersonEntity>>() {
                    @Override
                    public void onSuccess(PageEntity<CoursePersonEntity> entity) {
                        if (entity != null)
                            onDataLoaded(entity.getRows());
                    }
                })
                .subscribe());
    }

    /**
     * 构建课程查询参数
     */
    private Map<String, String> buildCourseQuery() {
        // For example, with applied values 4, -1 and 2, the map holds sortType "4", type null,
        // status "2" and requiredStatus "1", plus userId and hospitalId from preferences.
        Map<String, String> params = new HashMap<>();
        String userId = PreferencesUtils.getString(this, "userId");
        params.put("userId", userId);
        // The -1 sentinel becomes a null value under the key. The key itself is still put into the
        // map.
        params.put("sortType", appliedSortType == -1 ? null : String.valueOf(appliedSortType));
        params.put("type", appliedTypeFilter == -1 ? null : String.valueOf(appliedTypeFilter));
        params.put("status", appliedStatusFilter == -1 ? null : String.valueOf(appliedStatusFilter));
        // This is a fixed value and does not depend on any popup choice.
        params.put("requiredStatus", String.valueOf(1));
        params.put("hospitalId", PreferencesUtils.getString(this, "hospitalId"));
        return ParamsUtils.wrap(params);
    }

    @Override
    public RecyclerView.ItemDecoration getItemDecoration() {
        // Returning null here asks the base list for no divider or spacing decoration.
        return null;
    }

    @Override
    public void onRefresh() {
        // A refresh re-sends the applied filters, not any choice still pending in the popup.
        loadCourses();
    }

    @Override
    public MultiItemTypeAdapter createAdapter() {
        // The adapter is kept in a field so that initAdapterListener can attach the click
        // listener. It starts with null data, and rows arrive later through onDataLoaded.
        courseAdapter = new CoursePersonAdapter(R.layout.adapter_course_collect, null);
        return courseAdapter;
    }

    /**
     * Runs only once, from toggleFilterPopup, while filterPopup is still null. It binds the
     * controls before creating the window.
     */
    protected void initFilterPopup() {
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.popwindow_choose_course, null, false);

        bindFilterControls(view);
        //获取手机屏幕宽高
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int hight = metrics.heightPixels;
        // The popup is 100 pixels narrower than the screen and uses the full screen height. The
        // last argument makes it focusable, so it takes key and touch focus while shown.
        filterPopup = new PopupWindow(view, width - 100, hight, true);
        filterPopup.setAnimationStyle(R.style.AnimationFade);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        filterPopup.setBackgroundDrawable(dw);
        // Every way of closing the popup goes through here (okay, cancel or a re-tap toggle), so
        // the dimmed window is always restored to full opacity.
        filterPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1f);
            }
        });
    }

    /**
     * Changes the alpha of the activity's own window, which dims the screen behind the popup. It
     * is called with 0.5 on show and with 1 on dismiss.
     */
    public void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
    }

    /**
     * When the popup exists, this only dismisses it, and the caller shows it again straight away.
     * When it does not exist, this builds it, and nothing is dismissed.
     */
    private void toggleFilterPopup() {
        if (filterPopup != null) {
            filterPopup.dismiss();
        } else {
            initFilterPopup();
        }
    }

    private void bindFilterControls(View contentView) {
        TextView okayBtn = (TextView) contentView.findViewById(R.id.okayBtn);
        TextView cancelBtn = (TextView) contentView.findViewById(R.id.cancelBtn);
        okayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (filterPopup != null)
                    filterPopup.dismiss();
                // Applies whatever the radio listeners last wrote. Cancel only dismisses, so a
                // changed choice stays out of the loads until okay.
                appliedSortType = sortType;
                appliedTypeFilter = typeFilter;
                appliedStatusFilter = statusFilter;
                loadCourses();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (filterPopup != null)
                    filterPopup.dismiss();
            }
        });

        RadioGroup rg_status_r1 = (RadioGroup) contentView.findViewById(R.id.statusRg1);
        RadioGroup rg_status_r2 = (RadioGroup) contentView.findViewById(R.id.statusRg2);
        RadioGroup rg_status_r3 = (RadioGroup) contentView.findViewById(R.id.statusRg3);

        //排序
        RadioButton rb_status_r1 = (RadioButton) contentView.findViewById(R.id.stateTime);
        RadioButton rb_status_r2 = (RadioButton) contentView.findViewById(R.id.stateComment);
        RadioButton rb_status_r3 = (RadioButton) contentView.findViewById(R.id.stateViewNum);
        //分类
        RadioButton rb_type_r1 = (RadioButton) contentView.findViewById(R.id.stateCategoryAll);
        RadioButton rb_type_r2 = (RadioButton) contentView.findViewById(R.id.stateVedio);
        RadioButton rb_type_r3 = (RadioButton) contentView.findViewById(R.id.stateImage);
        //归属
        RadioButton rb_belong_r1 = (RadioButton) contentView.findViewById(R.id.stateBelongAll);
        RadioButton rb_belong_r2 = (RadioButton) contentView.findViewById(R.id.stateNoStart);
        RadioButton rb_belong_r3 = (RadioButton) contentView.findViewById(R.id.stateFinished);

        // The radios are checked from the pending values before any group listener is attached, so
        // these setChecked calls do not write back into the fields. Any sort other than 2 or 4
        // (such as 3) checks stateViewNum.
        switch (sortType) {
            case 2:
                rb_status_r1.setChecked(true);
                break;
            case 4:
                rb_status_r2.setChecked(true);
                break;
            default:
                rb_status_r3.setChecked(true);
                break;
        }

        // A typeFilter of 0 checks stateImage and 1 checks stateVedio. Anything else, including
        // -1, checks the "all" button.
        switch (typeFilter) {
            case 0:
                rb_type_r3.setChecked(true);
                break;
            case 1:
                rb_type_r2.setChecked(true);
                break;
            default:
                rb_type_r1.setChecked(true);
        }

        // A statusFilter of 0 checks stateNoStart and 2 checks stateFinished. Anything else,
        // including -1, checks the "all" button.
        switch (statusFilter) {
            case 0:
                rb_belong_r2.setChecked(true);
                break;
            case 2:
                rb_belong_r3.setChecked(true);
                break;
            default:
                rb_belong_r1.setChecked(true);
        }

        // If the group reports no checked id, findViewById returns null and the instanceof test
        // skips the update. The switch maps stateTime to 2, stateComment to 4 and stateViewNum to
        // 3.
        rg_status_r1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                View checkedView = group.findViewById(checkedId);
                if (checkedView instanceof RadioButton) {
                    RadioButton r = (RadioButton) checkedView;
                    if (r != null && r.isChecked()) {
                        switch (r.getId()) {
                            case R.id.stateTime:
                                sortType = 2;
                                break;
                            case R.id.stateComment:
                                sortType = 4;
                                break;
                            case R.id.stateViewNum:
                                sortType = 3;
                                break;
                        }
                    }
                }
            }
        });

        // This maps the category radios to typeFilter: "all" gives -1, stateVedio gives 1 and
        // stateImage gives 0.
        rg_status_r2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                View checkedView = group.findViewById(checkedId);
                if (checkedView instanceof RadioButton) {
                    RadioButton r = (RadioButton) checkedView;
                    if (r != null && r.isChecked()) {
                        switch (r.getId()) {
                            case R.id.stateCategoryAll:
                                typeFilter = -1;
                                break;
                            case R.id.stateVedio:
                                typeFilter = 1;
                                break;
                            case R.id.stateImage:
                                typeFilter = 0;
                                break;
                        }
                    }
                }
            }
        });

        // This maps the belong radios to statusFilter: "all" gives -1, stateNoStart gives 0 and
        // stateFinished gives 2.
        rg_status_r3.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                View checkedView = group.findViewById(checkedId);
                if (checkedView instanceof RadioButton) {
                    RadioButton r = (RadioButton) checkedView;
                    if (r != null && r.isChecked()) {
                        switch (r.getId()) {
                            case R.id.stateBelongAll:
                                statusFilter = -1;
                                break;
                            case R.id.stateNoStart:
                                statusFilter = 0;
                                break;
                            case R.id.stateFinished:
                                statusFilter = 2;
                                break;
                        }
                    }
                }
            }
        });

    }

}
