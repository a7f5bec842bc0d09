/* Stand-in for the host platform: what the gateway knows of the called API. */
package kd.bos.openapi.api.model;

public class ServiceApiData {

    private String url;
    private String appId;
    private String apiId;
    private boolean desensitize;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getApiId() {
        return apiId;
    }

    public void setApiId(String apiId) {
        this.apiId = apiId;
    }

    public boolean isDesensitize() {
        return desensitize;
    }

    public void setDesensitize(boolean desensitize) {
        this.desensitize = desensitize;
    }
}
