/*
 * Singleton facade the game calls for login, payment, sharing, analytics and the other platform
 * actions, each forwarded to one IFunction implementation built by reflection from the plugin
 * config as type 1. init must run after MultiSDK.setContext, because that type's constructor is
 * handed MultiSDK's current Activity. Until init yields a component, every method returns without
 * effect, and the two value methods return false or an empty string. Most calls are posted to the
 * main thread through MultiSDK.runMainThread and return at once; isFunctionSupport and
 * GetBillServer run on the caller's thread and return the component's answer directly.
 */
package com.rentetor.multisdklibrary.sdk;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.rentetor.bridge.bean.PayParams;
import com.rentetor.bridge.bean.RoleInfoBean;
import com.rentetor.multisdklibrary.sdk.inface.IFunction;
import com.rentetor.multisdklibrary.sdk.utils.ReflectFactory;
import com.rentetor.multisdklibrary.sdk.utils.StringUtils;
import com.rentetor.multisdklibrary.sdk.utils.UniuSDkLoger;

public class MultiSdkFunction {
    private static MultiSdkFunction instance;
    /**
     * Null until init gets a component; a null result from ReflectFactory leaves it null, so a
     * later init call tries again.
     */
    private IFunction iFunction;

    public static MultiSdkFunction getInstance() {
        if (instance == null) {
            instance = new MultiSdkFunction();
        }
        return instance;
    }

    public void init() {
        // Builds the component at most once; later calls keep the first instance even if
        // MultiSDK's Activity has changed since.
        if (iFunction == null) {
            iFunction = (IFunction) ReflectFactory.getInstance().initComponent(MultiSDK.TYPE_TIMEFUNCTION);
            UniuSDkLoger.e("MultiSDK" , iFunction +"MultiSDK初始化");
        }
    }

    /**
     * 登陆
     */
    public void login(final Activity activity, final String locale) {
        if (iFunction == null) {
            return;
        }

        // Posting means the component's login runs later on the main thread, after this method has
        // returned.
        MultiSDK.getInstance().runMainThread(new Runnable() {
            @Override
            public void run() {
                UniuSDkLoger.e("MultiSDK" , iFunction +"MultiSDK登录");
                iFunction.login(locale);
            }
        });

    }

    /**
     * 登出
     */
    public void logout(final Activity activity) {
        if (iFunction == null) return;
        UniuSDkLoger.e("MultiSDK" , "logout1");
        MultiSDK.getInstance().runMainThread(new Runnable() {
            @Override
            public void run() {
                iFunction.logout();
                UniuSDkLoger.e("MultiSDK" , "logout2");
            }
        });
    }

    /**
     * 提交数据
     */
    public void submitData(final int type , final RoleInfoBean roleInfo , final Activity activity) {
        if (iFunction == null) return;
        MultiSDK.getInstance().runMainThread(new Runnable() {
            @Override
            public void run() {
                iFunction.submitData(type,roleInfo);
            }
        });
    }

    /**
     * 支付
     */
    public void pay(final PayParams payParams) {
        if (iFunction == null) return;
        // Each rejected case logs, shows a short Toast using MultiSDK's stored Activity as
        // context, and returns without calling the component.
        if (payParams == null) {
            UniuSDkLoger.e("MultiSDK" , "payParams is empty");
            Toast.makeText(MultiSDK.getInstance().getContext(),"支付参数不能为空",Toast.LENGTH_SHORT).show();
            return;
        }
        String money = payParams.getMoney();
        if (StringUtils.isEmpty(money)) {
            UniuSDkLoger.e("MultiSDK" , "money is empty");
            Toast.makeText(MultiSDK.getInstance().getContext(),"支付金额不能为空",Toast.LENGTH_SHORT).show();
            return;
        }

        // The amount must be a plain decimal whole number: "10" passes as 10, while "9.99", "10 "
        // or a value beyond Integer.MAX_VALUE such as "2147483648" throw here and are refused.
        int money_int = 0;
        try {
            money_int = Integer.parseInt(money);
        } catch (NumberFormatException ne){
            ne.printStackTrace();
            UniuSDkLoger.e("MultiSDK" , "money is not number");
            Toast.makeText(MultiSDK.getInstance().getContext(),"支付金额必须为数字",Toast.LENGTH_SHORT).show();
            return;
        }

        // Zero and negatives such as "-5" parse but are refused here; the component still receives
        // the original string inside payParams, not the parsed int.
        if (money_int <=0) {
            UniuSDkLoger.e("MultiSDK" , "money <=0");
            Toast.makeText(MultiSDK.getInstance().getContext(),"支付金额必须大于0",Toast.LENGTH_SHORT).show();
            return;
        }

        MultiSDK.getInstance().runMainThread(new Runnable() {
            @Override
            public void run() {
                UniuSDkLoger.e("MultiSDK" , "begin Pay");
                iFunction.pay(payParams);
            }
        });
    }

