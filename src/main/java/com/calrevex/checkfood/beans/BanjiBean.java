package com.calrevex.checkfood.beans;

/**
 * One class row of form two, posted beside UpdateTwo's literal {"type","label","result"} entries.
 */
public class BanjiBean {
    /**
     * There are no getters, so the fields exist only to be serialized under these names.
     */
    private String type;
    private String label;
    private String result;

    public BanjiBean(String type, String label, String result) {
        this.type = type;
        this.label = label;
        this.result = result;
    }
}
