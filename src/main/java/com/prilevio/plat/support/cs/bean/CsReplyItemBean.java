package com.prilevio.plat.support.cs.bean;

import java.io.Serializable;

/**
 * One customer-service ticket in a reply list; passed whole to the detail screen, hence
 * Serializable. Times are "yyyy-MM-dd HH:mm:ss".
 */
public class CsReplyItemBean implements Serializable {

    /**
     * Every field must stay a Serializable type, as String is. Otherwise passing the bean to the
     * detail screen fails.
     */
    private String tgppid;
    private String questionsTitle;
    /**
     * Uses the same form that TimeFormatUtil parses.
     */
    private String createTime;
    private String modifiedTime;

    public String getTgppid() {
        return tgppid;
    }

    public String getQuestionsTitle() {
        return questionsTitle;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getModifiedTime() {
        return modifiedTime;
    }
}
