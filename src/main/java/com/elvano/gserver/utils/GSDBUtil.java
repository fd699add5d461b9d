/*
 * Stores game roles and cached server query results in a local database through DbUtils, behind
 * one shared instance that getInstance creates and opens with the application context. A role is
 * keyed by five columns, the game, user, server, role and op ids, and each single-role method
 * returns quietly when any of them is empty, then looks the row up with an AND of all five. Rows
 * carry legal, updated and created flags: saveOrUpdate and updateLegal set legal, saveUpdated sets
 * updated and clears created, and clearRoles deletes stored rows missing from a fresh list unless
 * they are still marked created. Database errors are printed and swallowed, so callers get null or
 * no change instead of an exception.
 */
package com.elvano.gserver.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.elvano.gserver.entity.GSDBRole;
import com.elvano.gserver.entity.GSDBServerResult;
import com.elvano.pushUtils.db.DbUtils;
import com.elvano.pushUtils.db.sqlite.Selector;
import com.elvano.pushUtils.db.sqlite.WhereBuilder;
import com.elvano.pushUtils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GSDBUtil {

	/**
	 * Opened lazily in getInstance; the other methods use it without a null check, so getInstance
	 * must have run first.
	 */
	private DbUtils mDbUtils = null;
	private static GSDBUtil instance = null;

	private GSDBUtil() {
	}

	/**
	 * Synchronized so concurrent first calls share one instance; a later call with another context
	 * reuses the handle already opened, and the application context ties that handle to the
	 * application rather than to the caller.
	 */
	public static synchronized GSDBUtil getInstance(Context context) {
		if (instance == null) {
			instance = new GSDBUtil();
		}
		if (instance.mDbUtils == null) {
			instance.mDbUtils = DbUtils.create(context.getApplicationContext(), Constant.DB_NAME);
		}
		return instance;
	}

	/**
	 * Saves each role with isLegal false; a null or empty list does nothing. Through the merge
	 * below, false never clears a legal flag already stored.
	 */
	public void saveOrUpdate(List<GSDBRole> roles) {

		if (roles != null && roles.size() > 0) {
			for (int i = 0; i < roles.size(); i++) {
				GSDBRole role = roles.get(i);
				saveOrUpdate(role, false);
			}
		}

	}

	/**
	 * Inserts a new row with the given legal flag, or merges into the stored row: legal only moves
	 * from false to isLegal, level and vip only rise, times only move later, and a non-empty
	 * extend always overwrites.
	 */
	public void saveOrUpdate(GSDBRole role, boolean isLegal) {
		if (TextUtils.isEmpty(role.getGameId())) {
			return;
		}
		if (TextUtils.isEmpty(role.getUserId())) {
			return;
		}
		if (TextUtils.isEmpty(role.getServerId())) {
			return;
		}
		if (TextUtils.isEmpty(role.getRoleId())) {
			return;
		}
		if (TextUtils.isEmpty(role.getOpId())) {
			return;
		}

		WhereBuilder b = WhereBuilder.b();
		b.and("g_id", "=", role.getGameId());
		b.and("u_id", "=", role.getUserId());
		b.and("s_id", "=", role.getServerId());
		b.and("r_id", "=", role.getRoleId());
		b.and("o_id", "=", role.getOpId());
		// 使用复合主键查询数据库
		GSDBRole oldRole = null;
		try {
			oldRole = mDbUtils.findFirst(Selector.from(GSDBRole.class).where(b));
		} catch (DbException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 没查到保存信息
		if (oldRole == null) {
			try {
				role.setLegal(isLegal);
				mDbUtils.saveOrUpdate(role);
			} catch (DbException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}

		// 更新数据库信息
		if (!oldRole.isLegal()) {
			oldRole.setLegal(isLegal);
		}
		// Example: stored level 10 and vip 2, incoming level 12 and vip 1, gives level 12 and vip
		// 2.
		if (role.getRoleLevel() > oldRole.getRoleLevel()) {
			oldRole.setRoleLevel(role.getRoleLevel());
		}
		if (role.getRoleVip() > oldRole.getRoleVip()) {
			oldRole.setRoleVip(role.getRoleVip());
		}
		// Runs after the raises above, so oldRole now holds the larger values; the name is taken
		// only when the incoming role matches or exceeds both. With stored 10/2 and incoming 12/1
		// the merged values are 12/2, and since 1 is less than 2 the old name is kept.
		if (!TextUtils.isEmpty(role.getRoleName()) && role.getRoleLevel() >= oldRole.getRoleLevel()
				&& role.getRoleVip() >= oldRole.getRoleVip()) {
			oldRole.setRoleName(role.getRoleName());
		}

		if (!TextUtils.isEmpty(role.getRoleName())
				&& (role.getRoleLevel() > oldRole.getRoleLevel() || role.getRoleVip() > oldRole.getRoleVip())) {
			oldRole.setRoleName(role.getRoleName());
		}
		// Only a strictly later modify time replaces the stored one; login time below follows the
		// same rule.
		if (role.getModifyTime() - oldRole.getModifyTime() > 0) {
			oldRole.setModifyTime(role.getModifyTime());
		}
		if (role.getLoginTime() - oldRole.getLoginTime() > 0) {
			oldRole.setLoginTime(role.getLoginTime());
		}
		if (!TextUtils.isEmpty(role.getExtend())) {
			oldRole.setExtend(role.getExtend());
		}
		try {
			mDbUtils.saveOrUpdate(oldRole);
		} catch (DbException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Finds the stored row on the five-part key and deletes that object rather than the caller's;
	 * a role missing any key part, or not stored, is ignored.
	 */
	public void deleteRole(GSDBRole role) {
		if (TextUtils.isEmpty(role.getGameId())) {
			return;
		}
		if (TextUtils.isEmpty(role.getUserId())) {
			return;
		}
		if (TextUtils.isEmpty(role.getServerId())) {
			return;
		}
		if (TextUtils.isEmpty(role.getRoleId())) {
			return;
		}
		if (TextUtils.isEmpty(role.getOpId())) {
			return;
		}

		WhereBuilder b = WhereBuilder.b();
		b.and("g_id", "=", role.getGameId());
		b.and("u_id", "=", role.getUserId());
		b.and("s_id", "=", role.getServerId());
		b.and("r_id", "=", role.getRoleId());
		b.and("o_id", "=", role.getOpId());

		// 使用复合主键查询数据库
		GSDBRole oldRole = null;
		try {
			oldRole = mDbUtils.findFirst(Selector.from(GSDBRole.class).where(b));
		} catch (DbException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 没查到则直接返回
		if (oldRole == null) {
			return;
		}
		try {
			mDbUtils.delete(oldRole);
		} catch (DbException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes stored roles for this game and user, and op unless isMixed, that are absent from
	 * newRoles, matching on all five ids through sameRole. Rows flagged created are kept even when
	 * absent. A null newRoles counts as empty, so every stored non-created role is removed.
	 * Example: stored A, B and C with C created, new list [A], deletes only B.
	 */
	public void clearRoles(String gameId, String opId, String userId, boolean isMixed, List<GSDBRole> newRoles) {

		List<GSDBRole> oldRoles = queryAllData(gameId, opId, userId, isMixed);
		if (oldRoles != null && oldRoles.size() > 0) {
			if (newRoles == null) {
				newRoles = new ArrayList<GSDBRole>();
			}
			for (int i = 0, oldSize = oldRoles.size(), newSize = newRoles.size(); i < oldSize; i++) {
				GSDBRole oldRole = oldRoles.get(i);
				boolean ifSame = false;
				for (int j = 0; j < newSize; j++) {
					GSDBRole newRole = newRoles.get(j);
					if (sameRole(oldRole, newRole)) {
						ifSame = true;
						break;
					}
				}
				if (!ifSame) {
					if (!oldRole.isCreated()) {
						Log.e("result", "delete:" + oldRole.getServerId() + "," + oldRole.getRoleId());
						deleteRole(oldRole);
					}
				}
			}
		}

	}

	/**
	 * Compares all five key ids with equals, called on the stored role's values; any single
	 * difference means a different role.
	 */
	private boolean sameRole(GSDBRole oldRole, GSDBRole newRole) {
		if (!oldRole.getGameId().equals(newRole.getGameId())) {
			return false;
		}
		if (!oldRole.getOpId().equals(newRole.getOpId())) {
			return false;
		}
		if (!oldRole.getUserId().equals(newRole.getUserId())) {
			return false;
		}
		if (!oldRole.getServerId().equals(newRole.getServerId())) {
			return false;
		}
		if (!oldRole.getRoleId().equals(newRole.getRoleId())) {
			return false;
		}
		return true;
	}

	/**
	 * Reads server_id from the serverInfo JSON, then marks every stored role of that game, user,
	 * op and server legal, stores serverInfo on it and saves them together with saveOrUpdateAll.
	 * Returns the updated rows, or null when any id is empty, the JSON cannot be parsed or has no
	 * server_id, no row matches, or the database fails.
	 */
	public List<GSDBRole> updateLegal(String gameId, String opId, String userId, String serverInfo) {
		String serverId = "";
		try {
			JSONObject jsonObject = new JSONObject(serverInfo);
			serverId = jsonObject.getString("server_id");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (TextUtils.isEmpty(gameId)) {
			return null;
		}
		if (TextUtils.isEmpty(opId)) {
			return null;
		}
		if (TextUtils.isEmpty(userId)) {
			return null;
		}
		if (TextUtils.isEmpty(serverId)) {
			return null;
		}
		WhereBuilder b = WhereBuilder.b();
		b.and("g_id", "=", gameId);
		b.and("u_id", "=", userId);
		b.and("s_id", "=", serverId);
		b.and("o_id", "=", opId);
		try {
			List<GSDBRole> list = mDbUtils.findAll(Selector.from(GSDBRole.class).where(b));
			if (list != null && !list.isEmpty()) {
				for (GSDBRole role : list) {
					role.setLegal(true);
					role.setServerInfo(serverInfo);
				}
				mDbUtils.saveOrUpdateAll(list);
				return list;
			}
		} catch (DbException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * Overwrites the stored login time unconditionally, unlike the merge in saveOrUpdate that only
	 * lets it move later; no row is created when none matches.
	 */
	public void saveLoginTime(String gameId, String opId, String userId, String serverId, String roleId, long loginTime) {

		if (TextUtils.isEmpty(gameId)) {
			return;
		}
		if (TextUtils.isEmpty(opId)) {
			return;
		}
		if (TextUtils.isEmpty(userId)) {
			return;
		}
		if (TextUtils.isEmpty(serverId)) {
			return;
		}
		if (TextUtils.isEmpty(roleId)) {
			return;
		}
		WhereBuilder b = WhereBuilder.b();
		b.and("g_id", "=", gameId);
		b.and("u_id", "=", userId);
		b.and("s_id", "=", serverId);
		b.and("r_id", "=", roleId);
		b.and("o_id", "=", opId);
		try {
			GSDBRole role = mDbUtils.findFirst(Selector.from(GSDBRole.class).where(b));
			if (role != null) {
				role.setLoginTime(loginTime);
				mDbUtils.saveOrUpdate(role);
			}
		} catch (DbException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Applies saveUpdated to each role; a null or empty list does nothing.
	 */
	public void saveUpdated(List<GSDBRole> newRoles, boolean isMixed) {
		if (newRoles != null && newRoles.size() > 0) {
			for (int i = 0, j = newRoles.size(); i < j; i++) {
				GSDBRole newRole = newRoles.get(i);
				saveUpdated(newRole, isMixed);
			}
		}
	}

	/**
	 * Sets an existing row's updated flag to isMixed and clears its created flag, which lets
	 * clearRoles delete the row later; a role that is not stored is skipped.
	 */
	public void saveUpdated(GSDBRole newRole, boolean isMixed) {
		if (TextUtils.isEmpty(newRole.getGameId())) {
			return;
		}
		if (TextUtils.isEmpty(newRole.getUserId())) {
			return;
		}
		if (TextUtils.isEmpty(newRole.getServerId())) {
			return;
		}
		if (TextUtils.isEmpty(newRole.getRoleId())) {
			return;
		}
		if (TextUtils.isEmpty(newRole.getOpId())) {
			return;
		}
		WhereBuilder b = WhereBuilder.b();
		b.and("g_id", "=", newRole.getGameId());
		b.and("u_id", "=", newRole.getUserId());
		b.and("s_id", "=", newRole.getServerId());
		b.and("r_id", "=", newRole.getRoleId());
		b.and("o_id", "=", newRole.getOpId());
		try {
			GSDBRole role = mDbUtils.findFirst(Selector.from(GSDBRole.class).where(b));
			if (role != null) {
				role.setUpdated(isMixed);
				role.setCreated(false);
				mDbUtils.saveOrUpdate(role);
			}
		} catch (DbException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * With isMixed the op id is left out of the filter, so roles from every op for this game and
	 * user are returned, ordered on the l_t column; null on database error.
	 */
	public List<GSDBRole> queryAllData(String gameId, String opid, String userId, boolean isMixed) {
		try {
			WhereBuilder b = WhereBuilder.b();
			b.and("g_id", "=", gameId);
			b.and("u_id", "=", userId);
			if (!isMixed) {
				b.and("o_id", "=", opid);
			}
			return mDbUtils.findAll(Selector.from(GSDBRole.class).where(b).orderBy("l_t", true));
		} catch (DbException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Same filter and order as queryAllData, limited to rows whose is_legal column is true.
	 */
	public List<GSDBRole> queryLegalData(String gameId, String opid, String userId, boolean isMixed) {
		try {
			WhereBuilder b = WhereBuilder.b();
			b.and("g_id", "=", gameId);
			b.and("u_id", "=", userId);
			b.and("is_legal", "=", true);
			if (!isMixed) {
				b.and("o_id", "=", opid);
			}
			return mDbUtils.findAll(Selector.from(GSDBRole.class).where(b).orderBy("l_t", true));
		} catch (DbException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns rows of this game and op whose up column is false, with no user filter; null on
	 * error.
	 */
	public List<GSDBRole> queryUpdateData(String gameId, String opid) {
		try {
			WhereBuilder b = WhereBuilder.b();
			b.and("g_id", "=", gameId);
			b.and("o_id", "=", opid);
			b.and("up", "=", false);
			return mDbUtils.findAll(Selector.from(GSDBRole.class).where(b));
		} catch (DbException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Saves or replaces the cached server result; any error is printed and dropped.
	 */
	public void saveOrUpdateServerResult(GSDBServerResult result, Context context) {
		try {
			mDbUtils.saveOrUpdate(result);
		} catch (DbException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void deleteServerResult(GSDBServerResult result) {
		try {
			mDbUtils.delete(result);
		} catch (DbException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Looks up a cached server result by its query_md5 column; null when none matches or the query
	 * fails.
	 */
	public GSDBServerResult queryServerResult(String md5Str) {
		try {
			WhereBuilder b = WhereBuilder.b();
			b.and("query_md5", "=", md5Str);
			return mDbUtils.findFirst(Selector.from(GSDBServerResult.class).where(b));
		} catch (DbException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
