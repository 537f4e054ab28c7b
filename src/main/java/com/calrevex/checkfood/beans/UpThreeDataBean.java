package com.calrevex.checkfood.beans;

import java.util.List;

/**
 * What form three posts: each module with the answers chosen in it.
 */
public class UpThreeDataBean {
    /**
     * Setters only; nothing here reads the fields back.
     */
    private String ses_id;
    private int task_id;
    private int school_id;
    private List<InsideBean> data;

    public void setSes_id(String ses_id) {
        this.ses_id = ses_id;
    }

    public void setTask_id(int task_id) {
        this.task_id = task_id;
    }

    public void setSchool_id(int school_id) {
        this.school_id = school_id;
    }

    public void setData(List<InsideBean> data) {
        this.data = data;
    }

    /**
     * It has the same fields as AllScoreCheckBean.DataBean, so a module's uid, parentId, name and
     * percent can be copied across one to one.
     */
    public static class InsideBean {
        private int uid;
        private int parentId;
        private String name;
        private int percent;
        /** TimiBeans, followed in ReUpdateThree by the module's remark and photo entries. */
        private List<?> content;

        public void setUid(int uid) {
            this.uid = uid;
        }

        public void setParentId(int parentId) {
            this.parentId = parentId;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPercent(int percent) {
            this.percent = percent;
        }

        /**
         * List<?> lets TimiBeans, UpThreeBeuZhu and UpThreeImg share one list.
         */
        public void setContent(List<?> content) {
            this.content = content;
        }

        /**
         * One answered question: its label, the chosen answer, its score and the deduction reason.
         */
        public static class TimiBean {
            /**
             * Fixed at construction; value stays the server's score string.
             */
            private String questionLabel;
            private String answerLabel;
            private String value;
            private String reason;

            public TimiBean(String questionLabel, String answerLabel, String value, String reason) {
                this.questionLabel = questionLabel;
                this.answerLabel = answerLabel;
                this.value = value;
                this.reason = reason;
            }
        }
    }
}
