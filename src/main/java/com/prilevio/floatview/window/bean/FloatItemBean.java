package com.prilevio.floatview.window.bean;

/**
 * One entry of the floating menu, as the game hands it in: its type (a {@link MenuItemTpye}
 * name, which picks the local icon), its label and an optional icon URL loaded over the local icon.
 */
public class FloatItemBean {

    private final String itemType;
    private final String itemName;
    private final String iconUrl;

    /**
     * All three fields are final, so an entry cannot change once built; nothing here checks the
     * type against MenuItemTpye.
     */
    public FloatItemBean(String itemType, String itemName, String iconUrl) {
        this.itemType = itemType;
        this.itemName = itemName;
        this.iconUrl = iconUrl;
    }

    public String getItemType() {
        return itemType;
    }

    public String getItemName() {
        return itemName;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
