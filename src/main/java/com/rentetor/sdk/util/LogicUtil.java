/*
 * Opens the user-system screens and builds the floating-window menu. Each view and show method
 * starts UserSystemActivity with uri "ddlUserManager.html" plus an extra that picks the page or
 * mode. initFloatWindow stores the SDK's FloatWindowManager in the static manager and adds an
 * account entry and a hide entry. clearShowFloatIcon and the replace methods act on that stored
 * manager and return at once while it is still null. Some paths also set the dismissFloatCircle
 * and clickSwitch flags on DDianleSDK's instance.
 */
package com.rentetor.sdk.util;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.rentetor.ResourceUtil;
import com.rentetor.multisdklibrary.sdk.utils.UniuSDkLoger;
import com.rentetor.sdk.DDianleSDK;
import com.rentetor.sdk.bean.LanguageBean;
import com.rentetor.sdk.floatwindow.FloatWindowManager;
import com.rentetor.sdk.page.UserSystemActivity;
import com.rentetor.sdk.page.WelcomeView;

public class LogicUtil {

    /**
     * Assigned only in initFloatWindow; the replace and clear methods check it for null.
     */
    public static FloatWindowManager manager;

    /**
     * Opens the same page as viewLogin with showGuestBind set, and leaves dismissFloatCircle as it
     * is.
     */
    public static void ViewGuestLogin(Context context) {
        Intent it = new Intent();
        it.setClass(context, UserSystemActivity.class);
        it.putExtra("uri", "ddlUserManager.html");
        it.putExtra("showGuestBind", true);
        context.startActivity(it);
    }

    public static void viewMainLogin() {
        DDianleSDK.getInstance().showLogin();
    }

    /**
     * Sets dismissFloatCircle to false before opening the page, while the account-menu click in
     * initFloatWindow sets it to true.
     */
    public static void viewLogin(Context context) {
        DDianleSDK.getInstance().dismissFloatCircle = false;
        UniuSDkLoger.e("DDianLeSDK", "viewLogin start");
        Intent it = new Intent();
        it.setClass(context, UserSystemActivity.class);
        it.putExtra("uri", "ddlUserManager.html");
        context.startActivity(it);

    }

    /**
     * The platform comes from preference auto_login_planform, "" when unset. It is passed as
     * autothirdlogin, together with the fixed tag otherthird and the given closePageNum.
     */
    public static void autoThirdLogin(Context context, String closePageNum) {
        String type = SharedPreferencesUtil.getValue(context, "auto_login_planform", "");
        Log.d("DDianLeSDK", "viewLogin start");
        Intent it = new Intent();
        it.setClass(context, UserSystemActivity.class);
        it.putExtra("uri", "ddlUserManager.html");
        it.putExtra("autothirdlogin", type);
        it.putExtra("thirdLoginTags", "otherthird");
        it.putExtra("closePageNum", closePageNum);
        context.startActivity(it);
    }

    /**
     * True only when the stored value is exactly "checked"; a missing key reads as "" and gives
     * false.
     */
    public static boolean checkAutoLogin(Context context) {
        String autoLoginChecked = SharedPreferencesUtil.getValue(context, "autoLoginChecked", "");
        if ("checked".equals(autoLoginChecked)) return true;
        else return false;

    }

