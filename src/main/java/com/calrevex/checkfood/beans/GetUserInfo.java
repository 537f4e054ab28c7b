/*
 * Keeps only the name inside the answer's data object; code, msg and any other fields are not
 * stored.
 */
package com.calrevex.checkfood.beans;

/**
 * The getUser answer: {"code":1,"msg":"...","data":{"name":"..."}}.
 */
public class GetUserInfo {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String name;

        public String getName() {
            return name;
        }
    }
}
