/*
 * Reflection helpers for loading modules by name. getInstance calls a class's static no-argument
 * getInstance and checks the result's type, and invoke calls a public one-argument Map method by
 * name. Both log and return null on failure instead of throwing.
 */
package com.elvano.bcore.utils;

import com.elvano.bcore.base.BCoreLog;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * 反射工具<br>
 */
public class ClassUtils {

    /**
     * 按类名取静态getInstance()返回的单例
     *
     * @return 类型不符或加载失败时为null
     */
    public static <T> T getInstance(String className, Class<T> type) {
        try {
            Class<?> clazz = Class.forName(className);
            Object instance = clazz.getMethod("getInstance").invoke(null);
            if (type.isInstance(instance)) {
                return type.cast(instance);
            }
            BCoreLog.w(className + " is not " + type.getName());
        } catch (Throwable e) {
            BCoreLog.w("load " + className + " failed: " + e);
        }
        return null;
    }

    /**
     * 调用target上名为function、参数为Map的方法
     */
    public static Object invoke(Object target, String module, String function, Map<String, ?> params) {
        try {
            // Only a public method declared with exactly a Map parameter matches, and a null
            // return also means the method itself returned null.
            Method method = target.getClass().getMethod(function, Map.class);
            return method.invoke(target, params);
        } catch (NoSuchMethodException e) {
            BCoreLog.w(module + " has no function " + function);
        } catch (Exception e) {
            BCoreLog.w(module + " " + function + " failed: " + e);
        }
        return null;
    }
}
