/*
 * Groups one upload: a flag, a string of image entries, the string upBeiZhuStr and a list of
 * Beanji entries with a label and three counts each. Both classes have no-argument constructors,
 * so an instance can start empty and be filled through setters, or be filled at once by the full
 * constructor.
 */
package com.calrevex.checkfood.beans;

import java.util.List;

public class UpModeTwoBean {
    private boolean isEqalWeBo;//是否一致  true 一致   false 不一致
    private String upImageList;
    private String upBeiZhuStr;
    /**
     * The constructor and setter keep the caller's list itself, so later changes to it show
     * through getBanjiArray.
     */
    private List<Beanji> banjiArray;

    public UpModeTwoBean() {
    }

    public UpModeTwoBean(boolean isEqalWeBo, String upImageList, String upBeiZhuStr, List<Beanji> banjiArray) {
        this.isEqalWeBo = isEqalWeBo;
        this.upImageList = upImageList;//加了','的字符串
        this.upBeiZhuStr = upBeiZhuStr;
        this.banjiArray = banjiArray;
    }

    public boolean isEqalWeBo() {
        return isEqalWeBo;
    }

    public void setEqalWeBo(boolean equalWeBo) {
        isEqalWeBo = equalWeBo;
    }

    public String getUpImageList() {
        return upImageList;
    }

    public void setUpImageList(String upImageList) {
        this.upImageList = upImageList;
    }

    public String getUpBeiZhuStr() {
        return upBeiZhuStr;
    }

    public void setUpBeiZhuStr(String upBeiZhuStr) {
        this.upBeiZhuStr = upBeiZhuStr;
    }

    public List<Beanji> getBanjiArray() {
        return banjiArray;
    }

    public void setBanjiArray(List<Beanji> banjiArray) {
        this.banjiArray = banjiArray;
    }

    /**
     * Static, so entries can be created without an UpModeTwoBean instance.
     */
    public static class Beanji {

        /**
         * banLevel is a string label. The three int counts below start at 0 when the no-argument
         * constructor is used.
         */
        private String banLevel;
        private int ydNum;
        private int sdNum;
        private int qjNum;

        public Beanji() {

        }

        public Beanji(String banLevel, int ydNum, int sdNum, int qjNum) {
            this.banLevel = banLevel;
            this.ydNum = ydNum;
            this.sdNum = sdNum;
            this.qjNum = qjNum;
        }

        public String getBanLevel() {
            return banLevel;
        }

        public void setBanLevel(String banLevel) {
            this.banLevel = banLevel;
        }

        public int getYdNum() {
            return ydNum;
        }

        public void setYdNum(int ydNum) {
            this.ydNum = ydNum;
        }

        public int getSdNum() {
            return sdNum;
        }

        public void setSdNum(int sdNum) {
            this.sdNum = sdNum;
        }

        public int getQjNum() {
            return qjNum;
        }

        public void setQjNum(int qjNum) {
            this.qjNum = qjNum;
        }
    }
}
