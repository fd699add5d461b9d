/*
 * Keeps a repeating anti-addiction task running while the player's age reads under 18, reporting
 * play time and status through DomainComImpl. A single PropertyChange holds the age, game id and
 * device id. Setting the age fires an event that init's listener turns into a polling call, which
 * schedules one shared PollTask with PollingManager under a fixed name. init also stops the task
 * when the app goes to the background and restores it on return. Each run removes the task once
 * the age reads 18 or more or the server reports the player under limits.
 */
package com.elvano.su.platform.utils;

import android.app.Activity;

import com.mellerel.bcore.platform.PlatformCallback;
import com.mellerel.bcore.platform.internal.PlatformData;
import com.elvano.bcore.base.BCoreLog;
import com.elvano.bcore.utils.DeviceUtil;
import com.elvano.su.platform.utils.callback.OnGetFcmInfoCallback;
import com.elvano.su.platform.utils.poll.PollingManager;
import com.elvano.su.platform.utils.poll.PollingRunnable;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import org.json.JSONObject;

public class StatisticsTimeHelper {

    private static final String TASK_NAME = "StatisticsTime";
    private static final long TASK_INTERVAL = 60;
    private static final long TASK_TRIGGER = 1;
    private static final int TASK_MAX_COUNT = 0;
    private static final String VERSION = "1000";

    private static StatisticsTimeHelper instance;

    private PollTask pollTask;
    private PropertyChange propertyChange = new PropertyChange();

    public static StatisticsTimeHelper getInstance() {
        if (instance == null) {
            instance = new StatisticsTimeHelper();
        }
        return instance;
    }

