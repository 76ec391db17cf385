/*
 * Shows one shared, non-cancelable loading dialog with an animated image, kept in static fields.
 * show builds m_dialog on first use and reuses it until hideLoading dismisses and drops it. When
 * the dialog actually appears, show records startTimestap and posts a delayed message to mHandler.
 * That message dismisses a dialog still showing 10 seconds after that time.
 */
package com.rentetor.sdk.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.rentetor.ResourceUtil;

/**
 * 加载页面显示隐藏工具
 */
public class LoadingDialog {
    //10s，防止loading页面一直存在
    private static final int DIALOG_MAX_DURATION = 10 * 1000;
    /**
     * Set only when show actually displays the dialog; the timeout check measures from here.
     */
    private static long startTimestap;
    private static Dialog m_dialog;
    /**
     * Created with the looper of the thread that initializes the class. Example: show at 0 s, hide
     * at 2 s, show again at 5 s; the first message fires at 10 s, sees 5 s elapsed and leaves the
     * dialog, and the second fires at 15 s and dismisses it.
     */
    private static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            long durtion = System.currentTimeMillis() - startTimestap;
            // The timeout only dismisses and keeps m_dialog, so the next show displays the same
            // dialog again.
            if (m_dialog != null && m_dialog.isShowing() && durtion >= DIALOG_MAX_DURATION) {
                m_dialog.dismiss();
            }
        }
    };

    /**
     * When the dialog is already showing this does nothing, so the timeout still counts from the
     * first display.
     */
    public static void show(Context context) {
        if (m_dialog == null)
            m_dialog = creatDialog(context);
        try {
            if (!m_dialog.isShowing()) {
                m_dialog.show();
                startTimestap = System.currentTimeMillis();
                mHandler.sendMessageDelayed(new Message(), DIALOG_MAX_DURATION);
            }
        } catch (Exception e) {
            // Any exception while showing dismisses the dialog and clears it, so the next show
            // builds a fresh one.
            hideLoading();
        }

    }

    public static void hideLoading() {
        if (m_dialog != null) {
            m_dialog.dismiss();
            m_dialog = null;
        }
    }

    /**
     * Layout, ids, animation and style are found by name through ResourceUtil; a null context
     * gives null. The animation is started once, here.
     */
    private static Dialog creatDialog(Context context) {
        if (context == null)
            return null;
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(ResourceUtil.getLayoutId(context, "ddl_loading"), null);
        RelativeLayout layout = view.findViewById(ResourceUtil.getId(context, "ddl_loading_layout"));
        ImageView loading_img = view.findViewById(ResourceUtil.getId(context, "ddl_loading_img"));
        Animation loadingAnimation = AnimationUtils.loadAnimation(context, ResourceUtil.getAnimId(context, "loading_animation"));
        Dialog dialog = new Dialog(context, ResourceUtil.getStyleId(context, "loading_dialog"));
        dialog.setCancelable(false);
        dialog.setContentView(layout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        loading_img.startAnimation(loadingAnimation);
        return dialog;
    }
}
