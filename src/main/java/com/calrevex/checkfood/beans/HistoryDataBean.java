package com.calrevex.checkfood.beans;

/**
 * Element type of HistoryTaskList's unused single-type adapter; its rows are TaskBeans.
 */
public class HistoryDataBean {
}
