/*
 * Holds one postal address as a plain mutable bean: each setter stores its argument unchanged and
 * each getter returns it, with no validation or copying, so fields stay null (strings), 0 (id) or
 * false (isdefault) until set.
 */
package com.selvovia.su.dataclass;

public class Address {

    private int id;
    private String name;
    private String details;
    private String phone;
    /**
     * A primitive flag, so an address whose setIsdefault was never called reads as false.
     */
    private boolean isdefault;
    private String province;
    private String city;
    private String county;

    public int getId() {
        return id;
    }

    public void setId(int Id) {
        this.id = Id;
    }

    public String getName() {
        return name;
    }

    public void setName(String Name) {
        this.name = Name;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String Details) {
        this.details = Details;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String Phone) {
        this.phone = Phone;
    }

    /**
     * The bean pattern puts an "is" prefix on the getter of a boolean field already named
     * isdefault, which gives the doubled prefix.
     */
    public boolean isIsdefault() {
        return isdefault;
    }

    public void setIsdefault(boolean Isdefault) {
        this.isdefault = Isdefault;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String Province) {
        this.province = Province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String City) {
        this.city = City;
    }

    public String getCounty() {
        return county;
    }

    public void setCounty(String County) {
        this.county = County;
    }
}
