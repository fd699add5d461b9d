package com.elvano.pushUtils.utils;

/**
 * 反射调用无参方法。
 */
public class ReflectUtil {

    /**
     * 调用 target 上（target 为 null 时为静态）名为 methodName 的无参方法
     */
    public static Object invoke(Class<?> clazz, Object target, String methodName) throws Exception {
        // getMethod finds only public methods, including inherited ones.
        return clazz.getMethod(methodName).invoke(target);
    }
}
