/*
 * Bean for a goods category: numeric ID, Type text, image and GIF URLs, and a child list of the
 * same type. Field and accessor names keep the capitalised spellings ID, Type, ImageUrl and
 * GIFUrl.
 */
package com.selvovia.su.dataclass;

import java.util.List;

/**
 * A goods category. lower holds the second level and stays null until it is fetched.
 */
public class Category {
    private int ID;
    private String Type;
    private String ImageUrl;
    private String GIFUrl;
    /**
     * Children are Category objects too, so each child has its own lower.
     */
    private List<Category> lower;

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getType() {
        return Type;
    }

    public void setType(String Type) {
        this.Type = Type;
    }

    public String getImageUrl() {
        return ImageUrl;
    }

    public void setImageUrl(String ImageUrl) {
        this.ImageUrl = ImageUrl;
    }

    public String getGIFUrl() {
        return GIFUrl;
    }

    public void setGIFUrl(String GIFUrl) {
        this.GIFUrl = GIFUrl;
    }

    public List<Category> getLower() {
        return lower;
    }

    public void setLower(List<Category> lower) {
        this.lower = lower;
    }
}
