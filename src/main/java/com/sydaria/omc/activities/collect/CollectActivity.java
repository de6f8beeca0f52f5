/*
 * Shows the user's collected courses and lets them filter and sort the list from a popup. Each
 * load sends the applied filter values with the stored userId and hospitalId and collectStatus 1;
 * the reply rows fill the list, and their count is kept for the popup header. The popup is built
 * on the first filter tap. Its radio groups edit sortType, contentType and classification, and
 * only okay copies these into the applied fields and reloads. Tapping a row opens the course
 * detail for that entry's study data id.
 */
package com.sydaria.omc.activities.collect;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.raltedor.adapter.recycler.MultiItemTypeAdapter;
import com.raltedor.ioc.core.annotation.ContentView;
import com.raltedor.ioc.core.annotation.OnClick;
import com.raltedor.retrofit2.a.a_2;
import com.raltedor.utils.k.a;
import com.raltedor.utils.o.c;
import com.sydaria.omc.R;
import com.sydaria.omc.activities.courses.CourseDetailActivity;
import com.sydaria.omc.adapter.CoursePersonAdapter;
import com.sydaria.omc.api.PersonalApi;
import com.sydaria.omc.base.BaseRecyclerView;
import com.sydaria.omc.model.PageEntity;
import com.sydaria.omc.model.db.CoursePersonEntity;

import java.util.HashMap;
import java.util.Map;

/**
 * Desc ${收藏}
 */
@ContentView(R.layout.activity_collect)
public class CollectActivity extends BaseRecyclerView {

    private PersonalApi userApi;
    private PopupWindow filterPopup;
    private CoursePersonAdapter collectAdapter;
    /**
     * Number of rows in the last reply, not a server total; shown in the popup header.
     */
    private int totalCount;

    /**
     * Pending choices edited by the radio groups, which loads ignore until okay copies them
     * across. sortType 2, 4 and 3 belong to the time, comment and view-count buttons; contentType
     * -1, 0 and 1 to all, image-text and video.
     */
    private int sortType = 2;
    private int contentType = -1;
    private int classification = -1;
    /** The three values above as okay last applied them; loads use these. */
    private int appliedSortType = 2, appliedContentType = -1, appliedClassification = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolbar.setTitleContent(R.string.user_collect);
        toolbar.setRightImageResource(R.drawable.choose_icon);
        userApi = netHelper.create(PersonalApi.class);
        bindItemClick();

