package com.calrevex.checkfood.beans;

import java.util.List;

/**
 * Form four, the questionnaire (getQuestionnaireSetting's answer); each item gets its answer in
 * result.
 */
public class NimingBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        /**
         * type and name have no accessors; only label is read and result written.
         */
        private String type;
        private String label;
        private String name;
        private String result;

        public String getLabel() {
            return label;
        }

        public void setResult(String result) {
            this.result = result;
        }
    }
}
