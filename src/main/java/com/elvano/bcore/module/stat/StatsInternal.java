package com.elvano.bcore.module.stat;

import com.elvano.bcore.base.BCoreLog;

import java.util.Map;

/**
 * 内部统计<br>
 * The stats server's address is not in the first commit, so a funnel step is written to the
 * BCore log ("funnel step desc type data") and nowhere else.
 */
public class StatsInternal {

    private static final StatsInternal mInstance = new StatsInternal();

    public static StatsInternal getInstance() {
        return mInstance;
    }

    /**
     * 漏斗统计
     *
     * @param step 步骤名, 如privacy-accept
     * @param type 类型
     * @param desc 说明
     * @param data 公共数据(PlatformData.getFunnelStatsData)
     */
    public void reportMelleRelFunnel(String step, String type, String desc, Map<String, Object> data) {
        // desc is written before type, the reverse of the parameter order. data is written through
        // its toString.
        BCoreLog.i("funnel " + step + " " + desc + " " + type + " " + data);
    }
}
