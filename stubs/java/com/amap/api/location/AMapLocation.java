// Stand-in for the location SDK (com.amap.api.location): a located address, or an error code
// (0 means located) and its text.
package com.amap.api.location;

public class AMapLocation {
    private final int errorCode;
    private final String errorInfo;
    private final String address;

    public AMapLocation(int errorCode, String errorInfo, String address) {
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
        this.address = address;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public String getAddress() {
        return address;
    }
}
