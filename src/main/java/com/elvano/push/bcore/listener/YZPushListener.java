package com.elvano.push.bcore.listener;

/**
 * 推送结果回调给游戏：方法名和 BackGameEntity 的 json。
 */
public interface YZPushListener {

    /**
     * functionName names the call being answered, so one listener can serve every push call.
     */
    void onResult(String functionName, String res);
}
