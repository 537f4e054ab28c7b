/*
 * Models the evaluation form as nested lists: modules, each with questions, each with answer
 * options. Only an option's reason and selected have setters, so those are the parts changed while
 * the user answers; every other field is only read.
 */
package com.calrevex.checkfood.beans;

import java.util.List;

/**
 * Form three, the evaluation (getEvaluationSetting's answer and the saved copy): modules whose
 * radio-group questions carry scored answers.
 */
public class AllScoreCheckBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * One module, with its id, parent id, name, percent and its questions in content.
     */
    public static class DataBean {
        private int uid;
        private int parentId;
        private String name;
        private int percent;
        private List<ContentBean> content;

        public int getUid() {
            return uid;
        }

        public int getParentId() {
            return parentId;
        }

        public String getName() {
            return name;
        }

        public int getPercent() {
            return percent;
        }

        public List<ContentBean> getContent() {
            return content;
        }

        /**
         * One question: its type and label, and the answer options in values.
         */
        public static class ContentBean {
            private String type;
            private String label;
            private List<ValuesBean> values;

            public String getType() {
                return type;
            }

            public String getLabel() {
                return label;
            }

            public List<ValuesBean> getValues() {
                return values;
            }

            /**
             * One answer option; selected marks the chosen one and reason holds the text entered
             * for it.
             */
            public static class ValuesBean {
                private String label;
                /** The score, kept as the server's string. */
                private String value;
                private String reason;
                /**
                 * A plain boolean, so an option is unselected until setSelected(true) is called.
                 */
                private boolean selected;

                public String getLabel() {
                    return label;
                }

                public String getValue() {
                    return value;
                }

                public String getReason() {
                    return reason;
                }

                public void setReason(String reason) {
                    this.reason = reason;
                }

                public boolean isSelected() {
                    return selected;
                }

                public void setSelected(boolean selected) {
                    this.selected = selected;
                }
            }
        }
    }
}
