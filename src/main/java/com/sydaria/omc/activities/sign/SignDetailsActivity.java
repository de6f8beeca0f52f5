/*
 * Read-only details for one sign-in course received as the "entity" extra. fillDetails shows the
 * sign time, sign address and signed badge only when the sign type is "yesSign", and hides them
 * otherwise. It then fills the course fields common to both cases, formatting the course period
 * and the sign period with DateUtils. Without the extra, nothing is filled.
 */
package com.sydaria.omc.activities.sign;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltedor.ioc.core.annotation.ContentView;
import com.raltedor.ioc.core.annotation.InjectView;
import com.raltedor.utils.date.DateUtils;
import com.raltedor.utils.o.c;
import com.sydaria.omc.R;
import com.sydaria.omc.base.BaseActivity;
import com.sydaria.omc.model.SignCourseBriefEntity;

@ContentView(R.layout.activity_sign_details)
public class SignDetailsActivity extends BaseActivity {
    @InjectView(R.id.signTimeLl)
    private LinearLayout signTimeLayout;
    @InjectView(R.id.signTimeTv)
    private TextView signTimeTv;
    @InjectView(R.id.signPlaceTv)
    private TextView signPlaceTv;
    @InjectView(R.id.courseNameTv)
    private TextView courseNameTv;
    @InjectView(R.id.courseTeacherTv)
    private TextView courseTeacherTv;
    @InjectView(R.id.coursePlaceTv)
    private TextView coursePlaceTv;
    @InjectView(R.id.courseDateTv)
    private TextView courseDateTv;
    @InjectView(R.id.courseSignTv)
    private TextView courseSignTv;
    @InjectView(R.id.organizersTv)
    private TextView organizersTv;
    @InjectView(R.id.certificateTypeTv)
    private TextView certificateTypeTv;
    @InjectView(R.id.contactsNameTv)
    private TextView contactsNameTv;
    @InjectView(R.id.contactsPhoneTv)
    private TextView contactsPhoneTv;
    @InjectView(R.id.courseIntroTv)
    private TextView courseIntroTv;
    @InjectView(R.id.alreadySignInImg)
    private ImageView alreadySignInImg;

    private SignCourseBriefEntity signCourse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolbar.setTitleContent(R.string.sign_title);

        signCourse = (SignCourseBriefEntity) getIntent().getSerializableExtra("entity");
        if (signCourse != null)
            fillDetails();
    }

    private void fillDetails() {
        // The constant comes first, so a null sign type falls into the else branch instead of
        // throwing.
        if ("yesSign".equals(signCourse.getSignType())) {
            signTimeLayout.setVisibility(View.VISIBLE);
            alreadySignInImg.setVisibility(View.VISIBLE);

            c.a(signTimeTv, signCourse.getSignTimeShow());
            // Here signPlaceTv shows the recorded sign address. AdminSignActivity puts the
            // course's hold place under the same id.
            c.a(signPlaceTv, signCourse.getSignAddress());
        } else {
            // Both views are set to GONE explicitly, so a course that has not been signed hides
            // them whatever the layout's defaults are.
            signTimeLayout.setVisibility(View.GONE);
            alreadySignInImg.setVisibility(View.GONE);
        }

        //公共显示模块
        c.a(courseNameTv, signCourse.getCourseName());
        c.a(courseTeacherTv, signCourse.getTeacher());
        // coursePlaceTv always shows the hold place, whether or not the course has been signed.
        c.a(coursePlaceTv, signCourse.getHoldPlace());
        // Both ranges read "start 至 end", each end formatted by DateUtils.formatDateTime.
        c.a(courseDateTv, DateUtils.formatDateTime(signCourse.getCourseStart()) + " 至 " + DateUtils.formatDateTime(signCourse.getCourseEnd()));
        c.a(courseSignTv, DateUtils.formatDateTime(signCourse.getSignStart()) + " 至 " + DateUtils.formatDateTime(signCourse.getSignEnd()));
        c.a(organizersTv, signCourse.getCourseHospitalName());
        // The certificate type is shown only on this screen, not in AdminSignActivity's copy of
        // these fields.
        c.a(certificateTypeTv, signCourse.getCertificateType());
        c.a(contactsNameTv, signCourse.getContacts());
        c.a(contactsPhoneTv, signCourse.getContactsPhone());
        c.a(courseIntroTv, signCourse.getCourseDesc());
    }
}
