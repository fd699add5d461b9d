/*
 * Resolves the API host list and request timeout from stored config, then builds full endpoint
 * URLs from it for the rest of the SDK. The first public getter that calls init picks a host table
 * row by the "sp_url_type" setting, the configured mUrlType and isOnlyURL, decodes it and caches
 * it in mURLS. init also sets the shared BCoreHttp.mTimeout. Later calls reuse the cached list, so
 * mUrlType must be set before that first call. setLastUrl separately records the base of the last
 * order-id request, and the single-URL getters build on that base.
 */
package com.elvano.bcore.base;

import android.text.TextUtils;

import com.elvano.android.framework.util.LogUtils;
import com.elvano.bcore.base.internal.LogC;
import com.elvano.bcore.module.config.ConfigHandler;
import com.elvano.bcore.utils.EncryptUtils;

import java.util.Arrays;
import java.util.Random;

/**
 * Url信息
 *
 */
public class BCoreUrls {

    /**
     * 默认
     */
    public static final int URL_TYPE_DEFAULT = 0x0000;
    /**
     * 多多适配单服接口
     */
    public static final int URL_TYPE_DH = 0x0001;
    /**
     * 梨帝接口
     */
    public static final int URL_TYPE_JH = 0x0002;
    /**
     * Values of the "sp_url_type" config entry; init treats any value other than these three,
     * including a missing one, as URL_TYPE_CHINA, which is also the default it passes.
     */
    private static final String URL_TYPE_DEBUG = "0";
    private static final String URL_TYPE_CHINA = "1";
    private static final String URL_TYPE_FOREIGN = "2";
    private static final String URL_TYPE_FOREIGN_TW = "3";
    /**
     * Compared against the "game_type" config entry in isOnlyURL; any other value limits the list
     * to one host.
     */
    private static final String GAME_TYPE_ONLINE = "1";
    /**
     * 国内单服
     */
    private static final String[][] URLS_CHINA = {
                                                  {"c3VwZXJzZGsuc3VwZXJzZGsuY24=", "c3VwZXJzZGstZHUuc3VwZXJzZGsuY24="},
                                                  // 梨帝接口
                                                  {"c3VwZXJzZGstZHUuc3VwZXJzZGsuY24=", "c3VwZXJzZGsuc3VwZXJzZGsuY24="},
                                                  // 多多适配单服接口
    };
    /**
     * 国外单服
     */
    private static final String[][] URLS_FOREIGN = {
                                                    {"c3VwZXJzZGstdXMuZ3RhcmNhZGUuY29t", "c3VwZXJzZGstdHcuZ3RhcmNhZGUuY29t"},
                                                    // 梨帝接口
                                                    {"c3VwZXJzZGstdHcuZ3RhcmNhZGUuY29t", "c3VwZXJzZGstdXMuZ3RhcmNhZGUuY29t"},
                                                    // 多多适配单服接口
    };
    /**
     * 测试
     */
    private static final String[][] URLS_DEBUG = {
                                                  {"cWFzdXBlcnNkay5ndGFyY2FkZS5jb20=", "cWFzdXBlcnNkay5ndGFyY2FkZS5jb20="},
                                                  // 梨帝接口
                                                  {"cWFzdXBlcnNkay5ndGFyY2FkZS5jb20=", "cWFzdXBlcnNkay5ndGFyY2FkZS5jb20="},
                                                  // 多多适配单服接口
    };
    public final String STRING_HTTP = "http" + "://";
    public final String STRING_HTTPS = "https" + "://";
    public final String CLIENT_VERIFY = "/Api/ClientVerify";
    public final String GET_ORDER_ID = "/Api/GetOrderId";
    public final String OTHER = "/Api/Other";
    public final String ORDER = "/Api/Order";
    public final String NOTIFY = "/Api/Notify/";
    public final String USER_AGREEMENT = "/policy_v4.0";
    /**
     * Timeouts in milliseconds, 5000 for China and debug and 10000 for both foreign types, written
     * to BCoreHttp.mTimeout by init.
     */
    private static final int URL_TIMEOUT_DEFAULT = 5 * 1000;
    private static final int URL_TIMEOUT_FOREIGN = 10 * 1000;
    private boolean isForeign = false;
    /**
     * Scheme and host of the last order-id request, without the path; null until setLastUrl
     * receives a URL containing GET_ORDER_ID.
     */
    private String mURL;
    /**
     * Decoded host list; a non-empty value marks init as done.
     */
    private String[] mURLS;
    /**
     * Chooses the row used in the China and debug branches: JH gives row 0, DH gives row 1,
     * DEFAULT gives a random one of the two.
     */
    public int mUrlType = URL_TYPE_DEFAULT;
    private int onlyType = 0;

