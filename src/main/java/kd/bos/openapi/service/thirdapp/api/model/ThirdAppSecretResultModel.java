/*
 * Serializable response bean that returns, for one third-party application, its secret and gateway
 * identity in encrypted form, together with the current data-center id.
 */
package kd.bos.openapi.service.thirdapp.api.model;

import java.io.Serializable;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

@ApiModel
public class ThirdAppSecretResultModel implements Serializable {

    private static final long serialVersionUID = 1L;

    @ApiParam("第三方应用编码")
    private String thirdAppNumber;

    /**
     * Holds ciphertext only; the model does no encryption itself, so whoever fills it must set
     * values that are already encrypted.
     */
    @ApiParam("加密后的 appSecret")
    private String encryptedAppSecret;

    /**
     * Stored and returned exactly as set, like the secret; no decoding happens in the getter.
     */
    @ApiParam("加密后的 x-acgw-identity")
    private String encryptedAcgwIdentity;

    /**
     * Plain string with no validation; it stays null unless the setter is called.
     */
    @ApiParam("当前数据中心ID")
    private String accountId;

    public String getThirdAppNumber() {
        return thirdAppNumber;
    }

    public void setThirdAppNumber(String thirdAppNumber) {
        this.thirdAppNumber = thirdAppNumber;
    }

    public String getEncryptedAppSecret() {
        return encryptedAppSecret;
    }

    public void setEncryptedAppSecret(String encryptedAppSecret) {
        this.encryptedAppSecret = encryptedAppSecret;
    }

    public String getEncryptedAcgwIdentity() {
        return encryptedAcgwIdentity;
    }

    public void setEncryptedAcgwIdentity(String encryptedAcgwIdentity) {
        this.encryptedAcgwIdentity = encryptedAcgwIdentity;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }
}
