package com.prilevio.plat.bean;

/**
 * Holds the signed-in player's data for the platform screens: the token their requests carry and
 * the player's avatar and sex. Until a login sets it, the user is an empty one (no token, no icon).
 */
public class PlatDataManager {

    private static PlatDataManager instance;
    /**
     * Starts as an empty user rather than null, so token and icon can be read before login without
     * a null check.
     */
    private UserData userData = new UserData("", new UserInfo("", ""));

    /**
     * Synchronized, so callers on several threads get the same instance.
     */
    public static synchronized PlatDataManager getInstanse() {
        if (instance == null) {
            instance = new PlatDataManager();
        }
        return instance;
    }

    public UserData getUserData() {
        return userData;
    }

    /**
     * Replaced as a whole; UserData and UserInfo have only final fields, so a reader never sees a
     * token paired with another login's profile.
     */
    public void setUserData(UserData userData) {
        this.userData = userData;
    }

    /** The player's platform session. */
    public static class UserData {
        private final String token;
        private final UserInfo userInfo;

        public UserData(String token, UserInfo userInfo) {
            this.token = token;
            this.userInfo = userInfo;
        }

        public String getToken() {
            return token;
        }

        public UserInfo getUserInfo() {
            return userInfo;
        }
    }

    /** The player's profile: avatar URL ("" for none) and sex ("0" girl, else boy). */
    public static class UserInfo {
        private final String icon;
        private final String sex;

        public UserInfo(String icon, String sex) {
            this.icon = icon;
            this.sex = sex;
        }

        public String getIcon() {
            return icon;
        }

        public String getSex() {
            return sex;
        }
    }
}
