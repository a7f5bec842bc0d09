/*
 * Holds one gateway reply entry for creating an app from a preset: the echoed identifiers, the
 * registered app id, secret and registration number, and an optional error. syncThirdApp treats a
 * non-null errorMsg as failure. Otherwise it copies appId to appkey, appSecret to appsecret and
 * applicationId to gatewayappid.
 */
package kd.bos.openapi.service.thirdapp.apigateway.model;

public class AppCreateInfoResp {
    /**
     * 第三方应用id应用的配置实体编号
     */
    private String appExternalId;

    /**
     * 预置的第三方应用id
     */
    private String presetApplicationId;

    /**
     * 注册的第三方应用id
     *
     */
    private String appId;

    /**
     * 注册的第三方应用密钥
     */
    private String appSecret;

    /**
     * 第三方应用注册号
     */
    private String applicationId;

    /**
     * 接口异常信息
     */
    private AppCreateInfoErrorResp errorMsg;


    public AppCreateInfoResp() {}

    public String getAppExternalId() {
        return appExternalId;
    }

    public void setAppExternalId(String appExternalId) {
        this.appExternalId = appExternalId;
    }

    public String getPresetApplicationId() {
        return presetApplicationId;
    }

    public void setPresetApplicationId(String presetApplicationId) {
        this.presetApplicationId = presetApplicationId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * Besides being stored, this secret is passed together with applicationId to token generation
     * in syncThirdApp.
     */
    public String getAppSecret() {
        return appSecret;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public AppCreateInfoErrorResp getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(AppCreateInfoErrorResp errorMsg) {
        this.errorMsg = errorMsg;
    }
}
