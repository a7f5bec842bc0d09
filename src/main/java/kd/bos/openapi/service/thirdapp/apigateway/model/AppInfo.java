/*
 * One application of the gateway: a preset app as the preset list gives it, or the app to
 * create from a preset, with its external id, validity and operator.
 */
package kd.bos.openapi.service.thirdapp.apigateway.model;

import java.util.Date;

/**
 * Holds the gateway app's fields as plain state: each getter returns its field and each setter
 * stores its argument with no check, conversion or default, so nulls and any long value pass
 * through unchanged.
 */
public class AppInfo {

    private String applicationId;

    private String appName;

    private String description;

    private String operator;

    private String appExternalCode;

    private String presetApplicationId;

    private String appExternalId;

    /**
     * Stays 0 until setStarTime is called; nothing here relates it to expireTime or checks their
     * order.
     */
    private long starTime;

    private long expireTime;

    /**
     * Null until it is set, as laststoptime is.
     */
    private Date lastenabletime;

    private Date laststoptime;

    public String getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getAppExternalCode() {
        return appExternalCode;
    }

    public void setAppExternalCode(String appExternalCode) {
        this.appExternalCode = appExternalCode;
    }

    public String getPresetApplicationId() {
        return presetApplicationId;
    }

    public void setPresetApplicationId(String presetApplicationId) {
        this.presetApplicationId = presetApplicationId;
    }

    public String getAppExternalId() {
        return appExternalId;
    }

    public void setAppExternalId(String appExternalId) {
        this.appExternalId = appExternalId;
    }

    public long getStarTime() {
        return starTime;
    }

    public void setStarTime(long starTime) {
        this.starTime = starTime;
    }

    public long getExpireTime() {
        return expireTime;
    }

    /**
     * Any long is accepted, including a negative value or one below starTime.
     */
    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public Date getLastenabletime() {
        return lastenabletime;
    }

    /**
     * Keeps the caller's Date object itself, not a copy, so later changes to that object, or to
     * the one getLastenabletime returns, alter this AppInfo.
     */
    public void setLastenabletime(Date lastenabletime) {
        this.lastenabletime = lastenabletime;
    }

    public Date getLaststoptime() {
        return laststoptime;
    }

    /**
     * Shares the given Date object the same way setLastenabletime does.
     */
    public void setLaststoptime(Date laststoptime) {
        this.laststoptime = laststoptime;
    }
}
