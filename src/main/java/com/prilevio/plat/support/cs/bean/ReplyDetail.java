package com.prilevio.plat.support.cs.bean;

/**
 * One message in a ticket's thread: its role ("cs" or "player"), text, the cs avatar URL, time
 * ("yyyy-MM-dd HH:mm:ss") and the player's score of it.
 */
public class ReplyDetail {

    private String id;
    private String replyRole;
    private String content;
    private String icon;
    private String replyTime;
    /**
     * An int, so a score never set reads as 0.
     */
    private int score;

    public String getId() {
        return id;
    }

    public String getReplyRole() {
        return replyRole;
    }

    public String getContent() {
        return content;
    }

    public String getIcon() {
        return icon;
    }

    public String getReplyTime() {
        return replyTime;
    }

    public int getScore() {
        return score;
    }

    /**
     * Score is the only setter, so the player's rating is the one value written back onto a
     * message.
     */
    public void setScore(int score) {
        this.score = score;
    }
}
