/*
 * Lets the user bind their account to one hospital, or cancel that binding. On creation it reads
 * the stored userId and asks the server for the current binding; the reply sets canBind and
 * bindId, which drive the button, the hidden panel and the later requests. Choosing a hospital
 * opens HospitalChooseActivity and keeps the returned id. Binding posts userId with that id, and
 * unbinding sends bindId after a confirm dialog. Each successful bind or unbind reloads the status
 * from the server.
 */
package com.sydaria.omc.activities.bind;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.raltedor.ioc.core.annotation.ContentView;
import com.raltedor.ioc.core.annotation.InjectView;
import com.raltedor.ioc.core.annotation.OnClick;
import com.raltedor.retrofit2.a.a_2;
import com.raltedor.retrofit2.a.b_2;
import com.raltedor.retrofit2.params.ParamsUtils;
import com.raltedor.utils.date.DateUtils;
import com.raltedor.utils.m.a;
import com.raltedor.utils.o.b;
import com.raltedor.utils.o.c;
import com.sydaria.omc.R;
import com.sydaria.omc.activities.choose.HospitalChooseActivity;
import com.sydaria.omc.api.PersonalApi;
import com.sydaria.omc.base.BaseActivity;
import com.sydaria.omc.business.ResponseChecker;
import com.sydaria.omc.model.BindEntity;
import com.sydaria.omc.model.RootEntity;

import java.util.HashMap;
import java.util.Map;

/**
 * Desc ${综合绑定}
 */
@ContentView(R.layout.activity_bind)
public class BindActivity extends BaseActivity {

    @InjectView(R.id.hsptNameTv)
    private TextView hospitalNameText;
    @InjectView(R.id.requestBind)
    private Button bindButton;
    @InjectView(R.id.hiddenLL)
    private LinearLayout hiddenLayout;
    @InjectView(R.id.requestRecord)
    private TextView requestRecordText;
    @InjectView(R.id.requestTime)
    private TextView requestTimeText;
    @InjectView(R.id.requestState)
    private TextView requestStateText;
    @InjectView(R.id.hsptTv)
    private TextView hospitalText;
    @InjectView(R.id.dateTv)
    private TextView dateText;
    @InjectView(R.id.stateTv)
    private TextView stateText;

    //是否可以绑定
    private boolean canBind;
    /**
     * Created in onCreate from netHelper; every request on this screen goes through it.
     */
    private PersonalApi userApi;
    private String userId;
    /**
     * Set only from the hospital chooser's result and null until then; onBindClick refuses to bind
     * while it is empty.
     */
    private String selectedHospitalId;
    /**
     * Id of the existing binding, taken from a status reply that has one; unbindHospital sends it.
     * A later reply with no binding does not clear it.
     */
    private String bindId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolbar.setTitleContent(R.string.bind_hspt);

        userApi = netHelper.create(PersonalApi.class);
        userId = a.a(this, "userId");

