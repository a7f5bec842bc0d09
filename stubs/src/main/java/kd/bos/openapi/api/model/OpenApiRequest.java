/* Stand-in for the host platform: an open-API request: the API, its data and its headers. */
package kd.bos.openapi.api.model;

import java.util.Map;

public class OpenApiRequest {

    private ServiceApiData serviceApiData;
    private Map<String, Object> data;
    private Map<String, String> requestHeaders;
    private String httpRequestUrl;

    public ServiceApiData getServiceApiData() {
        return serviceApiData;
    }

    public void setServiceApiData(ServiceApiData serviceApiData) {
        this.serviceApiData = serviceApiData;
    }

    public Map<String, Object> getData() {
        return data;
    }

    public void setData(Map<String, Object> data) {
        this.data = data;
    }

    public Map<String, String> getRequestHeaders() {
        return requestHeaders;
    }

    public void setRequestHeaders(Map<String, String> requestHeaders) {
        this.requestHeaders = requestHeaders;
    }

    public String getHttpRequestUrl() {
        return httpRequestUrl;
    }

    public void setHttpRequestUrl(String httpRequestUrl) {
        this.httpRequestUrl = httpRequestUrl;
    }
}
