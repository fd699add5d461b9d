/*
 * Entity mapped to the gs_role table through the pushUtils annotations, with one row per role. The
 * annotated column names, not the field names, are what the table stores. The five-id constructor
 * sets only the identity fields, and name, level, vip, times, extend, server info and the three
 * flags keep Java defaults until set. The identity fields have getters but no setters, so a caller
 * cannot change them after construction.
 */
package com.elvano.gserver.entity;

import com.elvano.pushUtils.db.annotation.Column;
import com.elvano.pushUtils.db.annotation.Id;
import com.elvano.pushUtils.db.annotation.Table;

/**
 * A game role of one user, kept by GSDBUtil. Game, user, server, role and op ids together identify
 * the role; the flags tell whether the server confirmed it (legal), whether it was created here and
 * not yet reported (created), and whether it was reported in mixed mode (up).
 */
@Table(name = "gs_role")
public class GSDBRole {

    /**
     * Integer primary key column; both constructors leave it 0.
     */
    @Id
    private int id;
    @Column(column = "g_id")
    private String gameId;
    @Column(column = "u_id")
    private String userId;
    @Column(column = "s_id")
    private String serverId;
    @Column(column = "r_id")
    private String roleId;
    @Column(column = "o_id")
    private String opId;
    @Column(column = "r_name")
    private String roleName;
    @Column(column = "r_level")
    private int roleLevel;
    @Column(column = "r_vip")
    private int roleVip;
    /**
     * Both times default to 0 until setModifyTime or setLoginTime runs.
     */
    @Column(column = "m_t")
    private long modifyTime;
    @Column(column = "l_t")
    private long loginTime;
    @Column(column = "extend")
    private String extend;
    @Column(column = "server_info")
    private String serverInfo;
    /**
     * The three flags default to false until their setters run.
     */
    @Column(column = "is_legal")
    private boolean legal;
    @Column(column = "created")
    private boolean created;
    @Column(column = "up")
    private boolean updated;

    public GSDBRole() {
    }

    /**
     * Parameter order is game, op, user, server, role, which differs from the field order; since
     * all five are Strings, swapping opId and userId still compiles.
     */
    public GSDBRole(String gameId, String opId, String userId, String serverId, String roleId) {
        this.gameId = gameId;
        this.opId = opId;
        this.userId = userId;
        this.serverId = serverId;
        this.roleId = roleId;
    }

    public String getGameId() {
        return gameId;
    }

    public String getUserId() {
        return userId;
    }

    public String getServerId() {
        return serverId;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getOpId() {
        return opId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public int getRoleVip() {
        return roleVip;
    }

    public void setRoleVip(int roleVip) {
        this.roleVip = roleVip;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public long getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(long loginTime) {
        this.loginTime = loginTime;
    }

    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    public void setServerInfo(String serverInfo) {
        this.serverInfo = serverInfo;
    }

    public boolean isLegal() {
        return legal;
    }

    public void setLegal(boolean legal) {
        this.legal = legal;
    }

    public boolean isCreated() {
        return created;
    }

    public void setCreated(boolean created) {
        this.created = created;
    }

    /**
     * updated is stored in the up column and, like serverInfo, has a setter but no getter here.
     */
    public void setUpdated(boolean updated) {
        this.updated = updated;
    }
}
