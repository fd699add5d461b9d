/*
 * Stores local notifications in the "yz_push" database and runs save, query, delete and delete-all
 * requests one after another on a single background thread. Public callers only post messages, and
 * results go back to the game through LocalPushManagerImpl.backGame. Each handled message looks
 * rows up by game_id and keeps alarms in step: a save starts an alarm, a delete cancels one, and
 * delete-all cancels every stored alarm before clearing the table. getAllEntities is the one read
 * that runs on the caller's own thread. When the database version changes, push_info gains any
 * columns from NotifyEntity.getColumn that it lacks.
 */
package com.elvano.push.localpush;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.elvano.pushUtils.db.DbUtils;
import com.elvano.pushUtils.db.sqlite.Selector;
import com.elvano.pushUtils.db.sqlite.WhereBuilder;
import com.elvano.pushUtils.exception.DbException;
import com.elvano.pushUtils.utils.LogUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DBManager {

    private static DBManager instance;
    /**
     * Raising this makes the upgrade listener run for existing databases whose stored version
     * differs, which is the only route into updateTable.
     */
    private static final int DB_VERSION = 3;
    private DbUtils utils;
    private Handler mHandler;
    /**
     * Values for msg.what. SAVE carries the entity in obj, DELETE and QUERY carry the game id in
     * arg1, and DELETE_ALL carries nothing.
     */
    private static final int SAVE = 1, DELETE = 2, DELETE_ALL = 3, QUERY = 4;

    private DBManager(final Context context) {
        utils = DbUtils.create(context, "yz_push", DB_VERSION, new DbUtils.DbUpgradeListener() {
            @Override
            public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
                if (oldVersion != newVersion) {
                    LogUtils.i("update db now!");
                    updateTable(db, NotifyEntity.class);
                }

            }
        });
        // One looper thread handles messages strictly in posting order, so each find-then-write
        // sequence finishes before the next message starts. The handler keeps the thread alive for
        // as long as the singleton exists.
        HandlerThread handlerThread = new HandlerThread("db_thread");
        handlerThread.start();
        mHandler = new Handler(handlerThread.getLooper(),
                new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        // stored stays null when no row matches, which is how the SAVE, DELETE and
                        // QUERY branches tell "absent" from "found".
                        NotifyEntity stored = null;
                        try {
                            LogUtils.d("handler,what:" + msg.what);
                            switch (msg.what) {
                                case SAVE:
                                    //保存动作
                                    NotifyEntity entity = (NotifyEntity) msg.obj;
                                    // A second save with an identifier already stored is refused
                                    // with code -2 and never overwrites the existing row.
                                    stored = utils.findFirst(Selector.from(NotifyEntity.class).where("game_id", "=", entity.getGameId()));
                                    if (stored == null) {
                                        LogUtils.d("saveEntity：" + entity.toString());
                                        // The row is written before the alarm is set. If this
                                        // throws DbException, the catch reports code 0 and no
                                        // alarm is started.
                                        utils.saveBindingId(entity);
                                        //回调通知游戏方
                                        LocalPushManagerImpl.getInstance().backGame("addLocalNotifcation", 1, "推送添加成功", entity.toJson());

                                        // startAlarm may post a DELETE right back to this queue. A
                                        // repeat-0 entity whose fireDate has already passed is
                                        // therefore reported as added and then removed.
                                        LocalAlarmManager.getInstance(context).startAlarm(entity);
                                    } else {
                                        LocalPushManagerImpl.getInstance().backGame("addLocalNotifcation", -2, "该标识符的本地推送已存在，请删除后，再添加！", entity.toJson());
                                    }
                                    break;
                                case DELETE:
                                    //删除动作
                                    stored = utils.findFirst(Selector.from(NotifyEntity.class).where("game_id", "=", msg.arg1));
                                    if (stored != null) {
                                        // The row is deleted first. The stored copy is still held,
                                        // so the cancel can rebuild the same PendingIntent from
                                        // its game id.
                                        utils.delete(NotifyEntity.class, WhereBuilder.b("game_id", "=", msg.arg1));
                                        //移除所有该定时
                                        LocalAlarmManager.getInstance(context).cancelAlarmByEntity(stored);
                                    }
                                    break;
                                case DELETE_ALL:
                                    // Rows are read before deleteAll because cancelling needs
                                    // every entity's game id. If the order were reversed, the
                                    // alarms would be left running.
                                    LocalAlarmManager.getInstance(context).deleteAllAlarm(utils.findAll(NotifyEntity.class));
                                    utils.deleteAll(NotifyEntity.class);
                                    break;
                                case QUERY:
                                    //查询动作
                                    stored = utils.findFirst(Selector.from(NotifyEntity.class).where("game_id", "=", msg.arg1));
                                    // The caller gets code 1 with the entity's JSON or code 0 with
                                    // null. A DbException also yields code 0, so a failed query
                                    // looks the same as an absent one.
                                    if (stored != null) {
                                        //回调通知游戏方
                                        LocalPushManagerImpl.getInstance().backGame("fetchLocalNotification", 1, "本地有该推送", stored.toJson());
                                    } else {
                                        //回调通知游戏方
                                        LocalPushManagerImpl.getInstance().backGame("fetchLocalNotification", 0, "本地无该推送", null);
                                    }
                                    break;
                                default:
                                    break;

                            }
                        } catch (DbException e) {
                            // Only SAVE and QUERY failures send a callback. DELETE and DELETE_ALL
                            // failures are only logged.
                            if (msg.what == SAVE) {
                                LogUtils.e("save db error:" + e.getMessage());
                                //回调通知游戏方
                                LocalPushManagerImpl.getInstance().backGame("addLocalNotifcation", 0, "保存失败", ((NotifyEntity) msg.obj).toJson());
                            } else if (msg.what == QUERY) {
                                LogUtils.e("query db error:" + e.getMessage());
                                //回调通知游戏方
                                LocalPushManagerImpl.getInstance().backGame("fetchLocalNotification", 0, "本地无该推送", null);
                            } else {
                                LogUtils.e("db failed:" + e.getMessage());
                                e.printStackTrace();
                            }
                        }


                        // Returning false lets the Handler's own handleMessage run as well, and a
                        // plain Handler does nothing there.
                        return false;
                    }
                });
    }


    /**
     * Every call takes the class lock. Only the first context is kept, and the handler callback
     * goes on using it for LocalAlarmManager; later arguments are ignored.
     */
    public static DBManager getInstance(Context context) {
        synchronized (DBManager.class) {
            if (instance == null) {
                instance = new DBManager(context);
            }
        }
        return instance;

    }


    public void setEntity(NotifyEntity entity) {
        LogUtils.d("setEntity");
        // The arguments are handler, what, arg1, arg2 and obj. The entity travels in obj, and the
        // zero args are unused by SAVE.
        Message message = Message.obtain(mHandler, SAVE, 0, 0, entity);
        mHandler.sendMessage(message);
    }

    public void getEntity(int gameId) {
        LogUtils.d("getEntity");
        Message message = Message.obtain(mHandler, QUERY, gameId, 0);
        mHandler.sendMessage(message);
    }

    public void deleteEntity(int gameId) {
        Message message = Message.obtain(mHandler, DELETE, gameId, 0);
        mHandler.sendMessage(message);
    }

    public void deleteAllEntity() {
        Message message = Message.obtain(mHandler, DELETE_ALL);
        mHandler.sendMessage(message);
    }

    /**
     * Runs on the caller's thread, outside the handler queue. It returns null on DbException,
     * which callers treat as having no data.
     */
    public List<NotifyEntity> getAllEntities() {
        try {
            return utils.findAll(NotifyEntity.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

        /*
     * 动态更新table
     */

    private void updateTable(DbUtils dbUtil, Class<?> clz) {
        try {
            // Only runs for a table that already exists; a table that is missing gets no columns
            // added here.
            if (dbUtil.tableIsExist(clz)) {
                // No rows are needed here, only the column names from the cursor. The table name
                // must match the table NotifyEntity maps to.
                String sql = "select * from push_info";
                Map<String, String> tableColumns = new HashMap<>();
                Cursor cursor = dbUtil.execQuery(sql);
                int length = cursor.getColumnCount();
                for (int i = 0; i < length; i++) {
                    LogUtils.i("find in table push_info column " + cursor.getColumnName(i));
                    tableColumns.put(cursor.getColumnName(i), cursor.getColumnName(i));
                }
                cursor.close();
                //获取版本更新所有字段
                Map<String, Integer> allField = NotifyEntity.getColumn();

                //遍历需要更新的字段
                for (String key : allField.keySet()) {
                    LogUtils.i("find in entity field " + key);
                    if (tableColumns.containsKey(key)) {
                    } else {
                        tableColumns.put(key, key);//加入到当前表中的所有字段集合中
                        LogUtils.i("need add field " + key);
                        //遍历版本更新的所有字段add到表中
                        if (NotifyEntity.TYPE_STRING == allField.get(key)) {//添加String类型的字段
                            dbUtil.execNonQuery("alter table push_info add " + key + " TEXT ");
                            LogUtils.i("exec sql:alter table push_info add " + key + " TEXT ");
                        } else if (NotifyEntity.TYPE_BOOLEAN == allField.get(key) || NotifyEntity.TYPE_LONG == allField.get(key) || NotifyEntity.TYPE_INT == allField.get(key)) {//添加int类型的字段
                            dbUtil.execNonQuery("alter table push_info add " + key + " INTEGER ");
                            LogUtils.i("exec sql:alter table push_info add " + key + " INTEGER ");
                        }

                    }
                }

            }
        } catch (DbException e) {
            // A failure partway through leaves the earlier ALTERs applied and skips the remaining
            // columns.
            e.printStackTrace();
        }
    }


}
