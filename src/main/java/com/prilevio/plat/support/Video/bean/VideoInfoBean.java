/*
 * A plain mutable holder: every field is a String set through its own setter, while only the
 * title, cover image path and video URL can be read back through getters in this class.
 */
package com.prilevio.plat.support.Video.bean;

/**
 * One video of a video list, as HttpReponseDataParser reads it from the server's JSON: its title,
 * cover image (videoImagePath) and video url, and the server's other fields about it.
 */
public class VideoInfoBean {
    private String content;
    /**
     * The title VideoFragmentActivity hands to the web view, which shows it as the screen title.
     */
    private String videoTitle;
    /**
     * Image address for the row's cover, read back through getVideoImagePath.
     */
    private String videoImagePath;
    /**
     * The address the web view loads when this video is tapped.
     */
    private String videoUrl;
    private String type;
    private String module;
    private String lastModifiedTime;
    private String id;
    private String createdTime;
    private String gameCode;
    /**
     * Held as text, like the time fields, so nothing here interprets or converts it.
     */
    private String deleted;

    public String getVideoTitle() {
        return videoTitle;
    }

    public String getVideoImagePath() {
        return videoImagePath;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
    }

    public void setVideoImagePath(String videoImagePath) {
        this.videoImagePath = videoImagePath;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public void setLastModifiedTime(String lastModifiedTime) {
        this.lastModifiedTime = lastModifiedTime;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public void setGameCode(String gameCode) {
        this.gameCode = gameCode;
    }

    public void setDeleted(String deleted) {
        this.deleted = deleted;
    }
}
