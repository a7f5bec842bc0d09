/* Stand-in for the host platform: an API as the designer saved it, bound from the host's setup. */
package kd.bos.openapi.base.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.openapi.base.script.OpenApiScript;

public class ApiModel {

    private String id;
    private String name;
    private String url;
    private String type;
    private String formId;
    private String operation;
    private String appRealId;
    private boolean orgAuthorFilter;
    private boolean serializeDefaultValue;
    private boolean desensitize;
    private List<ApiRequestModel> requestList = new ArrayList<>();
    private List<ApiResponseModel> responseList = new ArrayList<>();
    private List<String> apiPlugin = new ArrayList<>();
    private Map<String, Integer> pluginOriginTypeMap = new HashMap<>();
    private String saveParam;
    private OpenApiScript apiScript;
    private String className;
    private String methodName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getBizObject() {
        return formId;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public String getAppRealId() {
        return appRealId;
    }

    public void setAppRealId(String appRealId) {
        this.appRealId = appRealId;
    }

    public boolean isOrgAuthorFilter() {
        return orgAuthorFilter;
    }

    public void setOrgAuthorFilter(boolean orgAuthorFilter) {
        this.orgAuthorFilter = orgAuthorFilter;
    }

    public boolean isSerializeDefaultValue() {
        return serializeDefaultValue;
    }

    public void setSerializeDefaultValue(boolean serializeDefaultValue) {
        this.serializeDefaultValue = serializeDefaultValue;
    }

    public boolean isDesensitize() {
        return desensitize;
    }

    public void setDesensitize(boolean desensitize) {
        this.desensitize = desensitize;
    }

    public List<ApiRequestModel> getRequestList() {
        return requestList;
    }

    public void setRequestList(List<ApiRequestModel> requestList) {
        this.requestList = requestList;
    }

    public List<ApiResponseModel> getResponseList() {
        return responseList;
    }

    public void setResponseList(List<ApiResponseModel> responseList) {
        this.responseList = responseList;
    }

    public List<String> getApiPlugin() {
        return apiPlugin;
    }

    public void setApiPlugin(List<String> apiPlugin) {
        this.apiPlugin = apiPlugin;
    }

    public Map<String, Integer> getPluginOriginTypeMap() {
        return pluginOriginTypeMap;
    }

    public void setPluginOriginTypeMap(Map<String, Integer> pluginOriginTypeMap) {
        this.pluginOriginTypeMap = pluginOriginTypeMap;
    }

    public String getSaveParam() {
        return saveParam;
    }

    public void setSaveParam(String saveParam) {
        this.saveParam = saveParam;
    }

    public OpenApiScript getApiScript() {
        return apiScript;
    }

    public void setScript(String script) {
        this.apiScript = script == null ? null : new OpenApiScript(script);
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }
}
