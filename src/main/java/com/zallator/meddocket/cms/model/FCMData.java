/*
 * Carries a device registration record through Gson: an IMEI number, a Firebase instance id, an
 * app name and a platform string, each bound to a JSON key by the constants at the bottom.
 */
package com.zallator.meddocket.cms.model;

import com.google.gson.annotations.SerializedName;

public class FCMData extends Base implements WsModel {

    @SerializedName(IMEI_NO)
    private String imeiNo;

    @SerializedName(FIREBASE_INSTANCE_ID)
    private String firebaseInstanceId;

    @SerializedName(APP_NAME)
    private String appName;

    @SerializedName(PLATFORM)
    private String platform;

    public FCMData() {
    }

    public String getImeiNo() {
        return imeiNo;
    }

    public void setImeiNo(String imeiNo) {
        this.imeiNo = imeiNo;
    }

    public String getFirebaseInstanceId() {
        return firebaseInstanceId;
    }

    public void setFirebaseInstanceId(String firebaseInstanceId) {
        this.firebaseInstanceId = firebaseInstanceId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    private static final String IMEI_NO = "IMEINo";
    /**
     * The field is named for a Firebase instance id but is read and written under the key
     * DeviceRegID, so no JSON key matches the field name.
     */
    private static final String FIREBASE_INSTANCE_ID = "DeviceRegID";
    private static final String APP_NAME = "AppName";
    private static final String PLATFORM = "Platform";
}
