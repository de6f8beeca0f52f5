/*
 * Lets the user sign in to a scanned course at their current location. onCreate reads the course
 * id and a ScanEntity from the intent and fills the course fields. The location button opens
 * GaodeActivity, and onActivityResult stores the address, latitude and longitude that screen sends
 * back. The post button refuses to submit until an address exists. After that it sends the sign
 * request built by buildSignParams and, on success, shows the server's message and opens
 * MainActivity 1500 ms later.
 */
package com.sydaria.omc.activities.lbs;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.raltedor.ioc.core.annotation.ContentView;
import com.raltedor.ioc.core.annotation.InjectView;
import com.raltedor.ioc.core.annotation.OnClick;
import com.raltedor.retrofit2.a.a_2;
import com.raltedor.retrofit2.a.b_2;
import com.raltedor.retrofit2.params.ParamsUtils;
import com.raltedor.utils.k.a;
import com.raltedor.utils.o.b;
import com.raltedor.utils.o.c;
import com.sydaria.omc.R;
import com.sydaria.omc.activities.home.MainActivity;
import com.sydaria.omc.api.HomeApi;
import com.sydaria.omc.base.BaseActivity;
import com.sydaria.omc.business.ResponseChecker;
import com.sydaria.omc.model.RootEntity;
import com.sydaria.omc.model.ScanEntity;

import java.util.HashMap;
import java.util.Map;

/**
 * GPS
 */
@ContentView(R.layout.activity_gps)
public class GPSActivity extends BaseActivity {

    @InjectView(R.id.lbsTv)
    private TextView lbsTv;

    @InjectView(R.id.lbsBtn)
    private Button lbsButton;

    @InjectView(R.id.subName)
    private TextView subNameTv;

    @InjectView(R.id.subFrom)
    private TextView subFromTv;

    @InjectView(R.id.subPeople)
    private TextView subPeopleTv;

    @InjectView(R.id.subTel)
    private TextView subTelTv;

    @InjectView(R.id.startTime)
    private TextView startTimeTv;

    @InjectView(R.id.endTime)
    private TextView endTimeTv;

    @InjectView(R.id.subDesc)
    private TextView subDescTv;

    @InjectView(R.id.postBtn)
    private Button postButton;

    private ScanEntity scanEntity;
    /**
     * Comes from the "scanResult" extra and is sent unchanged as courseId.
     */
    private String scanResult;
    /**
     * Empty until a map result with an address arrives; onSignClick uses it as the gate for
     * submitting.
     */
    private String address;
    /**
     * Can stay null if the map screen returned before any fix; buildSignParams then sends "0" for
     * it and for signLng.
     */
    private String signLat;
    private String signLng;
    private HomeApi signService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolbar.setTitleContent(R.string.lbs_title);
        signService = netHelper.create(HomeApi.class);
        scanResult = getIntent().getStringExtra("scanResult");
        scanEntity = (ScanEntity) getIntent().getSerializableExtra("scan");
        // Without the "scan" extra, the course TextViews keep their layout contents.
        if (scanEntity != null) {
            showScanInfo();
        }

    }


    private void showScanInfo() {
        // Clears the location label until onActivityResult receives an address.
        c.a(lbsTv, "");
        c.a(subNameTv, scanEntity.getCourseName());
        c.a(subFromTv, scanEntity.getCourseHospitalName());
        c.a(subPeopleTv, scanEntity.getContacts());
        c.a(subTelTv, scanEntity.getContactsPhone());
        c.a(startTimeTv, scanEntity.getCourseStartShow());
        c.a(endTimeTv, scanEntity.getCourseEndShow());
        c.a(subDescTv, scanEntity.getCourseDesc());
    }

    @OnClick(R.id.lbsBtn)
    private void onLocationClick(View view) {
        // Opens GaodeActivity; its confirm handler returns "address", "signLat" and "signLng",
        // which onActivityResult reads.
        a.a((Object) this).a(GaodeActivity.class).a(true).a(661).a();
    }


    @OnClick(R.id.postBtn)
    private void onSignClick(View view) {
        // An empty address means no map result has delivered a location yet, so nothing is
        // submitted.
        if (TextUtils.isEmpty(address)) {
            b.a(this, "当前位置为空，不能签到哦");
        } else {
            submitSign();
        }
    }

    private void submitSign() {
        // On a successful response, the server's root text is shown, and after a 1500 ms delay
        // MainActivity is opened. A failed response leaves the user on this screen.
        addSubscription(b_2.a.a(signService.createSignUser(buildSignParams())).a(this)
                .a(new a_2<RootEntity>() {
                    @Override
                    public void a(RootEntity entity) {
                        if (ResponseChecker.isSuccess(entity)) {
                            b.a(activity, entity.getRoot());
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    a.a((Object) activity).a(MainActivity.class).c(true).a();
                                }
                            }, 1500);
                        }
                    }
                }).a());
    }

    /**
     * Builds the request fields, for example courseId = scanResult and signLat = "0" when no
     * latitude came back. The map goes through ParamsUtils.wrap, and its return value is what
     * createSignUser receives.
     */
    private Map<String, String> buildSignParams() {
        Map<String, String> map = new HashMap<>();
        map.put("courseId", scanResult);
        map.put("signUser", com.raltedor.utils.m.a.a(this, "userId"));
        map.put("hospitalId", com.raltedor.utils.m.a.a(this, "hospitalId"));
        map.put("signAddress", address);
        map.put("signLat", TextUtils.isEmpty(signLat) ? "0" : signLat);
        map.put("signLng", TextUtils.isEmpty(signLng) ? "0" : signLng);
        return ParamsUtils.wrap(map);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches on resultCode alone; 771 is the value that GaodeActivity's confirm chain passes.
        if (resultCode == 771 && data != null) {
            address = data.getStringExtra("address");
            signLat = data.getStringExtra("signLat");
            signLng = data.getStringExtra("signLng");
            // Latitude and longitude are stored even when the address is empty, but only a
            // non-empty address updates the labels and enables the post button.
            if (!TextUtils.isEmpty(address)) {
                c.a(lbsTv, address);
                c.a(lbsButton, "重新定位");
                postButton.setEnabled(true);
            }
        }
    }
}
