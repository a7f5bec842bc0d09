/*
 * Carries the error part of a gateway app-creation reply: a numeric code plus a description in two
 * forms. syncThirdApp reads errcode and description_cn, and errcode stays 0 until set.
 */
package kd.bos.openapi.service.thirdapp.apigateway.model;

public class AppCreateInfoErrorResp {
    /**
     * 错误码
     */
    private int errcode;
    /**
     * 错误信息
     */
    private String dscription;

    /**
     * 中文错误信息
     */
    private String description_cn;

    public AppCreateInfoErrorResp() {

    }

    public int getErrcode() {
        return errcode;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public String getDscription() {
        return dscription;
    }

    public void setDscription(String dscription) {
        this.dscription = dscription;
    }

    public String getDescription_cn() {
        return description_cn;
    }

    public void setDescription_cn(String description_cn) {
        this.description_cn = description_cn;
    }



}
