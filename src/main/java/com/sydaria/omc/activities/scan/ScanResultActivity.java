/*
 * Shows why a course sign-in did not go through, using the ScanEntity that CaptureActivity puts in
 * the scan extra. onCreate reads the entity and, if it is present, fills the status lines from its
 * sign type and the course detail fields from its getters. The single button returns to
 * MainActivity.
 */
package com.sydaria.omc.activities.scan;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.raltedor.ioc.core.annotation.ContentView;
import com.raltedor.ioc.core.annotation.InjectView;
import com.raltedor.ioc.core.annotation.OnClick;
import com.raltedor.utils.jump.JumpUtils;
import com.raltedor.utils.tools.TextViewUtils;
import com.sydaria.omc.R;
import com.sydaria.omc.activities.home.MainActivity;
import com.sydaria.omc.base.BaseActivity;
import com.sydaria.omc.model.ScanEntity;

/**
 * 扫码签到结果
 */
@ContentView(R.layout.activity_scan_result)
public class ScanResultActivity extends BaseActivity
{
    @InjectView(R.id.stateTitle)
    private TextView titleView;

    @InjectView(R.id.stateSubTitle)
    private TextView subtitleView;

    @InjectView(R.id.subName)
    private TextView courseNameView;

    @InjectView(R.id.subFrom)
    private TextView hospitalNameView;

    @InjectView(R.id.subPeople)
    private TextView contactsView;

    @InjectView(R.id.subTel)
    private TextView contactsPhoneView;

    @InjectView(R.id.startTime)
    private TextView startTimeView;

    @InjectView(R.id.endTime)
    private TextView endTimeView;

    @InjectView(R.id.subDesc)
    private TextView descView;
    private ScanEntity scanEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        toolbar.setTitleContent(R.string.sign_result);
        // When the extra is missing, the screen keeps whatever text the layout defines.
        scanEntity = (ScanEntity) getIntent().getSerializableExtra("scan");
        if (scanEntity != null)
        {
            showScanDetails();
        }
    }

    private void showScanDetails()
    {
        showStatus(scanEntity.getSignType());
        TextViewUtils.setText(courseNameView, scanEntity.getCourseName());
        TextViewUtils.setText(hospitalNameView, scanEntity.getCourseHospitalName());
        TextViewUtils.setText(contactsView, scanEntity.getContacts());
        TextViewUtils.setText(contactsPhoneView, scanEntity.getContactsPhone());
        TextViewUtils.setText(startTimeView, scanEntity.getCourseStartShow());
        TextViewUtils.setText(endTimeView, scanEntity.getCourseEndShow());
        TextViewUtils.setText(descView, scanEntity.getCourseDesc());
    }

    /**
     * Only the three failure states CaptureActivity routes here are handled. Any other value,
     * including SURE_SIGN, leaves both status views unchanged.
     */
    private void showStatus(String signType)
    {
        switch (signType)
        {
            case "NOT_START":
                TextViewUtils.setText(titleView, "很遗憾，签到失败");
                TextViewUtils.setText(subtitleView, "课程还未开始");
                break;
            case "OVERDUE":
                TextViewUtils.setText(titleView, "很遗憾，签到失败");
                TextViewUtils.setText(subtitleView, "课程已结束");
                break;
            case "ALREADY_SIGN":
                TextViewUtils.setText(titleView, "您已签到过了");
                TextViewUtils.setText(subtitleView, "不能重复签到");
                break;
        }
    }

    /**
     * clearTop is set so the jump back to MainActivity is made with clearTop enabled.
     */
    @OnClick({R.id.button2})
    private void navigateHome(View view)
    {
        JumpUtils.from(this)
                .to(MainActivity.class)
                .clearTop(true)
                .go();
    }
}
