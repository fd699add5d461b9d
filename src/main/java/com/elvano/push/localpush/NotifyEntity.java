/*
 * A serializable record for one scheduled local notification, mapped to a table by field
 * annotations. The constructor takes a fire date in seconds and stores milliseconds, while toJson
 * converts back to seconds for the game callback. getColumn gives a column-name-to-type map keyed
 * by the TYPE_ constants.
 */
package com.elvano.push.localpush;

import com.elvano.pushUtils.db.annotation.Column;
import com.elvano.pushUtils.db.annotation.Id;
import com.elvano.pushUtils.db.annotation.Table;
import com.prinodor.gnms.fuction.utils.GsonUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

@Table(name = "push_info")
public class NotifyEntity implements Serializable {

	private static final long serialVersionUID = 1733168890184640668L;
	/**
	 * Type codes used as values in the map from getColumn.
	 */
	public static final int TYPE_INT = 0;
	public static final int TYPE_STRING = 1;
	public static final int TYPE_LONG = 2;
	public static final int TYPE_BOOLEAN = 3;
	@Id
	private int id;
	@Column(column = "game_id")
	private int gameId;
	private String title;
	private String content;
	@Column(column = "is_sound")
	private int isSound;
	@Column(column = "user_info")
	private String userInfo;
	@Column(column = "fire_date")
	private long fireDate;
	@Column(column = "is_repeat")
	private int repeat; // 0 不重复

	@Column(column = "show_type")
	private int showType;

	@Column(column = "sound_name")
	private String soundName;

	@Column(column = "icon_name")
	private String iconName;

	private int vibrate;
	
	public NotifyEntity() {
	}

	/**
	 * Null title, content and userInfo become empty strings, so entities built here never fail
	 * isEmpty.
	 */
	public NotifyEntity(int gameId, String title, String content, int isSound,
			String userInfo, long fireDate, int repeat) {
		super();
		this.gameId = gameId;
		this.title = title == null ? "" : title;
		this.content = content == null ? "" : content;
		this.isSound = isSound;
		this.userInfo = userInfo == null ? "" : userInfo;
		// Seconds become milliseconds. For example, 1700000000 is stored as 1700000000000.
		this.fireDate = fireDate * 1000; // 统一用最小单位
		this.repeat = repeat;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public String getUserInfo() {
		return userInfo;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public int isSound() {
		return isSound;
	}

	public long getFireDate() {
		return fireDate;
	}

	public int getRepeat() {
		return repeat;
	}

	public int getGameId() {
		return gameId;
	}

	public int getShowType() {
		return showType;
	}

	public void setShowType(int showType) {
		this.showType = showType;
	}

	public String getSoundName() {
		return soundName;
	}

	public void setSoundName(String soundName) {
		this.soundName = soundName;
	}

	public String getIconName() {
		return iconName;
	}

	public void setIconName(String iconName) {
		this.iconName = iconName;
	}

	public int getVibrate() {
		return vibrate;
	}

	public void setVibrate(int vibrate) {
		this.vibrate = vibrate;
	}

	@Override
	public String toString() {
		return "NotifyEntity{" +
				"id=" + id +
				", gameId=" + gameId +
				", title='" + title + '\'' +
				", content='" + content + '\'' +
				", isSound=" + isSound +
				", userInfo='" + userInfo + '\'' +
				", fireDate=" + fireDate +
				", repeat=" + repeat +
				", showType=" + showType +
				", soundName='" + soundName + '\'' +
				", iconName='" + iconName + '\'' +
				'}';
	}

	/**
	 * Builds the map sent to the game callback. The keys differ from the field names, userInfo is
	 * parsed into a map, and fireDate is divided back into seconds.
	 */
	public Map<String, Object> toJson() {
		Map<String, Object> json = new HashMap<String, Object>();
		json.put("identifier", this.gameId);
		json.put("alertTitle", this.title);
		json.put("alertBody", this.content);
		json.put("isSound", this.isSound);
		json.put("userInfo", GsonUtils.toMaps(this.userInfo));
		json.put("fireDate", this.fireDate / 1000);
		json.put("repeat", this.repeat);
		json.put("showType", this.showType);
		json.put("soundName", this.soundName);
		json.put("iconName", this.iconName);
		json.put("vibrate",this.vibrate);
		return json;
	}

	// 验证消息合法性
	public boolean isEmpty() {
		// True if title, content or userInfo is null. This can happen only for entities created
		// through the no-argument constructor.
		if (title == null || content == null || userInfo == null) {
			return true;
		}
		return false;
	}

	/**
	 * A showType of 0 means the notification is still shown while the app is in the foreground.
	 */
	public boolean showInForeground() {
		return showType == 0;
	}


	/**
	 * Each call returns a new map, keyed by column name, including id and vibrate.
	 */
	public static Map<String, Integer> getColumn(){
		Map<String, Integer> map = new HashMap<>();
		map.put("id", NotifyEntity.TYPE_INT);
		map.put("game_id",NotifyEntity.TYPE_INT);
		map.put("title",NotifyEntity.TYPE_STRING);
		map.put("content",NotifyEntity.TYPE_STRING);
		map.put("is_sound",NotifyEntity.TYPE_INT);
		map.put("user_info",NotifyEntity.TYPE_STRING);
		map.put("fire_date",NotifyEntity.TYPE_LONG);
		map.put("is_repeat",NotifyEntity.TYPE_INT);
		map.put("show_type",NotifyEntity.TYPE_INT);
		map.put("sound_name",NotifyEntity.TYPE_STRING);
		map.put("icon_name",NotifyEntity.TYPE_STRING);
		map.put("vibrate",NotifyEntity.TYPE_INT);
		return map;
	}

}
