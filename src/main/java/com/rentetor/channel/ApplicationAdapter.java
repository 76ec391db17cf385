/*
 * Hooks application startup for the channel: on create it keeps the Application and hands it to
 * UniuApplication.onCreate. The attach, configuration-change and terminate callbacks do nothing.
 */
package com.rentetor.channel;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.rentetor.multisdklibrary.sdk.inface.IApplicationListener;
import com.rentetor.sdk.application.UniuApplication;

public class ApplicationAdapter implements IApplicationListener {

    private Application application;
    /**
     * Nothing in this class reads this public field.
     */
    public String kochava_sgmy_key = "KOCHAVA_APP_GUID";

    @Override
    public void onApplicationAttachBaseContext(Application application, Context context) {

    }

    @Override
    public void onApplicationCreate(Application application) {
        this.application = application;
        UniuApplication.onCreate(application);
    }

    @Override
    public void onApplicationConfigurationChanged(Application application, Configuration configuration) {

    }

    @Override
    public void onTerminate(Application application) {

    }
}
