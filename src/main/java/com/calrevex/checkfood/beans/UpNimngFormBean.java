/*
 * Packs a string ses_id, a task id, a school id and a list of NimingBean.DataBean entries into one
 * object, set at construction and changeable through setters.
 */
package com.calrevex.checkfood.beans;

import java.util.List;

public class UpNimngFormBean {
    private String ses_id;
    private int task_id;
    private int school_id;
    /**
     * Held by reference: the constructor and setData store the caller's list, so later changes to
     * it show through getData.
     */
    private List<NimingBean.DataBean> data;

    public UpNimngFormBean(String ses_id, int task_id, int school_id, List<NimingBean.DataBean> data) {
        this.ses_id = ses_id;
        this.task_id = task_id;
        this.school_id = school_id;
        this.data = data;
    }

    public String getSes_id() {
        return ses_id;
    }

    public void setSes_id(String ses_id) {
        this.ses_id = ses_id;
    }

    public int getTask_id() {
        return task_id;
    }

    public void setTask_id(int task_id) {
        this.task_id = task_id;
    }

    public int getSchool_id() {
        return school_id;
    }

    public void setSchool_id(int school_id) {
        this.school_id = school_id;
    }

    public List<NimingBean.DataBean> getData() {
        return data;
    }

    public void setData(List<NimingBean.DataBean> data) {
        this.data = data;
    }
}