        // Until this reply arrives canBind is false, so bind clicks do nothing and the views keep
        // their layout state.
        loadBindStatus();
    }

    private void loadBindStatus() {
        // Only a success reply changes state; after any other reply the fields and views keep
        // their previous values.
        addSubscription(b_2.a.a(userApi.getBindInfo(userId))
                .a(new a_2<BindEntity>() {
                    @Override
                    public void a(BindEntity bindEntity) {
                        if (ResponseChecker.isSuccess(bindEntity)) {
                            // The server signals "no binding" with the literal text "null" in
                            // root, not a Java null.
                            if ("null".equals(bindEntity.getRoot())) {
                                //可以绑定
                                canBind = true;
                                refreshBindState();
                            } else {
                                //展示已经绑定
                                canBind = false;
                                // Kept so a later unbind has an id to send.
                                bindId = bindEntity.getId();
                                refreshBindState();
                                showBindInfo(bindEntity);
                            }
                        }
                    }
                })
                .a());
    }

    //绑定医院
    private void bindHospital() {
        addSubscription(b_2.a.a(userApi.bindHospital(buildBindParams()))
                .a(this)
                .a(new a_2<RootEntity>() {
                    @Override
                    public void a(RootEntity rootEntity) {
                        // Needs both a success reply and a non-empty root; the root text is handed
                        // to b.a with the activity before the status reload.
                        if (ResponseChecker.isSuccess(rootEntity) && !TextUtils.isEmpty(rootEntity.getRoot())) {
                            b.a(activity, rootEntity.getRoot());
                            // Reloading from the server, instead of flipping canBind locally,
                            // keeps the button, panel and bindId in step with the server.
                            loadBindStatus();
                        }
                    }
                })
                .a());
    }

    //解绑医院
    private void unbindHospital() {
        // bindId comes from the last status reply; this runs only after the user confirms the
        // dialog in onUnbindClick.
        addSubscription(b_2.a.a(userApi.unbindHospital(bindId))
                .a(this)
                .a(new a_2<RootEntity>() {
                    @Override
                    public void a(RootEntity rootEntity) {
                        if (ResponseChecker.isSuccess(rootEntity) && !TextUtils.isEmpty(rootEntity.getRoot())) {
                            b.a(activity, rootEntity.getRoot());
                            loadBindStatus();
                        }
                    }
                })
                .a());
    }

    /**
     * Example: userId "u1" and chosen hospital "h9" give {userId=u1, toHospitalId=h9}, which
     * ParamsUtils.wrap then turns into the map that is sent.
     */
    private Map<String, String> buildBindParams() {
        Map<String, String> params = new HashMap<>();
        params.put("userId", userId);
        params.put("toHospitalId", selectedHospitalId);
        return ParamsUtils.wrap(params);
    }

    /**
     * Maps canBind onto the views: true gives an enabled orange button and hides the binding
     * panel; false greys and disables the button, shows the panel and sets the state text to "取消".
     */
    private void refreshBindState() {
        if (canBind) {
            //可以绑定
            bindButton.setBackgroundResource(R.drawable.orange_button);
            bindButton.setEnabled(true);
            hiddenLayout.setVisibility(View.GONE);
        } else {
            //不可以绑定
            bindButton.setBackgroundResource(R.drawable.gray_button);
            bindButton.setEnabled(false);
            hiddenLayout.setVisibility(View.VISIBLE);
            c.a(stateText,"取消");
        }
    }

    //展示绑定信息
    private void showBindInfo(BindEntity bindEntity) {
        c.a(requestRecordText,bindEntity.getHospitalName());
        c.a(requestTimeText,DateUtils.formatDate(bindEntity.getCreateTime()));
        c.a(hospitalText,bindEntity.getHospitalName());
        c.a(dateText,DateUtils.formatDate(bindEntity.getCreateTime()));
        // Status "0" shows the applying label and "1" the approved label; any other value falls to
        // the rejected label.
        switch (bindEntity.getStatus()) {
            case "0":
                c.a(requestStateText,"申请中");
                break;
            case "1":
                c.a(requestStateText,"通过");
                break;
            default:
                c.a(requestStateText,"拒绝");
                break;
        }

    }

    /**
     * Opens the hospital chooser with the isHospital flag; the picked id and name come back
     * through onActivityResult.
     */
    @OnClick(R.id.hsptTv)
    private void onChooseHospital(View view) {
        com.raltedor.utils.k.a.a((Object) this)
                .a(HospitalChooseActivity.class)
                .a(true)
                .a(661)
                .a("isHospital", true)
                .a();
    }

    @OnClick(R.id.requestBind)
    private void onBindClick(View view) {
        // While canBind is false the click is ignored; otherwise a hospital must have been chosen
        // first, or a prompt is shown instead.
        if (canBind) {
            if (TextUtils.isEmpty(selectedHospitalId)) {
                b.a(this, "请选择需要绑定的医院");
            } else {
                bindHospital();
            }
        }
    }

    @OnClick(R.id.delBtn)
    private void onUnbindClick(View v) {
        // Only the positive button starts the unbind; the negative button or any other dismissal
        // does nothing.
        new MaterialDialog.Builder(this)
                .content("确定取消当前绑定医院？")
                .positiveText(android.R.string.ok)
                .negativeText(android.R.string.cancel)
                .contentColorRes(android.R.color.black)
                .positiveColorRes(R.color.red)
                .negativeColorRes(R.color.black)
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (which == DialogAction.POSITIVE) {
                            unbindHospital();
                        }
                    }
                }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 771 is the value the hospital chooser passes on item click, and hsptId and hsptName are
        // the extras it sets. Any other result, or a null intent, leaves the selection as it was;
        // requestCode is not checked.
        if (resultCode == 771 && data != null) {
            selectedHospitalId = data.getStringExtra("hsptId");
            c.a(hospitalNameText,data.getStringExtra("hsptName"));
        }
    }
}