        // The first load uses the applied defaults: sort "2", no type, and classification sent as
        // "0".
        loadCollects();
    }

    private void bindItemClick() {
        // collectAdapter is set only by createAdapter, so that must have run before this call.
        collectAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener<CoursePersonEntity>() {
            @Override
            public void onItemClick(View view, CoursePersonEntity itemData, int position) {
                a.a((Object) activity)
                        .a(CourseDetailActivity.class)
                        .a("courseId", String.valueOf(itemData.getTblStudyDataId()))
                        .a();
            }
        });
    }

    @OnClick(R.id.rightIv)
    private void onFilterClick(View view) {
        // Builds the popup on first use, or dismisses the open one, so filterPopup is never null
        // on the next line. The count is written here on each opening because the popup is built
        // only once.
        showFilterPopup();
        c.a((TextView) filterPopup.getContentView().findViewById(R.id.totalData),"共计" + totalCount + "条相关结果");
        // Dims the activity window to half; the dismiss listener added at build time sets it back
        // to 1.
        setWindowAlpha(0.5f);
        filterPopup.showAsDropDown(view, 0, 0);
    }

    private void loadCollects() {
        addSubscription(com.raltedor.retrofit2.a.b_2.a.a(userApi.getPersonalStudyData(buildQueryParams()))
                .a(new a_2<PageEntity<CoursePersonEntity>>() {
                    @Override
                    public void a(PageEntity<CoursePersonEntity> coursePersonEntityPageEntity) {
                        // When rows is null totalCount keeps its previous value, but the null rows
                        // are still passed to onDataLoaded.
                        if (coursePersonEntityPageEntity != null) {
                            if (coursePersonEntityPageEntity.getRows() != null) {
                                // Example: a page with 7 rows makes the next popup header read
                                // "共计7条相关结果".
                                totalCount = coursePersonEntityPageEntity.getRows().size();
                            }
                            onDataLoaded(coursePersonEntityPageEntity.getRows());
                        }
                    }
                })
                .a());
    }

    /**
     * Example: with the defaults 2, -1 and -1 the map holds sortType "2", type null and
     * classification "0"; after okay with video and outside picked, type is "1" and classification
     * "2". An unset classification goes out as "0", while an unset sortType or type goes out as
     * null.
     */
    private Map<String, String> buildQueryParams() {
        Map<String, String> queryParams = new HashMap<>();
        queryParams.put("userId",com.raltedor.utils.m.a.a(this, "userId"));
        queryParams.put("sortType", appliedSortType == -1 ? null : String.valueOf(appliedSortType));
        queryParams.put("type", appliedContentType == -1 ? null : String.valueOf(appliedContentType));
        queryParams.put("classification", appliedClassification == -1 ? "0" : String.valueOf(appliedClassification));
        queryParams.put("collectStatus", String.valueOf(1));
        queryParams.put("hospitalId",com.raltedor.utils.m.a.a(this, "hospitalId"));
        return com.raltedor.retrofit2.params.ParamsUtils.wrap(queryParams);
    }

    @Override
    public RecyclerView.ItemDecoration getItemDecoration() {
        // Replaces the base class's item decoration with null for this list.
        return null;
    }

    @Override
    public void onRefresh() {
        loadCollects();
    }

    @Override
    public MultiItemTypeAdapter createAdapter() {
        collectAdapter = new CoursePersonAdapter(R.layout.adapter_course_collect, null);
        return collectAdapter;
    }

    /**
     * Builds the filter popup. This runs only once, while filterPopup is null, so the initial
     * radio states reflect the values at that moment. Example: a 1080×1920 screen
     * gives a 980×1920 popup, which is focusable.
     */
    protected void initToolbar() {
        View popupContent = getLayoutInflater().inflate(R.layout.popwindow_choose_collect, null, false);

        //初始化
        bindFilterViews(popupContent);
        // The size comes from the default display's metrics when the popup is built; since it is
        // built once, it keeps that size afterwards.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        filterPopup = new PopupWindow(popupContent, width - 100, height, true);
        filterPopup.setAnimationStyle(R.style.AnimationFade);

        ColorDrawable dw = new ColorDrawable(0xb0000000);
        filterPopup.setBackgroundDrawable(dw);

        //动态修改window layout params
        filterPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Every dismissal, whether from okay, cancel or showFilterPopup, brings the window
                // back to full alpha.
                setWindowAlpha(1f);
            }
        });
    }

    //通过给加上一个alpha值来达到windows背景变暗的效果（pop出现）
    public void setWindowAlpha(float alpha) {
        // Changes the alpha of the whole activity window and adds the dim-behind flag; the flag
        // stays set after alpha returns to 1.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
    }

    //重置filter
    private void showFilterPopup() {
        // On later taps the existing popup is dismissed and then re-shown by onFilterClick, so its
        // radios stay as the user left them; only the first tap builds it.
        if (filterPopup != null) {
            filterPopup.dismiss();
        } else {
            initToolbar();
        }
    }

    private void bindFilterViews(View view) {
        //bind click
        TextView okayBtn = (TextView) view.findViewById(R.id.okayBtn);
        TextView cancelBtn = (TextView) view.findViewById(R.id.cancelBtn);
        // Written again at each opening, so the count follows the last load.
        c.a((TextView) view.findViewById(R.id.totalData),"共计" + totalCount + "条相关结果");
        // Dismissing first restores the window alpha; the three pending values are then committed
        // and the list reloads with them.
        okayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (filterPopup != null) {
                    filterPopup.dismiss();
                }
                appliedSortType = sortType;
                appliedContentType = contentType;
                appliedClassification = classification;
                loadCollects();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the popup. Radio changes made before it stay in the fields
                // and the popup, and apply only when okay is tapped.
                if (filterPopup != null) {
                    filterPopup.dismiss();
                }
            }
        });

        RadioGroup statusGroup1 = (RadioGroup) view.findViewById(R.id.statusRg1);
        RadioGroup statusGroup2 = (RadioGroup) view.findViewById(R.id.statusRg2);
        RadioGroup statusGroup3 = (RadioGroup) view.findViewById(R.id.statusRg3);
        RadioButton stateTime = (RadioButton) view.findViewById(R.id.stateTime);
        RadioButton stateComment = (RadioButton) view.findViewById(R.id.stateComment);
        RadioButton stateViewNum = (RadioButton) view.findViewById(R.id.stateViewNum);
        RadioButton stateCategoryAll = (RadioButton) view.findViewById(R.id.stateCategoryAll);
        RadioButton stateVideo = (RadioButton) view.findViewById(R.id.stateVedio);
        RadioButton stateImage = (RadioButton) view.findViewById(R.id.stateImage);
        RadioButton stateBelongAll = (RadioButton) view.findViewById(R.id.stateBelongAll);
        RadioButton stateIn = (RadioButton) view.findViewById(R.id.stateIn);
        RadioButton stateOut = (RadioButton) view.findViewById(R.id.stateOut);

        //init default status
        switch (sortType) {
            case 2: //date
                stateTime.setChecked(true);
                break;
            case 4://comment
                stateComment.setChecked(true);
                break;
            default: //view num
                stateViewNum.setChecked(true);
                break;
        }

        switch (contentType) {
            case 0: //图文
                stateImage.setChecked(true);
                break;
            case 1: //视频
                stateVideo.setChecked(true);
                break;
            default: //全部
                stateCategoryAll.setChecked(true);
                break;
        }

        switch (classification) {
            case 0: //内部
                stateIn.setChecked(true);
                break;
            case 1: //外部
                stateOut.setChecked(true);
                break;
            default: //全部
                stateBelongAll.setChecked(true);
                break;
        }

        //bind listener
        statusGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // checkedId is -1 when the group is cleared, which makes findViewById return null
                // and skips the call; the isChecked test skips any button that is not checked.
                View selectedView = group.findViewById(checkedId);
                if (selectedView != null && selectedView instanceof RadioButton) {
                    RadioButton checkedRb = (RadioButton) selectedView;
                    if (!checkedRb.isChecked()) return;
                    switch (checkedRb.getId()) {
                        case R.id.stateTime:
                            sortType = 2;
                            break;
                        case R.id.stateComment:
                            sortType = 4;
                            break;
                        case R.id.stateViewNum:
                            sortType = 3;
                            break;
                        default:
                            break;
                    }
                }
            }
        });

        // Video sets 1 and image-text 0, the values the build-time switch reads for contentType.
        statusGroup2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                View selectedView = group.findViewById(checkedId);
                if (selectedView != null && selectedView instanceof RadioButton) {
                    RadioButton checkedRb = (RadioButton) selectedView;
                    if (!checkedRb.isChecked()) return;
                    switch (checkedRb.getId()) {
                        case R.id.stateCategoryAll:
                            contentType = -1;
                            break;
                        case R.id.stateVedio:
                            contentType = 1;
                            break;
                        case R.id.stateImage:
                            contentType = 0;
                            break;
                        default:
                            break;
                    }
                }
            }
        });

        // All sets -1, which buildQueryParams sends as "0"; inside sets 1 and outside sets 2.
        statusGroup3.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                View selectedView = group.findViewById(checkedId);
                if (selectedView != null && selectedView instanceof RadioButton) {
                    RadioButton checkedRb = (RadioButton) selectedView;
                    if (!checkedRb.isChecked()) return;
                    switch (checkedRb.getId()) {
                        case R.id.stateBelongAll:
                            classification = -1;
                            break;
                        case R.id.stateIn:
                            classification = 1;
                            break;
                        case R.id.stateOut:
                            classification = 2;
                            break;
                        default:
                            break;
                    }
                }
            }
        });

    }

}