    /**
     * 分享
     */
    public void share(final short shareType, final String shareUrl) {
        if (iFunction == null) return;
        // TextUtils.isEmpty refuses both null and "", with only a log and no Toast.
        if (TextUtils.isEmpty(shareUrl)) {
            UniuSDkLoger.e("MultiSDK" , "shareUrl is null");
            return;
        }
        MultiSDK.getInstance().runMainThread(new Runnable() {
            @Override
            public void run() {
                UniuSDkLoger.e("MultiSDK" , "share begin");
                iFunction.share(shareType, shareUrl);
            }
        });
    }

    /**
     * 判断平台相关功能是否支持
     */
    public boolean isFunctionSupport(String functionName) {
        // Reports false before init, so callers cannot tell an unsupported function from an
        // uninitialised SDK.
        if (iFunction == null) return false;
        return iFunction.isFuncitonSupport(functionName);
    }

    /**
     * 其他扩展功能，通过通用接口处理
     *
     * @param functionName
     */
    public void extFunction(final String functionName) {
        if (iFunction == null) return;
        MultiSDK.getInstance().runMainThread(new Runnable() {
            @Override
            public void run() {
                iFunction.extFunction(functionName);
            }
        });
    }

    /**
     * 拦截back功能
     */
    public void onKeyBack() {
        if (iFunction == null) return;
        MultiSDK.getInstance().runMainThread(new Runnable() {
            @Override
            public void run() {
                iFunction.onClickBackKey();
            }
        });
    }

    /**
     * facebook 统计
     */
    public void fbEventDouble(final int eventCode , final double param) {
        if (iFunction == null)
            return;
        MultiSDK.getInstance().runMainThread(new Runnable() {
            @Override
            public void run() {
                UniuSDkLoger.e("MultiSDK" , iFunction +"facebook 统计");
                iFunction.fbEventDouble(eventCode , param);
            }
        });
    }

    /**
     * facebook 统计
     */
    public void fbEvent(final int eventCode) {
        if (iFunction == null)
            return;
        MultiSDK.getInstance().runMainThread(new Runnable() {
            @Override
            public void run() {
                UniuSDkLoger.e("MultiSDK" , iFunction +"facebook 统计");
                iFunction.fbEvent(eventCode);
            }
        });
    }

    /**
     * 获取助手计费充值回调
     */
    public String GetBillServer() {
        // Returns "" before init; otherwise the component is queried directly on whatever thread
        // the game calls from.
        if (iFunction == null)
            return "";
        UniuSDkLoger.e("MultiSDK" , iFunction +"GetBillServer");
        return iFunction.GetBillServer();
    }

    /**
     * 设置助手计费充值回调
     */
    public void SetBillServer(final String billServerUrl) {
        if (iFunction == null)
            return;
        // The URL is written to the log here, on the main thread, just before being passed on.
        MultiSDK.getInstance().runMainThread(new Runnable() {
            @Override
            public void run() {
                UniuSDkLoger.e("MultiSDK" , iFunction +"SetBillServer "+billServerUrl);
                iFunction.SetBillServer(billServerUrl);
            }
        });
    }

    /**
     * 删除SDK管理的账号
     */
    public void DeleteSDKAccount() {
        if (iFunction == null)
            return;
        MultiSDK.getInstance().runMainThread(new Runnable() {
            @Override
            public void run() {
                iFunction.DeleteSDKAccount();
            }
        });
    }

    /**
     * 设置是否显示SDK的浮窗
     */
    public void SetFloatwindow(final String isHide) {
        // The flag is passed through as a string, unparsed; its meaning is left to the component.
        if (iFunction == null)
            return;
        MultiSDK.getInstance().runMainThread(new Runnable() {
            @Override
            public void run() {
                iFunction.SetFloatwindow(isHide);
            }
        });
    }
}
