package com.calrevex.checkfood.beans;

/**
 * The remark entry added to each module of form three.
 */
public class UpThreeBeuZhu {
    /**
     * Only result varies; type and label are the same for every module.
     */
    private String type = "textarea";
    private String label = "备注";
    private String result;

    public UpThreeBeuZhu(String remark) {
        this.result = remark;
    }
}
