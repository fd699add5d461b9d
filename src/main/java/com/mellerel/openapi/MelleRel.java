/*
 * Forwards a module function call to the shared BCoreModuleManager instance and returns its result
 * as text.
 */
package com.mellerel.openapi;

import com.elvano.bcore.base.BCoreModuleManager;

import java.util.Map;

/**
 * 对外接口<br>
 */
public class MelleRel {

    /**
     * 调用模块功能, 结果为String(没有结果时为null)
     */
    public static String invokeString(String module, String function, Map<String, ?> params) {
        Object result = BCoreModuleManager.getInstance().invoke(module, function, params);
        // A null result stays null instead of becoming the text "null".
        return result == null ? null : String.valueOf(result);
    }
}
