/*
 * Carries one goods record as a mutable bean whose accessors store and return values as given,
 * with no checks or copying.
 */
package com.selvovia.su.dataclass;

import java.math.BigDecimal;

public class Goods {
    private int id;
    private String goodsname;
    /**
     * BigDecimal keeps the price as an exact decimal, so a value such as 0.1 is not rounded the
     * way a double would round it; the price is null until setPrice is called.
     */
    private BigDecimal price;
    private String imgurl;
    private String sizeimgurl;
    /**
     * type and saleType are primitives and read as 0 until set.
     */
    private int type;
    private int saleType;
    private String smallimgurl;
    /**
     * These two flags are boxed Boolean rather than boolean, so they have a third state: null when
     * never set, which callers must check before unboxing to avoid a NullPointerException.
     */
    private Boolean istg;
    private Boolean iscom;
    /**
     * comboid is a primitive like id, so an unset comboid reads as 0 and cannot be told apart from
     * an explicit 0.
     */
    private int comboid;
    private String note;
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getGoodsname() {
        return goodsname;
    }

    public void setGoodsname(String goodsname) {
        this.goodsname = goodsname;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public String getSizeimgurl() {
        return sizeimgurl;
    }

    public void setSizeimgurl(String sizeimgurl) {
        this.sizeimgurl = sizeimgurl;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSaleType() {
        return saleType;
    }

    public void setSaleType(int saleType) {
        this.saleType = saleType;
    }

    public String getSmallimgurl() {
        return smallimgurl;
    }

    public void setSmallimgurl(String smallimgurl) {
        this.smallimgurl = smallimgurl;
    }

    public Boolean getIstg() {
        return istg;
    }

    public void setIstg(Boolean istg) {
        this.istg = istg;
    }

    public Boolean getIscom() {
        return iscom;
    }

    public void setIscom(Boolean iscom) {
        this.iscom = iscom;
    }

    public int getComboid() {
        return comboid;
    }

    public void setComboid(int comboid) {
        this.comboid = comboid;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
