package com.pelvenex.utils;

import java.lang.reflect.Method;

public class MyInvoke {
	/**
	 * Calls the public method name(types) on obj (null for a static method). Returns its result,
	 * or null when the method is missing or the call throws.
	 */
	public static Object invokeMethod(Class<?> cls, String name, Object obj,
			Class<?>[] types, Object[] args) {
		try {
			Method method = cls.getMethod(name, types);
			return method.invoke(obj, args);
		} catch (Exception e) {
			return null;
		}
	}
}
