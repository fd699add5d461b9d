package com.elvano.bcore.utils;

import com.elvano.bcore.base.BCoreLog;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * 反射工具<br>
 */
public class ClassUtils {

    /**
     * 按类名创建实例: 有静态getInstance()时取单例, 否则用无参构造
     *
     * @return 类型不符或加载失败时为null
     */
    public static <T> T getInstance(String className, Class<T> type) {
        try {
            Class<?> clazz = Class.forName(className);
            Object obj;
            try {
                obj = clazz.getMethod("getInstance").invoke(null);
            } catch (NoSuchMethodException e) {
                obj = clazz.getDeclaredConstructor().newInstance();
            }
            if (type.isInstance(obj)) {
                return type.cast(obj);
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
