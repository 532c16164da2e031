package com.selvovia.su.dataclass;

/**
 * One home-page banner, filled by fastjson from a getrollpic row (keys Picture, Name).
 */
public class AdDomain {
    private String picture;
    private String name;

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
