/*
 * Maps short permission codes to Android permission names and defines a request code for
 * permission requests.
 */
package com.rentetor.bridge.constants;

import android.Manifest;

import java.util.HashMap;
import java.util.Map;

public class U3DPermissionEnum {
	public static final int U3DGPREQUESTCODE = 0x1001;
	/**
	 * Unlisted keys, such as 1, give null from get.
	 */
	public static Map<Short, String> permissionMap = new HashMap<Short, String>(){{
		
		put((short)2, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		put((short)3,Manifest.permission.CAMERA);
		put((short)4,Manifest.permission.RECORD_AUDIO);
		put((short)5,Manifest.permission.READ_PHONE_STATE);
	
	}};
}
