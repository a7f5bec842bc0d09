/* Stand-in for the host platform: what the designer shows of a custom API method. */
package kd.bos.openapi.base.custom.info;

import java.util.List;

public class CustomApiInfo {

    private String url;
    private String httpMethod;
    private String desc;
    private List<CustomApiParam> request;
    private List<CustomApiParam> response;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getHttpMethod() {
        return httpMethod;
    }

    public void setHttpMethod(String httpMethod) {
        this.httpMethod = httpMethod;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public List<CustomApiParam> getRequest() {
        return request;
    }

    public void setRequest(List<CustomApiParam> request) {
        this.request = request;
    }

    public List<CustomApiParam> getResponse() {
        return response;
    }

    public void setResponse(List<CustomApiParam> response) {
        this.response = response;
    }
}
