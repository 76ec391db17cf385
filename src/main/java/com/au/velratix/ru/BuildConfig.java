package com.au.velratix.ru;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.au.velratix.ru";
    public static final String BUILD_TYPE = "releaseUSA";
    public static final String FLAVOR = "google";
    public static final int VERSION_CODE = 66;
    public static final String VERSION_NAME = "21.0";
    public BuildConfig() {
        
    }
    
}
