/*
 * Confirmation screen whose layout and view ids are looked up by name at runtime through
 * ResourceUtil, so the named resources must exist in the host app's package. The back icon and the
 * cancel button just close the screen, while the confirm button ends the whole process with
 * System.exit(0).
 */
package com.rentetor.multisdklibrary.sdk.utils;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.rentetor.ResourceUtil;

public class ReConnectActivity extends Activity implements View.OnClickListener {

    private ImageView ivBack;
    private Button btnCancle,btnYes;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taps outside the window do not close it; only the views below or a key press do.
        setFinishOnTouchOutside(false);
        setContentView(ResourceUtil.getLayoutId(ReConnectActivity.this,"uniu_reconnect"));
        initViews();
    }

    private void initViews() {
        ivBack = findViewById(ResourceUtil.getId(ReConnectActivity.this,"unium_iv_back"));
        ivBack.setOnClickListener(this);
        btnCancle = findViewById(ResourceUtil.getId(ReConnectActivity.this,"unium_btn_cancle"));
        btnCancle.setOnClickListener(this);
        btnYes = findViewById(ResourceUtil.getId(ReConnectActivity.this,"unium_btn_yes"));
        btnYes.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ids are compared against fresh lookups by name rather than generated constants, matching
        // how initViews found the views.
        if (v.getId() == ResourceUtil.getId(ReConnectActivity.this,"unium_iv_back")) {
            finish();
        } else if (v.getId() == ResourceUtil.getId(ReConnectActivity.this,"unium_btn_cancle")) {
            finish();
        } else if (v.getId() == ResourceUtil.getId(ReConnectActivity.this,"unium_btn_yes")) {
            System.exit(0);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Any key, not just back, closes the screen; returning false leaves the event unconsumed.
        finish();

        return false;
    }
}
