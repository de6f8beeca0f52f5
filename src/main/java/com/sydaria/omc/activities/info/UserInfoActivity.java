/*
 * Displays the user's profile and gives access to a QR code and to a bind-or-detail screen.
 * onCreate reads hospitalId and the profile values through a.a, fills the labels, and
 * asynchronously fetches a QR image address with getQrCode into qrCode. The bind button opens
 * BindActivity when hospitalId is empty and InfoDetailActivity otherwise. The QR button shows a
 * full-screen popup over a dimmed window. onBackPressed and onDestroy both close that popup first.
 */
package com.sydaria.omc.activities.info;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.raltedor.image.ImageLoader;
import com.raltedor.ioc.core.annotation.ContentView;
import com.raltedor.ioc.core.annotation.InjectView;
import com.raltedor.ioc.core.annotation.OnClick;
import com.raltedor.retrofit2.a.a_2;
import com.raltedor.retrofit2.a.b_2;
import com.raltedor.utils.m.a;
import com.raltedor.utils.o.b;
import com.raltedor.utils.o.c;
import com.sydaria.omc.R;
import com.sydaria.omc.activities.bind.BindActivity;
import com.sydaria.omc.api.PersonalApi;
import com.sydaria.omc.base.BaseActivity;
import com.sydaria.omc.business.ResponseChecker;
import com.sydaria.omc.model.RootEntity;

/**
 * 个人信息
 */
@ContentView(R.layout.activity_user_info)
public class UserInfoActivity extends BaseActivity {

    @InjectView(R.id.hsptMark)
    private TextView hospitalMarkTv;

    @InjectView(R.id.phoneTv)
    private TextView phoneTv;

    @InjectView(R.id.nickTv)
    private TextView nickTv;

    @InjectView(R.id.trueNameTv)
    private TextView trueNameTv;

    private PersonalApi userService;
    /**
     * Stays null until the first QR click, and showQrCode replaces it on every call; onBackPressed
     * and onDestroy check it before dismissing.
     */
    private PopupWindow qrPopup;

    /**
     * Remains null unless getQrCode returns success with a non-empty root, so a click before that
     * response arrives, or after a failed one, takes the error branch in onQrCodeClick.
     */
    private String qrCode;
    /**
     * Assigned only in onCreate, so the bound label and the bind-or-detail choice reflect the
     * value at creation time, even if binding happens on another screen.
     */
    private String hospitalId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolbar.setTitleContent(R.string.userinfo_title);
        // 初始化网络请求
        userService = netHelper.create(PersonalApi.class);
        // Must be read before showUserInfo, which branches on it.
        hospitalId = a.a(this, "hospitalId");
        showUserInfo();
        loadRootCode();
    }

    private void showUserInfo() {
        // The label shows one of two fixed strings, chosen only by whether the stored hospital id
        // is empty.
        if (TextUtils.isEmpty(hospitalId)) {
            c.a(hospitalMarkTv, "未绑定");
        } else {
            c.a(hospitalMarkTv, "已绑定");
        }
        c.a(phoneTv, a.a(this, "userName"));
        c.a(nickTv, a.a(this, "nickName"));
        c.a(trueNameTv, a.a(this, "trueName"));
    }


    /**
     * Runs in the background after the labels are filled; its only effect is setting qrCode, and a
     * failure leaves it unset without any message.
     */
    private void loadRootCode() {
        addSubscription(b_2.a.a(userService.getQrCode(a.a(this, "userId")))
                .a(new a_2<RootEntity>() {
                    @Override
                    public void a(RootEntity entity) {
                        if (ResponseChecker.isSuccess(entity) && !TextUtils.isEmpty(entity.getRoot())) {
                            qrCode = entity.getRoot();
                        }
                    }
                }).a());
    }


    /**
     * 绑定医院和信息列表
     */
    @OnClick(R.id.bindOrDetailBtn)
    private void onBindOrDetailClick(View view) {
        // An empty hospitalId sends the user to binding; any non-empty value opens the detail
        // screen instead.
        if (TextUtils.isEmpty(hospitalId)) {
            com.raltedor.utils.k.a.a((Object) this).a(BindActivity.class).a();
        } else {
            com.raltedor.utils.k.a.a((Object) this).a(InfoDetailActivity.class).a();
        }
    }


    /**
     * 二维码
     */
    @OnClick(R.id.qcodeTv)
    private void onQrCodeClick(View view) {
        if (TextUtils.isEmpty(qrCode)) {
            b.a(this, "二维码显示错误，请联系管理员");
        } else {
            showQrCode();
        }
    }


    /**
     * Inflates a fresh layout and popup on each call, loads the image from qrCode as a URL, and
     * dims the window until the popup is dismissed.
     */
    private void showQrCode() {
        View view = getLayoutInflater().inflate(R.layout.popwindow_qcode, null);
        qrPopup = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // A non-focusable popup does not receive the back key, which is why onBackPressed
        // dismisses it explicitly.
        qrPopup.setFocusable(false);
        // 从这里点击屏幕之外才会被关闭
        qrPopup.setOutsideTouchable(true);

        // The background is black with an alpha byte of 0xb0, which is 176 of 255, so the screen
        // behind the QR image stays partly visible.
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        qrPopup.setBackgroundDrawable(dw);

        ImageView qcodeImg = view.findViewById(R.id.qcodeImg);
        ImageLoader.getInstance().url(qrCode).target(qcodeImg).load();

        // Restores full window opacity, undoing the 0.5 set just before showing; this covers an
        // outside touch, an image tap, back and destroy.
        qrPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                UserInfoActivity.this.setWindowAlpha(1.0f);
            }
        });

        qcodeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the QR image itself also closes the popup.
                qrPopup.dismiss();
            }
        });

        setWindowAlpha(0.5f);
        qrPopup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }


    /**
     * 返回键
     */
    @Override
    public void onBackPressed() {
        // While the QR popup is open, back closes only the popup; a second press then leaves the
        // activity.
        if (qrPopup != null && qrPopup.isShowing()) {
            qrPopup.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * <li>设置窗口透明度
     *
     * @param f 透明度
     */
    public void setWindowAlpha(float f) {
        // Writes the alpha into the window's attributes, where 0.5 dims and 1.0 restores.
        // FLAG_DIM_BEHIND is added on every call and cleared nowhere in this class.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.alpha = f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(layoutParams);
    }

    @Override
    public void onDestroy() {
        // Dismisses before super.onDestroy so the popup's window is not left attached to a
        // destroyed activity.
        if (qrPopup != null && qrPopup.isShowing()) {
            qrPopup.dismiss();
        }
        super.onDestroy();
    }
}
