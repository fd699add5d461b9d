/*
 * Holds the current user's id and language for the whole process. FcmManager writes them and
 * HttpUtils reads them into report payloads. The instance is created on the first getInstance call
 * with an empty YZUser, so the getters work before any setter runs.
 */
package com.elvano.push.bcore.manager;

import com.elvano.push.bcore.config.YZUser;

public class YZUserManager {

    private static YZUserManager instance;

    private YZUser mUser;

    private YZUserManager() {
        mUser =  new YZUser();
    }

    public static YZUserManager getInstance() {
        if (instance == null) {
            instance = new YZUserManager();
        }

        return instance;
    }

    @Deprecated
    public void setUser(YZUser user) {
        mUser = user;
    }

    public String getUserId() {
        return mUser.getOsdkUserId();
    }

    public void setUserId(String userId) {
        mUser.setOsdkUserId(userId);
    }

    public String getLang() {
        return mUser.getLang();
    }

    public void setLang(String lang) {
        mUser.setLang(lang);
    }
}