    /**
     * The account entry is added before the hide entry, and the replace methods below overwrite
     * the entry at index 0. Labels come from LanguageBean keys and icons from mipmap names.
     */
    public static void initFloatWindow(final Context ctx) {
        manager = DDianleSDK.getInstance().getFloatWindowManager();
        String accountText = LanguageBean.getLanguage("usersys_account");
        int mipmapId = ResourceUtil.getMipmapId(ctx, "ddl_float_zh");
        manager.addMenu(accountText, mipmapId, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DDianleSDK.getInstance().dismissFloatCircle = true;
                Intent it = new Intent();
                it.setClass(ctx, UserSystemActivity.class);
                it.putExtra("uri", "ddlUserManager.html");
                it.putExtra("showUserInfo", true);
                ctx.startActivity(it);
            }
        });
        String hide = LanguageBean.getLanguage("usersys_hide");
        int hideMipmapId = ResourceUtil.getMipmapId(ctx, "ddl_float_gonglue");
        manager.addMenu(hide, hideMipmapId, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(ctx, LanguageBean.getLanguage("usersys_hide_toast"), Toast.LENGTH_SHORT).show();
                // The static isHide flag is set before dismiss, so it is already true while the
                // window is being removed.
                FloatWindowManager.isHide = true;
                manager.dismiss();

            }
        });

    }

    /**
     * Removes the menus but keeps manager, so the replace methods still run against it afterwards.
     */
    public static void clearShowFloatIcon(){
        if(manager==null){
            return;
        }
        manager.clearMenus();
    }

    /**
     * Turns index 0 into a bind-account entry. Login is checked when the entry is clicked, not
     * when it is built.
     */
    public static void replaceVisitorFloatWindow(final Context ctx) {
        if (manager == null) return;
        String bindText = LanguageBean.getLanguage("usersys_bind");
        int bindMipmapId = ResourceUtil.getMipmapId(ctx, "ddl_float_zh");
        manager.replaceMenu(0, bindText, bindMipmapId, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without user info the click only shows a toast; otherwise it sets
                // dismissFloatCircle and opens the bind page.
                if (DDianleSDK.getInstance().getUserInfo() == null) {
                    Toast.makeText(ctx, LanguageBean.getLanguage("usersys_no_login"), Toast.LENGTH_SHORT).show();
                } else {
                    DDianleSDK.getInstance().dismissFloatCircle = true;
                    Intent it = new Intent();
                    it.setClass(ctx, UserSystemActivity.class);
                    it.putExtra("uri", "ddlUserManager.html");
                    it.putExtra("showBindAccount", true);
                    ctx.startActivity(it);
                }
            }
        });
    }

    /**
     * Puts the account entry back at index 0; unlike the one added in initFloatWindow, its click
     * leaves dismissFloatCircle untouched.
     */
    public static void replaceUserFloatWindow(final Context ctx) {
        if (manager == null) return;
        String accountText = LanguageBean.getLanguage("usersys_account");
        int mipmapId = ResourceUtil.getMipmapId(ctx, "ddl_float_zh");
        manager.replaceMenu(0, accountText, mipmapId, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent();
                it.setClass(ctx, UserSystemActivity.class);
                it.putExtra("uri", "ddlUserManager.html");
                it.putExtra("showUserInfo", true);
                ctx.startActivity(it);
            }
        });
    }

    public static void showSwitchAccount(Context context) {


        Intent it = new Intent();
        it.setClass(context, UserSystemActivity.class);
        it.putExtra("uri", "ddlUserManager.html");
        it.putExtra("isSwitchAccount", true);
        context.startActivity(it);

    }

    /**
     * Does nothing without a logged-in user, and the name shown is always the visitor label. A
     * click logs out, rebuilds the float menu, opens the main login and sets clickSwitch. Repeated
     * clicks on the same view therefore act only once.
     */
    public static void popupWelcomeView(final Context context) {
        if(DDianleSDK.getInstance().getUserInfo()==null){
            return;
        }
        WelcomeView welcomeView = new WelcomeView(context);
        welcomeView.setPlayerName(LanguageBean.getLanguage("usersys_visitor"));
        welcomeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!DDianleSDK.getInstance().clickSwitch){
                    DDianleSDK.getInstance().logout();
                    initFloatWindow(context);
                    viewMainLogin();
                    DDianleSDK.getInstance().clickSwitch = true;
                }

            }
        });
        // Reset before the animation starts, so a view just shown can take its first click.
        DDianleSDK.getInstance().clickSwitch =false;
        welcomeView.startAnimation();
    }
}
