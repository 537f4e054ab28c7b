package com.calrevex.checkfood.beans;

/**
 * Form one (school profile) as saved and posted: a JSON array of TempData.
 */
public class UpdateOneBean {

    /**
     * One answered field: "form-control" is the date row, "text" a typed row, "file" the photo
     * list and "textarea" a remark.
     */
    public static class TempData {
        /**
         * The outer class has no fields; only TempData instances make up the saved array.
         */
        private String type;
        private String label;
        private String name;
        private String result;
        /**
         * required travels with each field, so the flag is saved and posted with the answer.
         */
        private boolean required;

        public TempData(String type, String label, String name, String result, boolean required) {
            this.type = type;
            this.label = label;
            this.name = name;
            this.result = result;
            this.required = required;
        }
    }
}
