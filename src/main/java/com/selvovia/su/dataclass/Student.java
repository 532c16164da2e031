/*
 * Describes one student, with body measurements and school placement, as a mutable bean: each
 * setter stores its argument unchanged and each getter returns it, with no parsing, validation or
 * copying.
 */
package com.selvovia.su.dataclass;

public class Student {
    private String name;
    /**
     * The birthday and the four measurements are kept as strings, so no date or number format is
     * enforced here, and any parsing falls to the code that reads them.
     */
    private String birthday;
    private String height;
    private String weight;
    private String chest;
    private String waist;
    private String school;
    /**
     * The primitives id and isdefault read as 0 and false until set, while the string fields read
     * as null.
     */
    private int id;
    private boolean isdefault;
    /**
     * School data is held in several forms: school, schoolcode and schoolLevel are strings, and
     * schoolid is an int; nothing in this class keeps these values consistent with one another.
     */
    private String schoolcode;
    private String schoolLevel;
    private String sex;
    /**
     * gradeid and classid are strings even though they are named as ids, so values with leading
     * zeros or non-digit characters pass through unchanged.
     */
    private String gradeid;
    private String classid;
    private String classname;
    private int schoolid;

    public String getName() {
        return name;
    }

    public void setName(String Name) {
        this.name = Name;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String Birthday) {
        this.birthday = Birthday;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String Height) {
        this.height = Height;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String Weight) {
        this.weight = Weight;
    }

    public String getChest() {
        return chest;
    }

    public void setChest(String Chest) {
        this.chest = Chest;
    }

    public String getWaist() {
        return waist;
    }

    public void setWaist(String Waist) {
        this.waist = Waist;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String School) {
        this.school = School;
    }

    public int getId() {
        return id;
    }

    public void setId(int Id) {
        this.id = Id;
    }

    /**
     * The bean-style getter for the boolean field isdefault, hence the doubled prefix.
     */
    public boolean isIsdefault() {
        return isdefault;
    }

    public void setIsdefault(boolean Isdefault) {
        this.isdefault = Isdefault;
    }

    public String getSchoolcode() {
        return schoolcode;
    }

    public void setSchoolcode(String Schoolcode) {
        this.schoolcode = Schoolcode;
    }

    public String getSchoolLevel() {
        return schoolLevel;
    }

    public void setSchoolLevel(String SchoolLevel) {
        this.schoolLevel = SchoolLevel;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String Sex) {
        this.sex = Sex;
    }

    public String getGradeid() {
        return gradeid;
    }

    public void setGradeid(String Gradeid) {
        this.gradeid = Gradeid;
    }

    public String getClassid() {
        return classid;
    }

    public void setClassid(String Classid) {
        this.classid = Classid;
    }

    public int getSchoolid() {
        return schoolid;
    }

    public void setSchoolid(int schoolid) {
        this.schoolid = schoolid;
    }

    public String getClassname() {
        return classname;
    }

    public void setClassname(String classname) {
        this.classname = classname;
    }
}
