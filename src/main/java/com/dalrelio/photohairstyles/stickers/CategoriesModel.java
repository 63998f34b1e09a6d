package com.dalrelio.photohairstyles.stickers;

/**
 * One category tab: its name, its icon and its type.
 */
public class CategoriesModel {
    private String name;
    private int icon;
    private StickerCategoriesType type;

    public CategoriesModel(String name, int icon, StickerCategoriesType type) {
        this.name = name;
        this.icon = icon;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }
}
