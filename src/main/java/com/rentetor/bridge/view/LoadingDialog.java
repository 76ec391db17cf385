/*
 * Shows one shared, non-cancelable loading dialog and dismisses it on request or after ten
 * seconds. show() builds the dialog lazily, records when it appeared and posts a delayed message.
 * The handler dismisses the dialog only if it is still showing and has stayed the full duration.
 * hideLoading() dismisses the dialog and drops it, so the next show() builds a fresh one from the
 * context it is given.
 */
package com.rentetor.bridge.view;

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

public class LoadingDialog {

    private static Dialog m_dialog;
    private static long startTimestap;
    private final static int DIALOG_MAX_DURATION = 10000;
    public static void show(Context ctx){
        if(m_dialog == null) {
            m_dialog = creatDialog(ctx);
        }
        try{
            if (!m_dialog.isShowing()) {
                m_dialog.show();
                startTimestap = System.currentTimeMillis();
                // Each show posts its own timeout, and the age check in handleMessage keeps a
                // stale message from closing a newer dialog. Example: shown at 0 s, hidden, and
                // shown again at 5 s, the first message fires at 10 s with stay 5000, below 10000,
                // so nothing is dismissed.
                mHandler.sendMessageDelayed(new Message(), DIALOG_MAX_DURATION);
            }
        }catch (Exception e){
            hideLoading();
        }
    }

    public static void hideLoading() {
        if(m_dialog != null) {
            m_dialog.dismiss();
            m_dialog = null;
        }
    }

    /**
     * Handler() binds to the looper of the thread that initialises this class.
     */
    private static Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            long stay =  System.currentTimeMillis() - startTimestap;
            if(m_dialog != null && m_dialog.isShowing() && stay >= DIALOG_MAX_DURATION) {
                // The reference is kept here, so a later show() reopens this same instance.
                m_dialog.dismiss();
            }
        }
    };

    private static Dialog creatDialog(Context context) {
        if(context == null){
            return null;
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(ResourceUtil.getLayoutId(context,"uniu_loading"), null);
        RelativeLayout layout = v.findViewById(ResourceUtil.getId(context,"uniu_loading_layout"));
        ImageView loadingImg = v.findViewById(ResourceUtil.getId(context,"uniu_loading_img"));
        Animation loadingAnim = AnimationUtils.loadAnimation(context, ResourceUtil.getAnimId(context, "uniu_anim"));
        Dialog dl  = new Dialog(context, ResourceUtil.getStyleId(context,"uniu_loading_dialog"));
        dl.setCancelable(false);
        dl.setContentView(layout, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT));
        loadingImg.startAnimation(loadingAnim);
        return dl;
    }

}
