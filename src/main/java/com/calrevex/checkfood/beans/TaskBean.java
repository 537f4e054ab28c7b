/*
 * Holds one task entry: a title, a time string, a school string, a head flag, and the task and
 * school ids. All are set by the constructor and changed through plain getters and setters.
 */
package com.calrevex.checkfood.beans;

public class TaskBean {
    private String taskTitle;
    private String taskTime;
    private String schoolStr;
    /**
     * Stored as given and used by nothing in this class. Its accessors follow boolean naming as
     * isHead and setHead.
     */
    private boolean isHead;
    private int taskId; //任务 id
    private int schoolId; //学校 id

    public TaskBean(String taskTitle, String taskTime, String schoolStr, boolean isHead, int taskId, int schoolId) {
        this.taskTitle = taskTitle;
        this.taskTime = taskTime;
        this.schoolStr = schoolStr;
        this.isHead = isHead;
        this.taskId = taskId;
        this.schoolId = schoolId;
    }

    public String getTaskTitle() {
        return taskTitle;
    }

    public void setTaskTitle(String taskTitle) {
        this.taskTitle = taskTitle;
    }

    public String getTaskTime() {
        return taskTime;
    }

    public void setTaskTime(String taskTime) {
        this.taskTime = taskTime;
    }

    public String getSchoolStr() {
        return schoolStr;
    }

    public void setSchoolStr(String schoolStr) {
        this.schoolStr = schoolStr;
    }

    public boolean isHead() {
        return isHead;
    }

    public void setHead(boolean head) {
        isHead = head;
    }

    public int getTaskId() {
        return taskId;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public int getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(int schoolId) {
        this.schoolId = schoolId;
    }
}
