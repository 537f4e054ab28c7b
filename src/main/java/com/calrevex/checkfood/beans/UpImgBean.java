package com.calrevex.checkfood.beans;

/**
 * baseBackImg is an int, presumably a resource id for the placeholder; checkedImg holds a path and
 * hadImg says whether that image is displayed.
 */
public class UpImgBean {
    private int baseBackImg;
    private String checkedImg;//标记图片路径
    private boolean hadImg;//是否已显示图
    public UpImgBean(int baseBackImg, String checkedImg, boolean hadImg) {
        this.baseBackImg = baseBackImg;
        this.checkedImg = checkedImg;
        this.hadImg = hadImg;
    }

    public int getBaseBackImg() {
        return baseBackImg;
    }

    public void setBaseBackImg(int baseBackImg) {
        this.baseBackImg = baseBackImg;
    }

    public String getCheckedImg() {
        return checkedImg;
    }

    public void setCheckedImg(String checkedImg) {
        this.checkedImg = checkedImg;
    }

    public boolean isHadImg() {
        return hadImg;
    }

    public void setHadImg(boolean hadImg) {
        this.hadImg = hadImg;
    }
}
