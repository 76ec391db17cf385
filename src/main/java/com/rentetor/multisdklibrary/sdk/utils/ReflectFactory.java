/*
 * Process-wide registry mapping plugin type numbers to class names, filled from the
 * plugin_config.xml asset and used to create plugin objects by reflection. init must run before
 * initComponent, since an empty map makes every lookup fail. MultiApplication calls init on each
 * lifecycle callback and the map is never cleared, so entries are added or overwritten, not
 * removed.
 */
package com.rentetor.multisdklibrary.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.rentetor.multisdklibrary.sdk.MultiSDK;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ReflectFactory {

    private static ReflectFactory mInstance;
    private Context context;
    /**
     * Keyed by plugin type (the MultiSDK TYPE constants); for type 3 the value can be several
     * class names joined by commas.
     */
    private Map<Integer, String> mPluginConfigMap = new HashMap<Integer, String>();
    private ReflectFactory(){}

    public static ReflectFactory getInstance() {
        if(mInstance == null) {
            mInstance = new ReflectFactory();
        }
        return mInstance;
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    public Object initComponent(int pluginType){
        // Unknown types log and return null, as do missing classes and constructor failures below;
        // callers must check for null.
        if(!isContainClass(pluginType)){
            Log.e("MultiSDK", "The config of the MultiSDK is not support plugin type:" + pluginType);
            return null;
        }

        String refClassName = getMapValue(pluginType);
        Log.e("initComponent" , refClassName);
        Class component = null;
        try {
            component = Class.forName(refClassName);
            // Types 4 and 2 use a no-argument constructor; any other type, such as 1 or 3, needs a
            // constructor taking one Activity and gets MultiSDK's current Activity, which is null
            // if setContext has not run.
            if (MultiSDK.TYPE_APPLICATION == pluginType) {
                return component.getDeclaredConstructor().newInstance();
            } else if (MultiSDK.TYPE_ACTIVITY == pluginType) {
                return component.getDeclaredConstructor().newInstance();
            }  else {
                return component.getDeclaredConstructor(Activity.class).newInstance(MultiSDK.getInstance().getContext());
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private boolean isContainClass(int pluginType){
        return mPluginConfigMap.containsKey(pluginType);
    }

    private String getMapValue(int pluginType){
        return mPluginConfigMap.get(pluginType);
    }

    public void init(Context context){
        this.context = context;
        String configs = SDKUtils.getAssetConfigs(context, "plugin_config.xml");
        // If the asset text counts as empty under StringUtils.isEmpty, the map keeps whatever
        // earlier calls stored.
        if(StringUtils.isEmpty(configs)){
            Log.e("ReflectFactory","获取SDK反射配置类文件plugin_config.xml失败");
            return;
        }
        XmlPullParser xmlPullParser = Xml.newPullParser();
        try {

            xmlPullParser.setInput(new StringReader(configs));
            int eventType = xmlPullParser.getEventType();
            String thirdSdkClassNames = "";
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if ("plugin".equals(xmlPullParser.getName())) {
                            // Attributes are read by position, not name: the first must be the
                            // class name and the second the type number. A non-numeric type throws
                            // NumberFormatException, which neither catch below handles, so it
                            // propagates out of init.
                            String className = xmlPullParser.getAttributeValue(0);
                            int key = Integer.parseInt(xmlPullParser.getAttributeValue(1));
                            // third-party SDK entries are joined into one comma-separated list
                            if (key == MultiSDK.TYPE_Third_SDK){
                                if (mPluginConfigMap.containsKey(key)){
                                    // thirdSdkClassNames is local, so on a repeat init the first type 3
                                    // entry resets the list. For example, entries A and B give
                                    // "A,B".
                                    thirdSdkClassNames = thirdSdkClassNames+","+className;
                                    mPluginConfigMap.put(key,thirdSdkClassNames.substring(1));
                                }else {
                                    // The leading comma seeds the running list so that
                                    // substring(1) above can strip it after each append.
                                    thirdSdkClassNames = ","+className;
                                    mPluginConfigMap.put(key, className);
                                }
                            }else {
                                // For other types a later entry with the same number replaces the
                                // earlier one.
                                mPluginConfigMap.put(key, className);
                            }

                        }
                        break;
                }
                eventType = xmlPullParser.next();
            }
            Log.e("MultiThirdSdk","map值："+mPluginConfigMap);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
