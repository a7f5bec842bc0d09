/*
 * Holds the fixed set of third-party applications that openapi may register from gateway preset
 * apps. Each entry carries the gateway application id, name, external code, description, overwrite
 * flag and operator, and entries are looked up by external code.
 */
package kd.bos.openapi.service.thirdapp.api.model;

/**
 * <pre>
 * 同步第三方应用枚举类，维护第三方应用相关信息，用于openapi同步注册第三方应用
 * </pre>
 */
public enum SyncThirdAppEnum {

    /**
     * Name, external code and description all use the same code, so getByAppExternalCode finds
     * this entry by that code.
     */
    KWORK("your-application-id", "kwork", "kwork", "kwork", true, ""),

    ;

    /**
     * openapi网关上预置应用ID
     */
    private String applicationId;

    /**
     * openapi网关上预置应用名称
     */
    private String appName;

    /**
     * 应用编码
     */
    private String appExternalCode;

    /**
     * 应用描述
     */
    private String description;

    /**
     * 是否覆盖已存在的预置应用
     */
    private boolean isCovered;

    /**
     * 操作者
     */
    private String operator;


    SyncThirdAppEnum(String applicationId, String appName, String appExternalCode, String description, boolean isCovered, String operator) {
        this.applicationId = applicationId;
        this.appName = appName;
        this.appExternalCode = appExternalCode;
        this.description = description;
        this.isCovered = isCovered;
        this.operator = operator;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppExternalCode() {
        return appExternalCode;
    }

    public String getDescription() {
        return description;
    }

    public boolean isCovered() {
        return isCovered;
    }

    public String getOperator() {
        return operator;
    }

    /**
     * Scans values() in declaration order and returns the first constant whose external code
     * exactly equals the argument (case-sensitive). A null or unmatched code gives null, so
     * callers must null-check.
     */
    public static SyncThirdAppEnum getByAppExternalCode(String appExternalCode) {
        if (appExternalCode == null) {
            return null;
        }
        for (SyncThirdAppEnum app : values()) {
            if (appExternalCode.equals(app.getAppExternalCode())) {
                return app;
            }
        }
        return null;
    }
}
