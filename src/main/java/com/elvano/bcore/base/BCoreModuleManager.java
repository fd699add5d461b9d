package com.elvano.bcore.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.elvano.bcore.base.internal.LogC;
import com.elvano.bcore.utils.ClassUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 模块管理: 按assets/bcore_config.json创建模块, 分发生命周期与调用<br>
 */
public class BCoreModuleManager {

    public static final String CONFIG_FILE = "bcore_config.json";

    private static final BCoreModuleManager mInstance = new BCoreModuleManager();
    private final List<BCoreModule> mModules = new ArrayList<>();
    private final Map<String, BCoreModule> mRegistered = new LinkedHashMap<>();
    private final Set<String> mForbid = new HashSet<>();
    private Activity mActivity;

    public static BCoreModuleManager getInstance() {
        return mInstance;
    }

    /**
     * 读取配置, 创建各模块并传入attachBaseContext
     */
    public void attachBaseContext(Application app, Context base) {
        mModules.clear();
        mRegistered.clear();
        mForbid.clear();
        try (InputStream in = base.getAssets().open(CONFIG_FILE)) {
            byte[] bytes = new byte[in.available()];
            int n = in.read(bytes);
            JSONArray modules = new JSONObject(new String(bytes, 0, Math.max(n, 0), "UTF-8")).getJSONArray("modules");
            for (int i = 0; i < modules.length(); i++) {
                JSONObject item = modules.getJSONObject(i);
                BCoreModule module = ClassUtils.getInstance(item.optString("class"), BCoreModule.class);
                if (module == null) {
                    BCoreLog.w("module " + item.optString("name") + " not created");
                    continue;
                }
                mModules.add(module);
                JSONObject config = item.optJSONObject("config");
                BCoreLog.d(module.getModuleName() + LogC.LIFE_ATTACH_BASE_CONTEXT);
                module.attachBaseContext(app, base, config == null ? "" : config.toString());
            }
        } catch (Exception e) {
            BCoreLog.e("read " + CONFIG_FILE + " failed: " + e);
        }
    }

    public void appOnCreate(Context context) {
        for (BCoreModule module : active()) {
            BCoreLog.d(module.getModuleName() + LogC.LIFE_APP_ON_CREATE);
            module.appOnCreate(context);
        }
    }

    public void init(Activity activity, OnModuleListener listener) {
        mActivity = activity;
        for (BCoreModule module : active()) {
            BCoreLog.d(module.getModuleName() + LogC.GAP + LogC.INIT);
            module.init(activity, new HashMap<String, String>(), listener);
        }
    }

    void registerModule(BCoreModule module) {
        mRegistered.put(module.getModuleName(), module);
    }

    public Activity getActivity() {
        return mActivity;
    }

    /**
     * 禁用模块: 之后不再分发生命周期和调用
     */
    public void setModuleForbid(String moduleName) {
        BCoreLog.d(LogC.FORBID_START);
        if (moduleName == null || moduleName.isEmpty()) {
            BCoreLog.w(LogC.FORBID_ERROR);
            return;
        }
        mForbid.add(moduleName);
        BCoreLog.d(moduleName + LogC.FORBID_SUCCESS);
        BCoreLog.d(LogC.FORBID_END);
    }

    /**
     * 调用已注册模块的callFunction; 配置中尚未init的模块(如先init的模块读取后init模块的值)也可调用
     *
     * @return 模块不存在或被禁用时为null
     */
    @SuppressWarnings("unchecked")
    public Object invoke(String moduleName, String function, Map<String, ?> params) {
        BCoreModule module = mRegistered.get(moduleName);
        for (int i = 0; module == null && i < mModules.size(); i++) {
            module = moduleName.equals(mModules.get(i).getModuleName()) ? mModules.get(i) : null;
        }
        if (module == null || mForbid.contains(moduleName)) {
            BCoreLog.w("invoke " + moduleName + "." + function + ": module not available");
            return null;
        }
        return module.callFunction(function, (Map<String, Object>) params);
    }

    /**
     * 模块回调: 传给其他模块的onModuleCallback
     */
    public void onInnModuleCallback(String fromModule, String fun, String data) {
        BCoreLog.d(LogC.ONINNMODULECALLBACK + LogC.GAP + fromModule + LogC.SPACE + fun);
        for (BCoreModule module : active()) {
            if (!module.getModuleName().equals(fromModule)) {
                module.onModuleCallback(fun, data);
            }
        }
    }

    public void onStart() {
        for (BCoreModule module : active()) {
            BCoreLog.d(module.getModuleName() + LogC.LIFE_ON_START);
            module.onStart();
        }
    }

    public void onResume() {
        for (BCoreModule module : active()) {
            BCoreLog.d(module.getModuleName() + LogC.LIFE_ON_RESUME);
            module.onResume();
        }
    }

    public void onPause() {
        for (BCoreModule module : active()) {
            BCoreLog.d(module.getModuleName() + LogC.LIFE_ON_PAUSE);
            module.onPause();
        }
    }

    public void onStop() {
        for (BCoreModule module : active()) {
            BCoreLog.d(module.getModuleName() + LogC.LIFE_ON_STOP);
            module.onStop();
        }
    }

    public void onRestart() {
        for (BCoreModule module : active()) {
            BCoreLog.d(module.getModuleName() + LogC.LIFE_ON_RESTART);
            module.onRestart();
        }
    }

    public void onDestroy() {
        for (BCoreModule module : active()) {
            BCoreLog.d(module.getModuleName() + LogC.LIFE_ON_DESTROY);
            module.onDestroy();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (BCoreModule module : active()) {
            BCoreLog.d(module.getModuleName() + LogC.LIFE_ON_ACTIVITY_RESULT);
            module.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onNewIntent(Intent intent) {
        for (BCoreModule module : active()) {
            BCoreLog.d(module.getModuleName() + LogC.LIFE_ON_NEW_INTENT);
            module.onNewIntent(intent);
        }
    }

    private List<BCoreModule> active() {
        List<BCoreModule> list = new ArrayList<>();
        for (BCoreModule module : mModules) {
            if (!mForbid.contains(module.getModuleName())) {
                list.add(module);
            }
        }
        return list;
    }
}
