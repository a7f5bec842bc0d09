/*
 * Request body naming the third-party application whose encrypted secret is requested;
 * serializable for transport.
 */
package kd.bos.openapi.service.thirdapp.api.model;

import java.io.Serializable;

import javax.validation.constraints.NotBlank;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

@ApiModel
public class ThirdAppSecretModel implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Bean validation rejects null, empty or whitespace-only codes, so a value that passes
     * validation is never blank.
     */
    @NotBlank
    @ApiParam(value = "第三方应用编码", required = true, example = "\"openapi_unittest\"")
    private String thirdAppNumber;

    public String getThirdAppNumber() {
        return thirdAppNumber;
    }

    public void setThirdAppNumber(String thirdAppNumber) {
        this.thirdAppNumber = thirdAppNumber;
    }
}
