package com.elvano.analysis.yzid;

import android.content.Context;
import android.text.TextUtils;

import com.elvano.analysis.AnalysisLog;

/**
 * 游族id(elvano_id): 读取设备已保存的id<br>
 * The id is assigned to the device by the analysis service and kept in the same
 * SharedPreferences file and key that the collect module reads (DeviceInfoUtil.getYzid).
 */
public class YZIDManager {

    private static final YZIDManager mInstance = new YZIDManager();

    public static YZIDManager getInstance() {
        return mInstance;
    }

    /**
     * @return 已保存的游族id, 没有时为null
     */
    public String getYZID(Context context) {
        String id = context.getSharedPreferences("yzid_sp_name", Context.MODE_PRIVATE)
                .getString("elvano_id", null);
        AnalysisLog.d("YZIDManager", "elvano_id: " + id);
        return TextUtils.isEmpty(id) ? null : id;
    }
}
