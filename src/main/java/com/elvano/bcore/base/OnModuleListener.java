package com.elvano.bcore.base;

/**
 * 模块回调给游戏的监听<br>
 */
public interface OnModuleListener {

    /**
     * @param moduleName 模块名
     * @param funcName   功能名
     * @param result     结果(JSON)
     */
    void onModuleResult(String moduleName, String funcName, String result);
}
