/*
 * Plain bean for one cart line: the goods id and name, price, image, quantity, stock, chosen size
 * and, for a combo, its combo id and member goods. Every field has a getter and setter, and
 * nothing is derived or checked.
 */
package com.selvovia.su.dataclass;

import java.math.BigDecimal;
import java.util.List;

/**
 * One cart line; also used for an order line and for the single line of a direct purchase.
 * ischeck and isedit are primitives, so rows never set read false.
 */
public class Cart {
    /**
     * The int fields default to 0 and the object fields to null until a setter fills them.
     */
    private int id;
    private int goodsid;
    private String goodsname;
    /**
     * BigDecimal keeps the price as an exact decimal instead of a rounded double.
     */
    private BigDecimal price;
    private String imgurl;
    private int amount;
    private int stock;
    /**
     * size is a free-form string; the class never checks it against stock or goods.
     */
    private String size;
    private int comboid;
    /**
     * Member goods of a combo line; null when the line never had them set.
     */
    private List<Combo> combo;
    private boolean ischeck;
    /**
     * Both flags start false and change only through their setters, never from other fields.
     */
    private boolean isedit;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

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

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getStock() {
        return stock;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public int getComboid() {
        return comboid;
    }

    public void setComboid(int comboid) {
        this.comboid = comboid;
    }

    public List<Combo> getCombo() {
        return combo;
    }

    public void setCombo(List<Combo> combo) {
        this.combo = combo;
    }

    public boolean getIscheck() {
        return ischeck;
    }

    public void setIscheck(boolean ischeck) {
        this.ischeck = ischeck;
    }

    public boolean getIsedit() {
        return isedit;
    }

    public void setIsedit(boolean isedit) {
        this.isedit = isedit;
    }
}
