/*
 * Shows the about screen: after the base setup it sets the toolbar title from the about string,
 * then passes the version TextView and the fixed text "v2.1.0" to c.a.
 */
package com.sydaria.omc.activities.about;

import android.os.Bundle;
import android.widget.TextView;

import com.raltedor.ioc.core.annotation.ContentView;
import com.raltedor.ioc.core.annotation.InjectView;
import com.raltedor.utils.o.c;
import com.sydaria.omc.R;
import com.sydaria.omc.base.BaseActivity;

/**
 * Desc ${关于界面}
 */
@ContentView(R.layout.activity_about)
public class AboutActivity extends BaseActivity {

    @InjectView(R.id.versionTv)
    private TextView versionText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolbar.setTitleContent(R.string.setting_about);
        c.a(versionText,"v2.1.0");
    }
}