    /**
     * Private so that the holder's single instance is the only one.
     */
    private BCoreUrls() {
    }

    public static synchronized BCoreUrls getInstance() {
        return InstanceImpl.mInstance;
    }

    /**
     * 配置URL
     */
    private void init() {
        // Runs once: after the first successful pass mURLS is non-empty, and later changes to
        // config or mUrlType are not picked up.
        if (mURLS != null && mURLS.length > 0) {
            return;
        }
        BCoreLog.d(LogC.INIT_URL_START);
        String urlType = ConfigHandler.getInstance().getConfigInfo("sp_url_type", URL_TYPE_CHINA);
        // Each branch uses only the first host of its row when isOnlyURL is true, otherwise the
        // whole two-host row; the order matters because getFirstUrl returns entry 0.
        if (URL_TYPE_FOREIGN.equals(urlType)) {// 国外单服
            if (isOnlyURL()) {
                mURLS = decodeUrls(new String[] {URLS_FOREIGN[0][0]});
            } else {
                mURLS = decodeUrls(URLS_FOREIGN[0]);
            }
            BCoreHttp.mTimeout = URL_TIMEOUT_FOREIGN;
            isForeign = true;
        } else if (URL_TYPE_FOREIGN_TW.equals(urlType)) {// 国外单服
            if (isOnlyURL()) {
                mURLS = decodeUrls(new String[] {URLS_FOREIGN[0][1]});
            } else {
                mURLS = decodeUrls(URLS_FOREIGN[1]);
            }
            BCoreHttp.mTimeout = URL_TIMEOUT_FOREIGN;
            isForeign = true;
        } else if (URL_TYPE_DEBUG.equals(urlType)) {// 测试用
            if (isOnlyURL()) {
                mURLS = decodeUrls(new String[] {URLS_DEBUG[onlyType][0]});
            } else {
                int index = -1;
                if (mUrlType == URL_TYPE_DEFAULT) {
                    // nextInt(2) yields 0 or 1, so each launch may start with either host of the
                    // pair.
                    index = new Random().nextInt(2);
                } else if (mUrlType == URL_TYPE_JH) {
                    index = 0;
                } else if (mUrlType == URL_TYPE_DH) {
                    index = 1;
                }
                mURLS = decodeUrls(URLS_DEBUG[index]);
            }
            if (mURLS != null) {
                LogUtils.d("debug urls:" + Arrays.toString(mURLS));
            }
            BCoreHttp.mTimeout = URL_TIMEOUT_DEFAULT;
            isForeign = false;
        } else {// 国内
            if (isOnlyURL()) {
                mURLS = decodeUrls(new String[] {URLS_CHINA[onlyType][0]});
            } else {
                int index = -1;
                if (mUrlType == URL_TYPE_DEFAULT) {
                    index = new Random().nextInt(2);
                } else if (mUrlType == URL_TYPE_JH) {
                    index = 0;
                } else if (mUrlType == URL_TYPE_DH) {
                    index = 1;
                }
                mURLS = decodeUrls(URLS_CHINA[index]);
            }
            if (mURLS != null) {
                LogUtils.d("china urls:" + Arrays.toString(mURLS));
            }
            isForeign = false;
            BCoreHttp.mTimeout = URL_TIMEOUT_DEFAULT;
        }
        BCoreLog.v(isForeign + ": " + mURLS);
        BCoreLog.d(LogC.INIT_URL_END);
    }

    /**
     * 判断只用域名还是域名加ip
     *
     * @return
     */
    public boolean isOnlyURL() {
        // Returns true when "game_type" differs from "1" or "pay_mode" is "2"; the defaults "1"
        // and "1" give false, so both hosts are used.
        if (!GAME_TYPE_ONLINE.equals(ConfigHandler.getInstance().getConfigInfo("game_type", GAME_TYPE_ONLINE))) {
            BCoreLog.v("单域名");
            return true;
        }
        if ("2".equals(ConfigHandler.getInstance().getConfigInfo("pay_mode", "1"))) {
            BCoreLog.v("单域名");
            return true;
        }
        return false;
    }

    /**
     * 判断是否为国外
     *
     * @return
     */
    public boolean isForeign() {
        // Calls init first because the flag is only written there.
        init();
        return isForeign;
    }

    /**
     * 获取本地保存的原始URL
     *
     * @return
     */
    public String[] getUrls() {
        init();
        return mURLS;
    }

