/*
 * Generic wrapper for a gateway response: an error code, descriptions in two languages, a typed
 * payload and the API type that produced it.
 */
package kd.bos.openapi.service.thirdapp.apigateway.model;

import kd.bos.context.RequestContext;
import kd.bos.openapi.service.thirdapp.apigateway.enums.GatewayApiTypeEnum;

public class GatewayResponseInfo<T> {
    private int errcode;
    private String description;
    private String description_cn;
    private T data;

    private GatewayApiTypeEnum apiType;

    public GatewayResponseInfo() {
        
    }

    /**
     * Success means errcode is exactly 0, and because an int field starts at 0, an instance with
     * no code set reports success.
     */
    public boolean isSuccess() {
        if (errcode == 0) {
            return true;
        }
        else {
            return false;
        }
    }

    public int getErrcode() {
        return errcode;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returns the Chinese text when the request language is zh_CN or when only the Chinese text is
     * present; otherwise it returns description. For example, en_US with both set gives
     * description, and both null gives null. It calls toString on the current request's language,
     * so it needs a RequestContext with a language.
     */
    public String getDescription_cn() {
        String lang = RequestContext.get().getLang().toString();
        if (lang.equals("zh_CN")
            || (description == null && description_cn != null)) {
            return description_cn;
        }

        return description;
    }

    public void setDescription_cn(String description_cn) {
        this.description_cn = description_cn;
    }

    public GatewayApiTypeEnum getApiType() {
        return apiType;
    }

    public void setApiType(GatewayApiTypeEnum apiType) {
        this.apiType = apiType;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
