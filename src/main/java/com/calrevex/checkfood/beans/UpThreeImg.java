package com.calrevex.checkfood.beans;

/**
 * The photo entry added to each module of form three: the uploaded image URLs joined by ','.
 */
public class UpThreeImg {
    private String type = "file";
    private String label = "请拍照核实";
    private String result;

    /**
     * images must already be joined by ','. No splitting or checks happen here.
     */
    public UpThreeImg(String images) {
        this.result = images;
    }
}
