/*
 * Contract for the platform component that MultiSdkFunction loads by reflection as plugin type 1
 * and forwards each game request to. ReflectFactory builds it through a declared constructor
 * taking a single Activity, so an implementation needs one. MultiSdkFunction calls its methods on
 * the main thread, apart from isFuncitonSupport and GetBillServer, which it calls on the caller's
 * thread.
 */
package com.rentetor.multisdklibrary.sdk.inface;

import com.rentetor.bridge.bean.PayParams;
import com.rentetor.bridge.bean.RoleInfoBean;

public interface IFunction {
    /**
     * 登录
     */
    void login(String language);

    /**
     * 登出
     */
    void logout();
    /**
     * 支付
     */
    void pay(PayParams payParams);

    /**
     * 分享
     */
    void share(short shareType, String shareUrl);
    /**
     * 点击回退按钮回调
     */
    void onClickBackKey();
    /**
     * 提交数据
     */
    void submitData(int type , RoleInfoBean roleInfo);
    /**
     * 其他功能，特殊功能扩展使用
     */
    void extFunction(String functionName);
    /**
     * 某些功能可用性
     *
     */
    boolean isFuncitonSupport(String functionName);
    /**
     * facebook 统计
     */
    void fbEvent(int event);
    /**
     * facebook 统计
     */
    void fbEventDouble(int eventCode , double param);

    /**
     * 获取助手计费充值回调
     */
    String GetBillServer();

    /**
     * 设置助手计费充值回调
     */
    void SetBillServer(String billServerUrl);

    /**
     * 删除SDK账号
     */
    void DeleteSDKAccount();

    /**
     * 设置是否显示浮窗
     */
    void SetFloatwindow(String isHide);
}
