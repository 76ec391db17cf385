/*
 * Full-screen login screen offering Google sign-in (for two package names only), Facebook, guest
 * and email sign-in, plus a repair-client link. Each third-party path builds a parameter map (UId,
 * AccessToken, UserType, AppId, Email) and passes it to UniuMainPresenterIml.OtherLogin, while
 * guest sign-in calls GuestLogin. The presenter reports back through the UniuMainView callbacks
 * showToast and tofinish. Google sign-in is a round trip: the button starts EmptyGgActivity with
 * request code 3, and onActivityResult turns the returned extras into the login map. The presenter
 * is created once in onCreate and shared by all button handlers.
 */
package com.rentetor.sdk.page;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rentetor.bridge.constants.MultiConst;
import com.rentetor.multisdklibrary.sdk.MultiSDK;
import com.rentetor.multisdklibrary.sdk.utils.SDKUtils;
import com.rentetor.multisdklibrary.sdk.utils.UniuSDkLoger;
import com.rentetor.sdk.DDianleSDK;
import com.rentetor.sdk.bean.LanguageBean;
import com.rentetor.sdk.callback.ThirdCallback;
import com.rentetor.sdk.presenter.UniuMainPresenterIml;
import com.rentetor.sdk.presenter.UniuMainView;
import com.rentetor.sdk.thrid.facebook.FacebookSDK;
import com.rentetor.sdk.util.LogicUtil;
import com.rentetor.ResourceUtil;

import java.util.HashMap;
import java.util.Map;

public class  UniuMainActivity extends Activity implements UniuMainView {
    /**
     * Inflated root view, kept so its layout params can be resized to the display once
     * setContentView has attached it.
     */
    private View contentView;
    UniuMainPresenterIml mainPresenterIml;
    /**
     * True only when the package name matches one of the two hard-coded ids; it decides whether
     * the Google row is visible.
     */
    private boolean isgoogle = false;
    private long currentTime=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView adds content, or the framework
        // rejects the request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Only on API level 26 does the orientation follow the activity underneath; every other
        // level forces landscape.
        if(Build.VERSION.SDK_INT!=Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);
        }
        contentView = LayoutInflater.from(UniuMainActivity.this).inflate(ResourceUtil.getLayoutId(UniuMainActivity.this,"uniu_layout_main"), null);
        setContentView(contentView);
        mainPresenterIml = new UniuMainPresenterIml(UniuMainActivity.this, this);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // getLayoutParams returns params here because setContentView has already attached
        // contentView to the window's content frame; the root is then sized to the full display
        // width and height in pixels.
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        layoutParams.width = dm.widthPixels;
        layoutParams.height = dm.heightPixels;
        contentView.setLayoutParams(layoutParams);
        isgoogle = false;
        // Google login is only offered for these package names
        if(getPackageName().equals("com.uniu.dance.happy.id")||getPackageName().equals("com.dance.happy")){
            isgoogle = true;
        }
        TextView repairText=findViewById(ResourceUtil.getId(UniuMainActivity.this,"repair_lient"));
        RelativeLayout google=findViewById(ResourceUtil.getId(UniuMainActivity.this,"uniu_lv_google"));
        RelativeLayout fb=findViewById(ResourceUtil.getId(UniuMainActivity.this,"uniu_lv_facebook"));
        RelativeLayout guest=findViewById(ResourceUtil.getId(UniuMainActivity.this,"uniu_lv_guest"));
        RelativeLayout email=findViewById(ResourceUtil.getId(UniuMainActivity.this,"uniu_lv_email"));
        if(isgoogle){
            google.setVisibility(View.VISIBLE);
        }else{
            google.setVisibility(View.GONE);
        }

        repairText.setOnClickListener(v->{
            UniuSDkLoger.e("Main","repair_lient");
            // REPAIR_CLIENT goes to MultiSDK with an empty payload. This activity stays open
            // afterwards.
            MultiSDK.getInstance().onResult(MultiConst.REPAIR_CLIENT,"");
        });
        google.setOnClickListener(v->{
            startActivityForResult(new Intent(UniuMainActivity.this, EmptyGgActivity.class), 3);
        });
        fb.setOnClickListener(v->{
            // fbUserWantCheck is passed to FacebookSDK.login unchanged; in the callback, state 1
            // means success and any other value shows the localized auth-failure toast.
            FacebookSDK.login(UniuMainActivity.this, DDianleSDK.getInstance().fbUserWantCheck, new ThirdCallback() {
                @Override
                public void onThirdLoginCallback(int state, String id, String name, String Email, String token) {
                    UniuSDkLoger.e("UniuMain","code:"+state+"thirdUserId:"+id+"thirdUserName:"+name+"thirdUserEmail:"+Email);
                    if(state==1){
                        Map<String,String> params=new HashMap<>();
                        params.put("UId", id);
                        params.put("AccessToken", token);
                        // UserType 4 marks a Facebook login and AppId comes from the manifest
                        // meta-data key uniufacebookid, whereas the Google path uses UserType 5
                        // and the SDK config app id.
                        params.put("UserType", "4");
                        params.put("AppId", SDKUtils.getMetaData(DDianleSDK.getInstance().getContext(),"uniufacebookid"));
                        params.put("Email", Email);
                        mainPresenterIml.OtherLogin(params);
                    }else{
                        String msg= LanguageBean.getLanguage("usersys_auth_fail");
                        showToast(msg);
                    }
                }
            });
        });
        guest.setOnClickListener(v->{
                mainPresenterIml.GuestLogin();
        });
        // Hands off to the separate email login view through LogicUtil, then finishes this screen.
        email.setOnClickListener(v->{
            LogicUtil.viewLogin(DDianleSDK.getInstance().getContext());
            finish();
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to FacebookSDK first, whatever its request code, before the
        // Google-specific branch runs.
        FacebookSDK.onActivityResult(requestCode, resultCode, data);
        // Request code 3 matches the one used when the Google button starts EmptyGgActivity.
        if (requestCode == 3){
            String msg= LanguageBean.getLanguage("usersys_auth_fail");
            // A missing result intent and a false isSuc extra both end in the same auth-failure
            // toast.
            if (data!=null) {
                if (data.getExtras().getBoolean("isSuc")) {
                    Map<String, String> params = new HashMap<>();

                    // The id, accessToken and userEmail extras are copied as they are, so a
                    // missing key becomes a null value in the map.
                    params.put("UId", data.getExtras().getString("id"));
                    params.put("AccessToken", data.getExtras().getString("accessToken"));
                    params.put("AppId", DDianleSDK.getInstance().getConfig().getAppId());
                    params.put("UserType", "5");
                    params.put("Email", data.getExtras().getString("userEmail"));
                    mainPresenterIml.OtherLogin(params);
                }else{
                    Toast.makeText(UniuMainActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            }else{
                Toast.makeText(UniuMainActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void showToast(String error) {
        Toast.makeText(this,error,Toast.LENGTH_SHORT).show();
    }

    @Override
    public void tofinish() {
            finish();
    }
    private boolean getIsClick() {
        long l = System.currentTimeMillis();
        long clickTime = l - currentTime;
        if (clickTime>2000){
            currentTime=l;
            return true;
        }else return false;
    }

}
