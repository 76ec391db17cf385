/*
 * Popup-window form of the same login screen, inflated from the same layout and wired to a
 * UniuMainPresenterIml that receives this window as its view. The construction context must be an
 * Activity, because it is cast for the presenter, for Facebook login and for starting
 * EmptyGgActivity with request code 3. The Google result is delivered to that host activity rather
 * than to the window, and the public OtherLogin lets the holder pass the resulting map in. A
 * dismissAllowed flag makes the window ignore every dismiss() that its own handlers did not
 * authorize.
 */
package com.rentetor.sdk.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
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

public class UniuMainPopWindow extends PopupWindow implements UniuMainView {
    private Context mcontext;
    private UniuMainPresenterIml mainPresenterIml;
    private boolean isgoogle=false;
    /**
     * Starts false and is set to true just before each self-initiated close; it is never reset, so
     * after one allowed close any later dismiss call also goes through.
     */
    private boolean  dismissAllowed=false;


    public UniuMainPopWindow(Context context) {
        super();
        mcontext=context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(ResourceUtil.getLayoutId(context,"uniu_layout_main"), null);
        this.setContentView(contentView);
        dismissAllowed=false;
        // The cast throws ClassCastException if the window was built with a non-Activity context.
        mainPresenterIml=new UniuMainPresenterIml((Activity) mcontext,this);
        TextView repairText=contentView.findViewById(ResourceUtil.getId(mcontext,"repair_lient"));
        RelativeLayout google=contentView.findViewById(ResourceUtil.getId(mcontext,"uniu_lv_google"));
        RelativeLayout fb=contentView.findViewById(ResourceUtil.getId(mcontext,"uniu_lv_facebook"));
        RelativeLayout guest=contentView.findViewById(ResourceUtil.getId(mcontext,"uniu_lv_guest"));
        RelativeLayout email=contentView.findViewById(ResourceUtil.getId(mcontext,"uniu_lv_email"));
        // Google login is only offered for these package names
        if(mcontext.getPackageName().equals("com.uniu.dance.happy.id")||mcontext.getPackageName().equals("com.dance.happy")){
            isgoogle = true;
        }
        if(isgoogle){
            google.setVisibility(View.VISIBLE);
        }else{
            google.setVisibility(View.GONE);
        }
        // The localized repair label replaces the layout's text only when the language lookup
        // returns a non-empty string.
        String repairstr=LanguageBean.getLanguage("repair_client");
        if(!repairstr.isEmpty())
            repairText.setText(repairstr);
        // Unlike the activity, the popup closes itself after reporting REPAIR_CLIENT, setting the
        // flag first so the dismiss override lets the close through.
        repairText.setOnClickListener(v->{
            UniuSDkLoger.e("Main","repair_lient");
            MultiSDK.getInstance().onResult(MultiConst.REPAIR_CLIENT,"");
            dismissAllowed=true;
            this.dismiss();
        });
        google.setOnClickListener(v->{
            // The result arrives in the host activity's onActivityResult with code 3, not in this
            // popup.
            Activity activity = (Activity) mcontext;
            Intent in=new Intent(mcontext, EmptyGgActivity.class );
            activity.startActivityForResult(in,3);
        });
        fb.setOnClickListener(v->{
            FacebookSDK.login((Activity) mcontext, DDianleSDK.getInstance().fbUserWantCheck, new ThirdCallback() {
                @Override
                public void onThirdLoginCallback(int state, String id, String name, String Email, String token) {
                    UniuSDkLoger.e("UniuMain","code:"+state+"thirdUserId:"+id+"thirdUserName:"+name+"thirdUserEmail:"+Email);
                    if(state==1){
                        Map<String,String> params=new HashMap<>();
                        params.put("UId", id);
                        params.put("AccessToken", token);
                        params.put("UserType", "4");
                        params.put("AppId",SDKUtils.getMetaData(DDianleSDK.getInstance().getContext(),"uniufacebookid"));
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
        // The flag must be set before dismiss, or the override would swallow the close; the email
        // login view opens after the window is gone.
        email.setOnClickListener(v->{
            dismissAllowed=true;
            this.dismiss();
            LogicUtil.viewLogin(DDianleSDK.getInstance().getContext());
        });

    }
    /**
     * Does nothing when the presenter is null; otherwise the map is forwarded unchanged, for
     * example a Google map with UserType 5 built by the host.
     */
    public void OtherLogin(Map<String,String> params){
        if(mainPresenterIml!=null) {
            mainPresenterIml.OtherLogin(params);
        }
    }


    @Override
    public void showToast(String error) {
        Toast.makeText(mcontext,error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void tofinish() {
        // Same flag-then-dismiss order as the button handlers, so the presenter's close request is
        // not dropped.
        dismissAllowed=true;
        dismiss();
    }

    // Ignores dismiss requests unless the window itself asked to close
    @Override
    public void dismiss() {
        // While the flag is false the call is dropped, so outside touches or external dismiss
        // calls leave the window showing.
        if(dismissAllowed)
            super.dismiss();
    }
}
