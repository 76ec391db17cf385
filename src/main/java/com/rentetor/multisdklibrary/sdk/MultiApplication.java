/*
 * Application subclass that hands each process lifecycle callback to a pluggable listener class
 * named in the plugin_config.xml asset. Every callback first reparses that config through
 * ReflectFactory and reflectively builds a fresh listener of the application type, then forwards
 * the event, so no listener instance or state carries over between callbacks. attachBaseContext
 * runs before onCreate, so the config is already loaded by the time onCreate runs.
 */
package com.rentetor.multisdklibrary.sdk;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.rentetor.multisdklibrary.sdk.inface.IApplicationListener;
import com.rentetor.multisdklibrary.sdk.utils.ReflectFactory;
import com.rentetor.multisdklibrary.sdk.utils.UniuSDkLoger;

public class MultiApplication extends Application {

    public static MultiApplication mlt ;

    private IApplicationListener iApplicationListener;
    @Override
    public void onCreate() {
        super.onCreate();
        // The static instance is only set here, so getInstance returns null before onCreate,
        // including inside attachBaseContext.
        mlt = this ;
        init();
    }

    public static MultiApplication getInstance() {
        return mlt;
    }

    private void init() {
        ReflectFactory.getInstance().init(this);


        iApplicationListener = (IApplicationListener) ReflectFactory.getInstance().initComponent(MultiSDK.TYPE_APPLICATION);
        // Debug logging is switched off only after the listener's onApplicationCreate has run, so
        // logging done during that call still uses the earlier setting.
        if (iApplicationListener != null)
            iApplicationListener.onApplicationCreate(this);
//        关闭 debug
        UniuSDkLoger.setDebug(false);

    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        ReflectFactory.getInstance().init(this);
        iApplicationListener = (IApplicationListener) ReflectFactory.getInstance().initComponent(MultiSDK.TYPE_APPLICATION);
        if (iApplicationListener != null)
            iApplicationListener.onApplicationAttachBaseContext(this,base);

    }

    @Override
    public void onConfigurationChanged( Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ReflectFactory.getInstance().init(this);
        iApplicationListener = (IApplicationListener) ReflectFactory.getInstance().initComponent(MultiSDK.TYPE_APPLICATION);
        if (iApplicationListener != null)
            iApplicationListener.onApplicationConfigurationChanged(this,newConfig);

    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        ReflectFactory.getInstance().init(this);
        iApplicationListener = (IApplicationListener) ReflectFactory.getInstance().initComponent(MultiSDK.TYPE_APPLICATION);
        if (iApplicationListener != null)
            iApplicationListener.onTerminate(this);

    }
}
