package com.rentetor.bridge.inface;

//DDianleSDKAndroid接口
public interface SDKInterface {
	/**
	 * Calls through which a game drives an SDK build; results come back asynchronously as
	 * MultiConst codes.
	 */
	public void init();
	public void logout();
	public void login(String language);
	public void pay(String payParams);
	public void share(short shareType,String shareUrl);
	public void fbEvent(int eventNum);
	public void fbEventDouble(int eventNum, double eventVal);
	public String GetBillServer();
	public void SetBillServer(String billServerUrl);
	public void DeleteSDKAccount();
	/**
	 * The show/hide flag is passed through unchanged to the float window call.
	 */
	public void SetFloatwindow(String isHide);
	public void extFunction(String functionName);
	 //channel
	public void setUserInfo(int type, String json);
}
