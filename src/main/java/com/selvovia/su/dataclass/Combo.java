/*
 * Bean for one member goods of a combo: id, name, list and discount prices, two image URLs and the
 * size picked for it. GoodsComboActivity fills all but the size fields from a getcombogoods row.
 * It then sets size and sizeid from GoodsSizeActivity's result.
 */
package com.selvovia.su.dataclass;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * One member goods of a combo. Serializable, because a list of them travels in an Intent.
 */
public class Combo implements Serializable {
    private int goodsid;
    private String goodsname;
    private BigDecimal price;
    /**
     * Price and discount price are both exact BigDecimals parsed from the reply's strings.
     */
    private BigDecimal discountprice;
    private String smallimgurl;
    private String imgurl;
    /**
     * Display text for the size; GoodsComboActivity starts it as 选择尺码 and later replaces it with
     * the picked size.
     */
    private String size;
    /**
     * Null until a size is picked; checksize tests exactly this, and sizeids joins it as
     * goodsid:sizeid.
     */
    private String sizeid;

    public int getGoodsid() {
        return goodsid;
    }

    public void setGoodsid(int goodsid) {
        this.goodsid = goodsid;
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

    public BigDecimal getDiscountprice() {
        return discountprice;
    }

    public void setDiscountprice(BigDecimal discountprice) {
        this.discountprice = discountprice;
    }

    public String getSmallimgurl() {
        return smallimgurl;
    }

    public void setSmallimgurl(String smallimgurl) {
        this.smallimgurl = smallimgurl;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getSizeid() {
        return sizeid;
    }

    public void setSizeid(String sizeid) {
        this.sizeid = sizeid;
    }
}
