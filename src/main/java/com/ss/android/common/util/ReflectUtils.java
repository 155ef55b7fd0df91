/*
 * Calls a public no-argument method by name through reflection and turns every failure into a
 * logged null.
 */
package com.ss.android.common.util;

import java.lang.reflect.Method;

public class ReflectUtils {

    /**
     * Calls the named public method without arguments on target; null when the class has no such
     * method or the call fails.
     */
    public static Object invokeMethod(Class<?> type, String methodName, Object target) {
        try {
            Method method = type.getMethod(methodName);
            return method.invoke(target);
        } catch (Exception e) {
            Logger.d("ReflectUtils", "invoke " + methodName + " failed: " + e);
            return null;
        }
    }
}
