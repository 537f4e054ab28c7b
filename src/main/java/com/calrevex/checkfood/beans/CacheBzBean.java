/*
 * Holds an int index and two strings, imageArray and bzArray. All three are given to the
 * constructor and reached through getters and setters, and the class neither splits nor checks the
 * strings.
 */
package com.calrevex.checkfood.beans;

public class CacheBzBean {
    private int index;//下标
    private String imageArray;
    private String bzArray;

    public CacheBzBean(int index, String imageArray, String bzArray) {
        this.index = index;
        this.imageArray = imageArray;
        this.bzArray = bzArray;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getImageArray() {
        return imageArray;
    }

    public void setImageArray(String imageArray) {
        this.imageArray = imageArray;
    }

    public String getBzArray() {
        return bzArray;
    }

    public void setBzArray(String bzArray) {
        this.bzArray = bzArray;
    }
}
