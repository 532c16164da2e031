/*
 * Pairs a goods id and a goods type with one image URL in a small mutable bean that stores and
 * returns values as given; both ints read as 0 until set.
 */
package com.selvovia.su.dataclass;

public class NewGoods {

    private int goodsid;
    private int goodstype;
    private String imgurl;

    public int getGoodsid() {
        return goodsid;
    }

    public void setGoodsid(int goodsid) {
        this.goodsid = goodsid;
    }

    public int getGoodstype() {
        return goodstype;
    }

    public void setGoodstype(int goodstype) {
        this.goodstype = goodstype;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }
}
