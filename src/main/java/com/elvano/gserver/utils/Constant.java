/*
 * Holds shared key names for role and server data, the database and table-prefix names, and the
 * role and server service addresses. initBaseUrl picks a pair of base addresses from a type code
 * and stores them in static fields. The getUrl getters append a fixed path to those bases each
 * time they are called, so initBaseUrl must run before any getter, and calling it again switches
 * every later getter to the new bases.
 */
package com.elvano.gserver.utils;

public class Constant {

	public static final String DEVICE_ID = "deviceId";
	public static final String PACKAGE_ID = "packageId";
	public static final String APP_ID = "appId";

	public static final String GAME_ID = "gameId";
	public static final String USER_ID = "userId";
	public static final String SERVER_ID = "serverId";
	public static final String SERVER_IDS = "serverIds";
	public static final String ROLE_ID = "roleId";
	public static final String ROLE_NAME = "roleName";
	public static final String GTADE = "grade";
	public static final String VIP_GRADE = "vipGrade";
	public static final String LOGIN_TIME = "loginTime";
	public static final String OP_ID = "opId";
	public static final String OPGAME_ID = "opgameId";

	public static final String PAGE_NO = "pageNo";
	public static final String PAGE_SIZE = "pageSize";
	public static final String DATA = "data";
	public static final String COLUMNS = "columns";
	public static final String IS_MIX = "isMix";
	public static final String MODIFY_TIME = "modifyTime";
	public static final String CREATE_TIME = "createTime";
	public static final String EXTEND = "extend";

	public static final String DB_NAME = "gsdkv2_d";
	public static final String PRE_NAME = "gsdkv2_t";

	/**
	 * Type codes read by initBaseUrl and getAppIdUrl; any value other than "0", "2" or "3",
	 * including "1" and null, takes the final else branch of initBaseUrl.
	 */
	private static final String URL_TYPE_DEBUG = "0";
	private static final String URL_TYPE_CHINA = "1";
	private static final String URL_TYPE_FOREIGN = "2";
	private static final String URL_TYPE_FOREIGN_TW = "3";

	/**
	 * Set only by initBaseUrl and null until it runs; the getters read these fields on every call
	 * instead of keeping a copy.
	 */
	private static String URL_TYPE;
	private static String BASE_ROLE_URL;
	private static String BASE_SERVER_URL;

	/**
	 * Example: initBaseUrl("3") stores the same two bases as "2", while "1" and any unknown code
	 * both get the default pair from the else branch.
	 */
	public static void initBaseUrl(String urlType) {
		URL_TYPE = urlType;
		if (URL_TYPE_DEBUG.equals(urlType)) {
			BASE_ROLE_URL = "http://role-test.publisher.example/gameRole";
			BASE_SERVER_URL = "http://server-test.publisher.example/server";
		} else if (URL_TYPE_FOREIGN.equals(urlType)) {
			BASE_ROLE_URL = "https://role.overseas.example/gameRole";
			BASE_SERVER_URL = "https://server.overseas.example/server";
		} else if (URL_TYPE_FOREIGN_TW.equals(urlType)) {
			BASE_ROLE_URL = "https://role.overseas.example/gameRole";
			BASE_SERVER_URL = "https://server.overseas.example/server";
		} else {
			BASE_ROLE_URL = "https://role.publisher.example/gameRole";
			BASE_SERVER_URL = "https://server.publisher.example/server";
		}
	}

	/**
	 * Reads the URL_TYPE that initBaseUrl stored; only type "2" returns the second suffix, so "0",
	 * "1", "3" and an unset type all return the first one.
	 */
	public static String getAppIdUrl() {
		if (URL_TYPE_CHINA.equals(URL_TYPE)) {
			return ".publisher.example";
		} else if (URL_TYPE_FOREIGN.equals(URL_TYPE)) {
			return ".overseas.example";
		}
		return ".publisher.example";
	}

	/**
	 * Role endpoints, each built at call time from the role base that initBaseUrl last set.
	 */
	public static String getUrlQueryRoles() {
		return BASE_ROLE_URL + "/queryGameRoleList";
	}

	public static String getUrlUpdateRoles() {
		return BASE_ROLE_URL + "/batchUpdateGameRoles";
	}

	public static String getUrlDeleteRole() {
		return BASE_ROLE_URL + "/deleteGameRole";
	}

	/**
	 * Same base as getUrlDeleteRole, with a v2 segment before the path.
	 */
	public static String getUrlDeleteRoleNew() {
		return BASE_ROLE_URL + "/v2/deleteGameRole";
	}

	public static String getUrlUpdateTime() {
		return BASE_ROLE_URL + "/updateLoginTime";
	}

	/**
	 * Server endpoints, built the same way from BASE_SERVER_URL.
	 */
	public static String getUrlQueryServers() {
		return BASE_SERVER_URL + "/queryServerList";
	}

	public static String getUrlQueryRecoServers() {
		return BASE_SERVER_URL + "/queryRecoServerList";
	}

	public static String getUrlQueryPointServers() {
		return BASE_SERVER_URL + "/queryAppointServer";
	}

	/** 查询角色信息 */
	public static final String URL_QUERY_ROLES = BASE_ROLE_URL + "/queryGameRoleList";
	/** 更新角色信息 */
	public static final String URL_UPDATE_ROLES = BASE_ROLE_URL + "/batchUpdateGameRoles";
	/** 删除角色信息 */
	public static final String URL_DELETE_ROLE = BASE_ROLE_URL + "/deleteGameRole";
	/** 更新登录时间 */
	public static final String URL_UPDATE_TIME = BASE_ROLE_URL + "/updateLoginTime";

	/** 查询区服信息 */
	public static final String URL_QUERY_SERVERS = BASE_SERVER_URL + "/queryServerList";
	/** 查询推荐区服 */
	public static final String URL_QUERY_RECO_SERVERS = BASE_SERVER_URL + "/queryRecoServerList";
	/** 查询指定区服 */
	public static final String URL_QUERY_POINT_SERVERS = BASE_SERVER_URL + "/queryAppointServer";

}