    /**
     * 登录接口url
     *
     * @return
     */
    public String[] getLoginVerifyUrls() {
        init();
        return spliceUrls(mURLS, STRING_HTTPS, CLIENT_VERIFY);
    }

    /**
     * 获取OrderId接口url
     *
     * @return
     */
    public String[] getOrderIDUrls() {
        init();
        return spliceUrls(mURLS, STRING_HTTPS, GET_ORDER_ID);
    }

    /**
     * 获取Other接口url
     *
     * @return
     */
    public String[] getOtherUrls() {
        init();
        return spliceUrls(mURLS, STRING_HTTPS, OTHER);
    }

    /**
     * 获取Order接口url
     *
     * @return
     */
    public String[] getOrderUrls() {
        init();
        return spliceUrls(mURLS, STRING_HTTPS, ORDER);
    }

    /**
     * 获取url进行拼接（使用https前缀）
     *
     * @return
     */
    public String[] getHttpUrls() {
        init();
        // Passes a null suffix, which spliceUrls turns into "", so each entry is just the https
        // prefix plus the host.
        return spliceUrls(mURLS, STRING_HTTPS, null);
    }

    /**
     * 获取https url进行拼接
     *
     * @return
     */
    public String[] getHttpsUrls() {
        init();
        return spliceUrls(mURLS, STRING_HTTPS, null);
    }

    /**
     * 获取最后使用的链接
     *
     * @return
     */
    public String getlastUrl() {
        // Does not call init; it only reflects what setLastUrl stored.
        return mURL;
    }

    /**
     * 设置最后使用的链接
     */
    public void setLastUrl(String url) {
        if (url != null && url.contains(GET_ORDER_ID)) {
            int last = url.indexOf(GET_ORDER_ID);
            if (last > -1) {
                mURL = url.substring(0, last);
            }
        }
    }

    /**
     * 获取other地址<br>
     * 示例:http://url
     *
     * @return
     */
    public String getOtherUrl() {
        if (TextUtils.isEmpty(mURL)) {
            return null;
        }
        return mURL + OTHER;
    }

    /**
     * 获取order地址<br>
     * 示例:http://url
     *
     * @return
     */
    public String getOrderUrl() {
        if (TextUtils.isEmpty(mURL)) {
            return null;
        }
        return mURL + ORDER;
    }

    /**
     * 获取通知地址<br>
     * 示例:http://url/
     *
     * @return
     */
    public String getNotifyUrl() {
        if (TextUtils.isEmpty(mURL)) {
            return null;
        }
        // NOTIFY ends in "/", so callers append their path straight after it.
        return mURL + NOTIFY;
    }

    /**
     * 获取url地址<br>
     * 示例:http://url
     *
     * @return
     */
    public String getFirstUrl() {
        // Does not call init, so it returns null until some getter that initialises has run.
        if (mURLS != null && mURLS.length > 0) {
            return mURLS[0];
        }
        return null;
    }

    /**
     * 拼接Urls
     *
     * @param oldUrls 原始URL
     * @param prefix  前缀
     * @param suffix  后缀
     * @return
     */
    private String[] spliceUrls(String[] oldUrls, String prefix, String suffix) {
        // Null prefix or suffix is treated as "", but oldUrls must not be null; the result has the
        // same length and order as the input.
        if (prefix == null) {
            prefix = "";
        }
        if (suffix == null) {
            suffix = "";
        }
        String[] newUrls = new String[oldUrls.length];
        for (int i = 0; i < newUrls.length; i++) {
            newUrls[i] = prefix + oldUrls[i] + suffix;
        }
        return newUrls;
    }

    /**
     * 解码
     *
     * @param oldUrls
     * @return
     */
    private String[] decodeUrls(String[] oldUrls) {
        // Decodes each entry through EncryptUtils.deBase64fromString into a new array of the same
        // length; a null array gives null.
        if (oldUrls == null) {
            return null;
        }
        String[] newUrls = new String[oldUrls.length];
        for (int i = 0; i < newUrls.length; i++) {
            newUrls[i] = EncryptUtils.deBase64fromString(oldUrls[i]);
        }
        return newUrls;
    }

    /**
     * 获取M站的使用协议url
     *
     * @return
     */
    public String[] getUserAgreementUrls() {
        init();
        return spliceUrls(mURLS, STRING_HTTPS, USER_AGREEMENT);
    }

    /**
     * 持有者
     *
     *
     */
    private static class InstanceImpl {

        /**
         * Created when the holder class is first loaded, on the first getInstance call.
         */
        private static final BCoreUrls mInstance = new BCoreUrls();
    }

}
