package com.dalrelio.photohairstyles.stickers;

/**
 * One category tab: its name and its icon.
 */
public class CategoriesModel {
    private String name;
    private int icon;

    public CategoriesModel(String name, int icon, StickerCategoriesType type) {
        this.name = name;
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }
}
