package com.elvano.push.localpush;

import com.elvano.push.bcore.module.BaseLocalPush;

/**
 * 本地推送入口：YZPushManagerImpl 按 local_type (LocalPush) 反射调用 newIntance() 拿到它。
 */
public abstract class LocalPushManager extends BaseLocalPush {

    /**
     * Keep this method name. It is looked up by reflection, so renaming it breaks that lookup.
     */
    public static LocalPushManager newIntance() {
        return LocalPushManagerImpl.getInstance();
    }
}
