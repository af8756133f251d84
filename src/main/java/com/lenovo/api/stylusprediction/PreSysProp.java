package com.lenovo.api.stylusprediction;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reads android.os.SystemProperties through reflection because it is not in the public SDK.
 * "get" is picked by name and two parameters; "set" by name alone, so the last "set" that getMethods lists wins.
 */
public class PreSysProp {
	private static final String TAG = "PreSysProp";
	private static Method sysPropGet = null;
	private static Method sysPropSet = null;
	static{
		//get System Property method
		try {
			Class systemProperties = Class.forName("android.os.SystemProperties");
			for(Method m: systemProperties.getMethods()){
				String method_name = m.getName();
				if(method_name.equalsIgnoreCase("get") && m.getParameterTypes().length == 2){
					sysPropGet = m;
				}else if(method_name.equalsIgnoreCase("set")){
					sysPropSet = m;
				}
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}


	private PreSysProp(){}

	/**
	 * The default is passed as the fallback string, so an unset property yields default_level.
	 * Reflection failures are logged and also return it.
	 */
	public static int get(String key, int default_level){
		int level = default_level;
		try {
			level = Integer.valueOf((String) sysPropGet.invoke(null, key,""+default_level));
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "IllegalArgumentException = " + e.getMessage());
		} catch (IllegalAccessException e) {
			Log.e(TAG, "IllegalAccessException = " + e.getMessage());
		} catch (InvocationTargetException e) {
			Log.e(TAG, "InvocationTargetException = " + e.getMessage());
		}
		return level;
	}
}
