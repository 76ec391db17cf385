/*
 * Shows a welcome-back banner over an activity after login, then reports the login to the SDK. The
 * constructor adds a full-screen transparent cover and a white banner one eighth of the screen
 * tall to the activity's content, both hidden. setPlayerName sets the greeting, and startAnimation
 * slides the banner in; 2500 ms later it either vanishes at once, when the SDK's clickSwitch flag
 * is set, or slides out. Only that slide-out calls loginSuccess, sets isLogined and shows the
 * float manager.
 */
package com.rentetor.sdk.page;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentetor.multisdklibrary.sdk.utils.UniuSDkLoger;
import com.rentetor.sdk.DDianleSDK;
import com.rentetor.sdk.bean.LanguageBean;
import com.rentetor.sdk.bean.UserInfoModel;
import com.rentetor.sdk.util.LogicUtil;
import com.rentetor.ResourceUtil;

public class WelcomeView {
    /**
     * Must be an Activity, since the constructor casts it and all views are added with
     * addContentView.
     */
    private Activity context;
    private RelativeLayout layout;
    private TextView textName;
    private ImageView imageIcon;
    private RelativeLayout.LayoutParams layparams;
    private Animation animation;
    private TextView mCoverTextView;
    private Button switchAccountBtn;

    private Animation endAnimation;
    private int height;
    /**
     * setInitView must run before setLayout, which adds children to the layout that setInitView
     * creates.
     */
    public WelcomeView(Context mContext) {
        context = (Activity) mContext;
        setInitView();
        setLayout();
    }

    public void setPlayerName(String name) {
        textName.setText(LanguageBean.getLanguage("usersys_welcome_back")+name);

    }

    public void startAnimation() {
        setAnimation();
    }

    private void setInitView() {
        // The cover is added to the content first, so the banner added later in setLayout is drawn
        // above it.
        setCoverView();
        layout = new RelativeLayout(context);
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Banner height is an eighth of the display height in pixels; e.g. 1920 px gives 240 px.
        height = dm.heightPixels / 8;
        layparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
        layout.setBackgroundColor(Color.WHITE);
        layout.setLayoutParams(layparams);

        // Alpha 180 of 255 makes the white background partly see-through.
        layout.getBackground().setAlpha(180);
    }

    private void setLayout() {
        textName = new TextView(context);
        textName.setTextColor(Color.BLACK);
        textName.setTextSize(18);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        textName.setLayoutParams(params);
        // Id 1 is the anchor that the icon's LEFT_OF rule refers to, so both must change together.
        textName.setId(1);
        layout.addView(textName);

        imageIcon = new ImageView(context);
        imageIcon.setImageResource(ResourceUtil.getMipmapId(context, "ddl_float_window_foreign"));
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Placed left of view id 1, the name.
        imageParams.addRule(RelativeLayout.LEFT_OF, 1);
        imageIcon.setLayoutParams(imageParams);
        layout.addView(imageIcon);

        switchAccountBtn = new Button(context);
        switchAccountBtn.setText(LanguageBean.getLanguage("usersys_switch_account"));
        switchAccountBtn.setTextColor(Color.parseColor("#337AB7"));
        @SuppressWarnings("deprecation")
        Drawable backGround = null;
        // A null drawable removes the default button background, leaving only the blue text.
        switchAccountBtn.setBackgroundDrawable(backGround);
        // Shown only when the slide-in animation starts.
        switchAccountBtn.setVisibility(View.GONE);
        RelativeLayout.LayoutParams btnparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        btnparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        btnparams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        switchAccountBtn.setLayoutParams(btnparams);
        layout.addView(switchAccountBtn);

        // The banner starts hidden until startAnimation is called.
        layout.setVisibility(View.GONE);
        this.context.addContentView(layout, layparams);
    }

    public void setOnClickListener(View.OnClickListener listener) {
        if (null != switchAccountBtn) {
            switchAccountBtn.setOnClickListener(listener);
        }
    }

    private void endAnimation() {
        // Moves the banner 300 px up over 500 ms, and setFillAfter keeps it at the end position.
        endAnimation = new TranslateAnimation(0, 0, 0, -300);
        endAnimation.setDuration(500);
        endAnimation.setFillAfter(true);
        layout.startAnimation(endAnimation);

        layout.setVisibility(View.GONE);
        endAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // After the slide-out all three views are hidden, and loginSuccess is reported
                // only if a current user is set.
                layout.setVisibility(View.GONE);
                switchAccountBtn.setVisibility(View.GONE);
                mCoverTextView.setVisibility(View.GONE);
                UserInfoModel userInfo = DDianleSDK.getInstance().getUserInfo();
                if (userInfo != null) {
                    UniuSDkLoger.e("WelcomeView", "onAnimationEnd loginSuccess()");
                    DDianleSDK.getInstance().mLoginCallback.loginSuccess(userInfo);
                    DDianleSDK.getInstance().isLogined = true;
                    if (LogicUtil.manager != null) {
                        LogicUtil.manager.show();
                    }
                }
            }
        });
    }

    /**
     * 透明遮盖层
     */
    private void setCoverView() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        mCoverTextView = new TextView(context);
        mCoverTextView.setTextSize(20);
        mCoverTextView.setBackgroundColor(Color.TRANSPARENT);
        mCoverTextView.setGravity(Gravity.CENTER);
        mCoverTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Like the banner, the cover starts hidden until startAnimation is called.
        mCoverTextView.setVisibility(View.GONE);
        this.context.addContentView(mCoverTextView, params);

        // The empty listener makes the cover clickable, so while it is visible it takes taps meant
        // for the views beneath.
        mCoverTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
    }

    private void setAnimation() {
        layout.setVisibility(View.VISIBLE);
        mCoverTextView.setVisibility(View.VISIBLE);
        // Slides the banner from 220 px above into place over 500 ms.
        animation = new TranslateAnimation(0, 0, -220, 0);
        animation.setDuration(500);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                switchAccountBtn.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // After 2500 ms, a set clickSwitch hides the views without sliding, so
                // endAnimation and its loginSuccess call do not run.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        //切换状态时候，不能自动回缩
                        if (DDianleSDK.getInstance().clickSwitch){
                            layout.setVisibility(View.GONE);
                            switchAccountBtn.setVisibility(View.GONE);
                            mCoverTextView.setVisibility(View.GONE);
                        }else {
                            endAnimation();
                        }
                    }
                }, 2500);
            }
        });
        layout.startAnimation(animation);
    }
}
