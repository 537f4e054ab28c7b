package com.calrevex.checkfood.beans;

import java.util.List;

/**
 * baseBackImg is the placeholder's drawable id; checkedImg holds a path and hadImg says whether
 * that image is displayed.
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

    /** The paths of the images shown in the list, joined with commas, as the forms post them. */
    public static String joinShown(List<UpImgBean> list) {
        String joined = "";
        for (UpImgBean bean : list) {
            if (bean.isHadImg()) {
                joined = "".equals(joined) ? bean.getCheckedImg() : joined + "," + bean.getCheckedImg();
            }
        }
        return joined;
    }
}
