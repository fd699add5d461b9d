package com.prilevio.plat.bean;

import java.util.ArrayList;

/**
 * One entry of the platform's config (HttpReponseDataParser.parserPlatformConfigData): a screen
 * or category with its name, icon and url, whether it is open (and open under audit), and the
 * entries under it.
 */
public class ConfigInfoBean {
    private String id;
    private String name;
    private String subName;
    private String icon;
    private String url;
    private boolean open;
    private boolean auditIsOpen;
    /**
     * Entries nest to any depth; subList stays null when it was never set.
     */
    private ArrayList<ConfigInfoBean> subList;

    public String getUrl() {
        return url;
    }

    /**
     * Whether the entry is open, without regard to auditIsOpen.
     */
    public boolean isOpen() {
        return open;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSubName(String subName) {
        this.subName = subName;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public void setAuditIsOpen(boolean auditIsOpen) {
        this.auditIsOpen = auditIsOpen;
    }

    public void setSubList(ArrayList<ConfigInfoBean> subList) {
        this.subList = subList;
    }
}