    /**
     * Each call registers another age listener on the same PropertyChangeSupport, so repeated
     * calls make every age change call polling once per registration.
     */
    public void init(Activity activity) {
        ForegroundCallbacks.init(activity.getApplication()).addListener(new ForegroundCallbacks.Listener() {
            @Override
            public void onBecameForeground() {
                BCoreLog.i("进入前台");
                // Foreground and background transitions act on the task by its shared name,
                // pausing it while the app is hidden and resuming it on return.
                PollingManager.getInstance().restoreTask(TASK_NAME);
            }

            @Override
            public void onBecameBackground() {
                BCoreLog.i("进入后台");
                PollingManager.getInstance().stopTask(TASK_NAME);
            }
        });
        propertyChange.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Only age changes start polling; the isEnterGame event fired by enterGame has no
                // effect here.
                if (evt.getPropertyName().equals("age")) {
                    polling();
                }
            }
        });
    }

    public void enterGame() {
        propertyChange.setEnterGame(true);
    }

    public void setAge(String age) {
        propertyChange.setAge(age);
    }

    /**
     * This must run before the first setAge that starts polling, because PollTask copies the game
     * id and device id once, when it is created, and later calls do not update it.
     */
    public void start(Activity context, String gameId) {
        String deviceId = DeviceUtil.getDeviceId(context);

        propertyChange.setDeviceId(deviceId);
        propertyChange.setGameId(gameId);
    }

    private void polling() {
        // A game id of "0" turns tracking off; an unset id reads as "" and does not.
        if (propertyChange.getGameId().equals("0")) {
            return;
        }
        // A non-numeric age parses to -1 and the default is -2, so both count as under 18: "abc"
        // starts polling, while "18" does not.
        if (propertyChange.getAge() < 18) {
            // One PollTask is reused across calls, so its one-shot warning flag carries over until
            // restore clears it.
            if (pollTask == null) {
                pollTask = new PollTask(propertyChange.getGameId(), propertyChange.getDeviceId());
            }
            PollingManager.getInstance().addTask(TASK_NAME, TASK_TRIGGER, TASK_INTERVAL, TASK_MAX_COUNT, pollTask);
        }
    }

    /**
     * The fields are reset directly, so no property event fires and polling is not restarted; the
     * next setAge is compared against "-2", and the short-time warning can be reported again.
     */
    public void restore() {
        if (pollTask != null) {
            pollTask.restore();
        }
        if (propertyChange != null) {
            propertyChange.isEnterGame = false;
            propertyChange.age = "-2";
        }
    }

    public class PropertyChange {

        private boolean isEnterGame = false;
        private String age = "-2";
        private String gameId;
        private String deviceId;
        private PropertyChangeSupport changes = new PropertyChangeSupport(this);

        public void setEnterGame(boolean enterGame) {
            boolean old = isEnterGame;
            isEnterGame = enterGame;
            changes.firePropertyChange("isEnterGame", old, enterGame);
        }

        public void setAge(String age) {
            String old = this.age;
            this.age = age;
            // PropertyChangeSupport skips the event when the old and new values are equal and
            // non-null, so setting the same age twice calls polling only once.
            changes.firePropertyChange("age", old, age);
            this.age = age;
        }

        public boolean isEnterGame() {
            return isEnterGame;
        }

        public String getGameId() {
            return gameId == null ? "" : gameId;
        }

        public void setGameId(String gameId) {
            this.gameId = gameId;
        }

        public String getDeviceId() {
            return deviceId == null ? "" : deviceId;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public int getAge() {
            try {
                return Integer.valueOf(age);
            } catch (Throwable e) {
                return -1;
            }
        }

        public void addPropertyChangeListener(PropertyChangeListener listener) {
            changes.addPropertyChangeListener(listener);
        }

        public void removePropertyChangeListener(PropertyChangeListener listener) {
            changes.removePropertyChangeListener(listener);
        }
    }

    private class PollTask extends PollingRunnable {

        private String gameId;
        private String deviceId;
        private boolean isWarning = false;

        public PollTask(String gameId, String deviceId) {
            this.gameId = gameId;
            this.deviceId = deviceId;
        }

        public void restore() {
            isWarning = false;
        }

        @Override
        public void execute() {
            // The age is checked again on every run because it can change after scheduling; an age
            // of 18 or more removes the task until a later age change adds it again.
            if (propertyChange.getAge() >= 18) {
                PollingManager.getInstance().removeTask(TASK_NAME);
                return;
            }
            String userId = PlatformData.getInstance().getGameData().getOsdkUserId();
            //用户ID为空时不上报
            if (userId == null || userId.isEmpty()) {
                // The task stays scheduled, so reporting starts on a later run once a user id
                // exists.
                return;
            }
            // Each run reports time and then asks for the anti-addiction status for the same game,
            // user and device.
            DomainComImpl.statisticsTime(gameId, userId, deviceId);
            DomainComImpl.getFcmInfo(gameId, userId, deviceId, new OnGetFcmInfoCallback() {
                @Override
                public void onCallback(int isFcm, int fcmStatus, int isWarning) {
                    try {
                        JSONObject result = new JSONObject();
                        result.put("is_fcm", isFcm);
                        result.put("fcm_status", fcmStatus);
                        result.put("is_warning", isWarning);
                        // isFcm 1 is reported as the player entering anti-addiction and stops
                        // polling; otherwise a warning of under 15 minutes left is reported at
                        // most once until restore.
                        if (isFcm == 1) {
                            PlatformCallback.getInstance().extraResult("fcmStatistics", 1, "玩家已进入防沉迷状态", result);
                            PollingManager.getInstance().removeTask(TASK_NAME);
                        } else if (isFcm == 0 && isWarning == 1 && !PollTask.this.isWarning) {
                            PlatformCallback.getInstance().extraResult("fcmStatistics", 1, "可游戏时长已经低于15分钟", result);
                            PollTask.this.isWarning = true;
                        }
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                        // A failure while building the result JSON is reported with code -10504
                        // and no result object.
                        PlatformCallback.getInstance().extraResult("fcmStatistics", -10504, "数据合成失败");
                    }
                }
            });
        }

        @Override
        public void maxCountOver() {
        }
    }
}
