/*
 * Exposes two open-API endpoints that return a third-party app's secret encrypted with the
 * tenant's MC host RSA public key. querySecret only reads a JSON record stored through
 * CommonConfigUtil under type 9 and the app number, after confirming that a third_app row with
 * that number exists. generateSecret finds or re-syncs the third_app row, fetches and parses the
 * public key, and generates a complex secret. It writes the PasswordEncryptUtil salted form of the
 * secret to syspwd, then encrypts the secret and the optional identity with RSA-OAEP and stores
 * the ciphertexts in that same record. A later generateSecret finds the stored record and returns
 * the earlier ciphertexts instead of creating a new secret.
 */
package kd.bos.openapi.service.thirdapp.api;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.base.util.CommonConfigUtil;
import kd.bos.openapi.base.util.ProductLineUtil;
import kd.bos.openapi.common.constant.ApiErrorCode;
import kd.bos.openapi.common.constant.ResSystemType;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiGetMapping;
import kd.bos.openapi.common.custom.annotation.ApiMapping;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.annotation.ApiResponseBody;
import kd.bos.openapi.common.exception.OpenApiException;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.openapi.common.util.EncryptUtil;
import kd.bos.openapi.common.util.McConfigUtil;
import kd.bos.openapi.common.util.StringUtil;
import kd.bos.openapi.service.thirdapp.api.model.ThirdAppSecretResultModel;
import kd.bos.openapi.service.thirdapp.apigateway.ThirdAppSyncHelper;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.PasswordEncryptUtil;

/**
 * 第三方应用密钥服务控制器
 *
 * <p>提供第三方应用 Secret 信息查询与生成能力。</p>
 */
@ApiController(value = "dev", desc = "第三方应用密钥服务")
@ApiMapping("/openapi/thirdapp")
public class ThirdAppServiceController implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 日志对象
     */
    private static final Log logger = LogFactory.getLog(ThirdAppServiceController.class);

    /**
     * 公用配置类型：第三方应用 appSecret 缓存记录类型
     */
    private static final int COMMON_CONFIG_TYPE_THIRD_APP_SECRET = 9;

    /**
     * appSecret 复杂度校验正则（16-50 字符，包含大小写+数字+特殊字符）
     */
    private static final String APP_SECRET_COMPLEXITY_REGEX =
            "^(?=.*[a-z])(?=.*[A-Z])(?=.*\\d)(?=.*[^a-zA-Z\\d]).{16,50}$";

    /**
     * MC 租户参数属性名：主机参数属性集
     */
    private static final String MC_PARAM_HOST_PROP = "mcp_hostprop";

    /**
     * 根据编码查询第三方应用Secret信息（appSecret + acgwIdentity，RSA 公钥加密）
     *
     * <p>返回缓存中 RSA 公钥加密后的 appSecret，缓存中存在 acgwIdentity 时一并返回。
     * 如果缓存不存在则返回 null。</p>
     *
     * @param thirdAppNumber 第三方应用编码
     * @return 密钥信息模型（失败时返回 code+message）
     */
    @ApiGetMapping(value = "/querySecret", desc = "根据编码查询第三方应用Secret信息")
    public CustomApiResult<@ApiResponseBody("密钥结果") ThirdAppSecretResultModel> querySecret(
            @Valid @NotNull @ApiParam(value = "第三方应用编码", required = true) String thirdAppNumber) {

        // No failure escapes as an exception. An OpenApiException keeps its own code, and anything
        // else, such as cached JSON that will not parse, is reported as SECRET_QUERY_ERROR with
        // the underlying message.
        try {
            // 1. 从上下文获取 accountId
            String accountId = RequestContext.get().getAccountId();

            // 2. 确保第三方应用存在（应用不存在时抛出异常，避免返回 null 被误判为"无缓存"）
            if (!isThirdAppExists(thirdAppNumber)) {
                throw new OpenApiException(ApiErrorCode.Data_NotFound,
                        ResManager.loadKDString("未找到编码为 %1$s 的第三方应用，请先在开放平台创建。",
                                "ThirdAppServiceController_3", ResSystemType.SERVICE.getType(), thirdAppNumber));
            }

            // 3. 查询密钥缓存
            ThirdAppSecretResultModel cached = queryCachedSecret(thirdAppNumber);
            // accountId comes from the current request and is never written to the cache record,
            // so it is attached to each model on the way out.
            if (cached != null) {
                cached.setAccountId(accountId);
                return CustomApiResult.success(cached);
            }

            // 4. 密钥缓存不存在时，返回 null（应用是存在的，只是没有密钥缓存）
            return CustomApiResult.success(null);

        } catch (OpenApiException e) {
            logger.error("查询第三方应用加密密钥缓存异常: " + e.getMessage(), e);
            return CustomApiResult.fail(e.getCode(), e.getMessage());
        } catch (Exception e) {
            logger.error("查询第三方应用加密密钥缓存异常: " + e.getMessage(), e);
            return CustomApiResult.fail("SECRET_QUERY_ERROR",
                    ResManager.loadKDString("查询第三方应用加密密钥缓存异常：%1$s",
                            "ThirdAppServiceController_8", ResSystemType.SERVICE.getType(), e.getMessage()));
        }
    }

    /**
     * 根据编码生成新的第三方应用Secret信息（appSecret + acgwIdentity，RSA 公钥加密）
     *
     * <p>如果缓存已存在且 third_app 记录存在，则直接返回缓存信息。
     * 如果缓存不存在但 third_app 记录存在（星空产品线且 apptype 为 1），先删除该记录，再触发重新同步。
     * 如果 third_app 记录不存在且为星空产品线，则触发同步后使用该记录。</p>
     *
     * @param thirdAppNumber 第三方应用编码
     * @return 密钥信息摘要模型（RSA 公钥加密后 + accountId，失败时返回 code+message）
     */
    @ApiGetMapping(value = "/generateSecret", desc = "根据编码生成新的第三方应用Secret信息")
    public CustomApiResult<@ApiResponseBody("密钥结果") ThirdAppSecretResultModel> generateSecret(
            @Valid @NotNull @ApiParam(value = "第三方应用编码", required = true) String thirdAppNumber) {

        // Error handling matches querySecret. OpenApiException codes pass through, and any other
        // exception becomes SECRET_GENERATE_ERROR.
        try {
            // 1. 判断是否为星空产品线
            boolean isXingKong = ProductLineUtil.isXingKongProductLine();

            // 2. 从 RequestContext 获取 accountId
            String accountId = RequestContext.get().getAccountId();

            // 3. 查询密钥缓存
            ThirdAppSecretResultModel cached = queryCachedSecret(thirdAppNumber);
            // The full object is loaded instead of queried by id because it may later be disabled,
            // deleted, or given a new syspwd and saved.
            DynamicObject thirdApp = BusinessDataServiceHelper.loadSingle("third_app",
                    new QFilter[]{new QFilter("number", "=", thirdAppNumber)});  // 查询third_app

            // 4. 根据缓存和 third_app 记录的存在情况处理
            if (cached != null && thirdApp != null) {
                // 4.1 缓存存在且 third_app 记录存在，直接返回缓存
                cached.setAccountId(accountId);
                return CustomApiResult.success(cached);
            } else if (cached == null && thirdApp != null && isXingKong && "1".equals(thirdApp.getString("apptype"))) {
                // 4.2 缓存不存在，third_app 记录存在，且为星空产品线，且 apptype 为 1
                // 已启用的应用先禁用，再删除，然后重新同步
                OperateOption opOption = OperateOption.create();
                // The same option object is passed to both the disable and the delete operation,
                // with both variables set to the string "true".
                opOption.setVariableValue("ishasright", String.valueOf(true));
                opOption.setVariableValue("mutex_ignoremodify", "true");
                // Only rows whose enable value is "1" are disabled first. Any other row goes
                // straight to delete.
                if ("1".equals(thirdApp.getString("enable"))) {
                    OperationServiceHelper.executeOperate("disable", "third_app", new DynamicObject[]{thirdApp}, opOption);
                }
                OperationServiceHelper.executeOperate("delete", "third_app", new DynamicObject[]{thirdApp}, opOption);
                // 删除后重新同步并重新加载
                ThirdAppSyncHelper.syncThirdAppByExternalCode(thirdAppNumber);
                // Reloaded after the sync. If the sync did not recreate the row, this is null and
                // the check below throws Data_NotFound.
                thirdApp = BusinessDataServiceHelper.loadSingle("third_app",
                        new QFilter[]{new QFilter("number", "=", thirdAppNumber)});
            } else if (thirdApp == null && isXingKong) {
                // 4.3 third_app 记录不存在，尝试同步
                ThirdAppSyncHelper.syncThirdAppByExternalCode(thirdAppNumber);
                thirdApp = BusinessDataServiceHelper.loadSingle("third_app",
                        new QFilter[]{new QFilter("number", "=", thirdAppNumber)});
            }

            // Control reaches this check in two cases: there was no cache, or a cache existed
            // without a third_app row. Outside XingKong a missing row is never synced, so it fails
            // here. A row without cache that is not apptype "1", or that is on another product
            // line, keeps its record and just gets a new secret.
            if (thirdApp == null) {
                // 4.4 第三方应用不存在（同步也没创建成功），提示用户先到开放平台创建
                throw new OpenApiException(ApiErrorCode.Data_NotFound,
                        ResManager.loadKDString("未找到编码为 %1$s 的第三方应用，请先在开放平台创建。",
                                "ThirdAppServiceController_3", ResSystemType.SERVICE.getType(), thirdAppNumber));
            }

            // 5. 获取 MC 公钥并解析
            String publicKeyStr = getPublicKey();
            // The key is fetched and parsed before the secret is generated or third_app is saved.
            // A missing or malformed MC key therefore aborts before the record changes. Once
            // saveToThirdApp has run, however, a failure in encryption or in the cache write is
            // still returned as an error after syspwd has been updated.
            PublicKey publicKey = parsePublicKey(publicKeyStr);

            // 6. 生成 appSecret
            String appSecret = generateAppSecret();

            // 7. 如果为星空产品线，获取 third_app 的 identity 字段(ACGW 身份标识)
            String acgwIdentity = isXingKong ? thirdApp.getString("identity") : null;

            // 8. 写回 third_app
            saveToThirdApp(thirdApp, appSecret);

            // 9. RSA 公钥加密 → 保存到缓存记录 → 返回加密结果
            return CustomApiResult.success(
                    buildAndCacheResult(thirdAppNumber, appSecret, acgwIdentity, accountId, publicKey));

        } catch (OpenApiException e) {
            logger.error("生成第三方应用加密密钥串异常: " + e.getMessage(), e);
            return CustomApiResult.fail(e.getCode(), e.getMessage());
        } catch (Exception e) {
            logger.error("生成第三方应用加密密钥串异常: " + e.getMessage(), e);
            return CustomApiResult.fail("SECRET_GENERATE_ERROR",
                    ResManager.loadKDString("生成第三方应用加密密钥串异常：%1$s",
                            "ThirdAppServiceController_9", ResSystemType.SERVICE.getType(), e.getMessage()));
        }
    }

    /**
     * RSA 公钥加密 → 保存到缓存记录 → 构建返回结果
     */
    private ThirdAppSecretResultModel buildAndCacheResult(String thirdAppNumber, String appSecret,
                                                          String acgwIdentity, String accountId, PublicKey publicKey) {
        // RSA 公钥加密 appSecret
        String encryptedAppSecret = encryptByRsaKey(appSecret, publicKey);
        // 存在 acgwIdentity 时，对其也进行 RSA 公钥加密
        String encryptedAcgwIdentity = StringUtil.isNotEmpty(acgwIdentity) ? encryptByRsaKey(acgwIdentity, publicKey) : null;

        // 保存加密后的密钥到缓存记录，实现幂等
        saveToSecretCache(thirdAppNumber, encryptedAppSecret, encryptedAcgwIdentity);

        // The result is built only after saveToSecretCache succeeds. When the cache write throws,
        // the caller gets a fail result and never sees ciphertext that was not stored.
        ThirdAppSecretResultModel result = new ThirdAppSecretResultModel();
        result.setThirdAppNumber(thirdAppNumber);
        result.setEncryptedAppSecret(encryptedAppSecret);
        // 存在时设置加密后的 acgwIdentity
        if (encryptedAcgwIdentity != null) {
            result.setEncryptedAcgwIdentity(encryptedAcgwIdentity);
        }
        result.setAccountId(accountId);
        return result;
    }

    /**
     * 查询密钥缓存
     *
     * <p>从缓存记录读取密文（appSecret + 可选 acgwIdentity）。</p>
     *
     * @param thirdAppNumber 第三方应用编码
     * @return 密钥信息模型（已填充 appSecret + acgwIdentity，未命中返回 null）
     */
    private ThirdAppSecretResultModel queryCachedSecret(String thirdAppNumber) {
        // Type 9 together with the app number is the key shared with saveToSecretCache. The stored
        // value holds only RSA ciphertexts, never the plain secret.
        String cachedJson = CommonConfigUtil.getValue(COMMON_CONFIG_TYPE_THIRD_APP_SECRET, thirdAppNumber);
        if (StringUtil.isEmpty(cachedJson)) {
            return null;
        }
        // If the stored JSON cannot be parsed, parseObject throws. The calling endpoint reports
        // that as an error, not as a cache miss.
        JSONObject json = JSONObject.parseObject(cachedJson);
        String cachedAppSecret = json.getString("appSecret");
        // A record without appSecret counts as a miss even if acgwIdentity is present, so
        // generateSecret will treat it as uncached and issue a new secret.
        if (StringUtil.isEmpty(cachedAppSecret)) {
            return null;
        }
        ThirdAppSecretResultModel result = new ThirdAppSecretResultModel();
        result.setThirdAppNumber(thirdAppNumber);
        result.setEncryptedAppSecret(cachedAppSecret);
        // An empty or absent acgwIdentity leaves the model's identity unset, which matches records
        // saved without an identity outside XingKong.
        String cachedAcgwIdentity = json.getString("acgwIdentity");
        if (StringUtil.isNotEmpty(cachedAcgwIdentity)) {
            result.setEncryptedAcgwIdentity(cachedAcgwIdentity);
        }
        return result;
    }

    /**
     * 判断第三方应用是否存在
     *
     * <p>按编码查询 {@code third_app}，返回是否存在。</p>
     *
     * @param thirdAppNumber 第三方应用编码
     * @return true-存在，false-不存在
     */
    private boolean isThirdAppExists(String thirdAppNumber) {
        // Only the id column is fetched because only presence matters. Unlike generateSecret, this
        // check never triggers a sync for a missing app.
        DynamicObject thirdApp = QueryServiceHelper.queryOne("third_app", "id",
                new QFilter[]{new QFilter("number", "=", thirdAppNumber)});
        return thirdApp != null;
    }

    /**
     * 生成应用密钥
     *
     * <p>调用 EncryptUtil.generatePwCode() 生成，满足复杂度要求（16-50 字符，包含大小写+数字+特殊字符）。
     * 最多重试 3 次直到满足正则，3 次都不满足则抛异常。</p>
     *
     * @return 符合要求的应用密钥
     * @throws OpenApiException 密钥生成失败时抛异常
     */
    private String generateAppSecret() {
        // Example: if generatePwCode returns a 12-character string, or a 20-character one with no
        // special character, that attempt is discarded. After three rejected attempts,
        // OpenApiException with HTTP_INTERNAL_ERROR is thrown.
        for (int i = 0; i < 3; i++) {
            String pwd = EncryptUtil.generatePwCode();
            // Each lookahead in the regex requires at least one lowercase letter, one uppercase
            // letter, one digit and one character outside those classes. The trailing part bounds
            // the total length to 16–50 characters.
            if (StringUtil.isNotEmpty(pwd) && pwd.matches(APP_SECRET_COMPLEXITY_REGEX)) {
                return pwd;
            }
        }
        throw new OpenApiException(ApiErrorCode.HTTP_INTERNAL_ERROR,
                ResManager.loadKDString("生成 appSecret 失败，请重试。",
                        "ThirdAppServiceController_1", ResSystemType.SERVICE.getType()));
    }

    /**
     * 保存密钥到第三方应用：
     * third_app 保存（长度 < 160 走 PasswordEncryptUtil 加密，否则直接保存）
     */
    private void saveToThirdApp(DynamicObject thirdApp, String appSecret) {
        // 8.1 写入 third_app
        if (StringUtil.isNotEmpty(appSecret) && appSecret.length() < 160) {
            // Secrets from generateAppSecret are at most 50 characters under the regex, so within
            // this class this branch is always taken. The raw branch would apply only to empty
            // input or input of 160 or more characters.
            thirdApp.set("syspwd", PasswordEncryptUtil.getEncryptePasswordWithSalt(appSecret));
        } else {
            thirdApp.set("syspwd", appSecret);
        }
        // 8.2 保存
        try {
            // Save errors are rewrapped as HTTP_INTERNAL_ERROR carrying the original message. That
            // message reaches the endpoint's fail result unchanged.
            SaveServiceHelper.save(new DynamicObject[]{thirdApp});
        } catch (Exception e) {
            throw new OpenApiException(ApiErrorCode.HTTP_INTERNAL_ERROR,
                    ResManager.loadKDString("保存第三方应用密钥失败：%1$s",
                            "ThirdAppServiceController_4", ResSystemType.SERVICE.getType(), e.getMessage()));
        }
    }

    /**
     * 获取 MC mcp_hostprop 中的 host_public_key 属性
     *
     * @return RSA 公钥 PEM 字符串
     * @throws OpenApiException mcp_hostprop 不存在或 host_public_key 为空时抛异常
     */
    private String getPublicKey() {
        // Reads the current tenant's property with a null default. The value must be a JSON object
        // with a non-empty host_public_key string, or Data_Invalid is thrown.
        String hostPropJson = McConfigUtil.getPropertyByCurrTenant(MC_PARAM_HOST_PROP, null);
        if (StringUtil.isEmpty(hostPropJson)) {
            throw new OpenApiException(ApiErrorCode.Data_Invalid,
                    ResManager.loadKDString("MC 租户参数 %1$s 为空。",
                            "ThirdAppServiceController_5", ResSystemType.SERVICE.getType(), MC_PARAM_HOST_PROP));
        }
        JSONObject json = JSONObject.parseObject(hostPropJson);
        String publicKey = json.getString("host_public_key");
        if (StringUtil.isEmpty(publicKey)) {
            throw new OpenApiException(ApiErrorCode.Data_Invalid,
                    ResManager.loadKDString("MC 租户参数 %1$s 中 host_public_key 为空。",
                            "ThirdAppServiceController_10", ResSystemType.SERVICE.getType(), MC_PARAM_HOST_PROP));
        }
        return publicKey;
    }

    /**
     * 解析 MC 传入的 RSA 公钥 PEM 字符串为 PublicKey 对象
     *
     * @param publicKeyPem RSA 公钥 PEM 字符串（带/不带后缀、可能含空白均可）
     * @return RSA 公钥对象
     * @throws OpenApiException 公钥解析失败时抛异常
     */
    private PublicKey parsePublicKey(String publicKeyPem) {
        try {
            // 兼容带/不带 BEGIN/END 后缀、可能包含空白换行三种形式，剥离后仅保留纯 Base64 体
            String base64Key = publicKeyPem
                    .replace("-----BEGIN PUBLIC KEY-----", "")
                    .replace("-----END PUBLIC KEY-----", "")
                    .replaceAll("\\s", "");
            // Example: "-----BEGIN PUBLIC KEY-----\n<base64>\n-----END PUBLIC KEY-----" is reduced
            // to "<base64>" before decoding. The decoded bytes must be an X.509
            // SubjectPublicKeyInfo, so a key in bare PKCS#1 form fails here and is reported as a
            // parse error.
            byte[] der = Base64.getDecoder().decode(base64Key);
            return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
        } catch (Exception e) {
            throw new OpenApiException(ApiErrorCode.HTTP_INTERNAL_ERROR,
                    ResManager.loadKDString("公钥解析失败：%1$s",
                            "ThirdAppServiceController_13", ResSystemType.SERVICE.getType(), e.getMessage()));
        }
    }

    /**
     * RSA 公钥加密字符串（OAEP-SHA-256 padding），返回 Base64
     *
     * @param content   待加密的明文字符串
     * @param publicKey RSA 公钥对象
     * @return RSA 加密后的 Base64 密文
     */
    private String encryptByRsaKey(String content, PublicKey publicKey) {
        // Callers skip a null or empty acgwIdentity, so only an empty appSecret reaches this check.
        if (StringUtil.isEmpty(content)) {
            throw new OpenApiException(ApiErrorCode.HTTP_INTERNAL_ERROR,
                    ResManager.loadKDString("加密参数为空，content 为 null。",
                            "ThirdAppServiceController_11", ResSystemType.SERVICE.getType()));
        }
        try {
            // The explicit spec fixes MGF1 to SHA-256 and uses the empty default label. With the
            // transformation name alone, the MGF1 digest is left to the provider, and SunJCE would
            // use SHA-1. The decrypting side must use the same OAEP parameters.
            OAEPParameterSpec oaep = new OAEPParameterSpec("SHA-256", "MGF1",
                    MGF1ParameterSpec.SHA256, PSource.PSpecified.DEFAULT);
            Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey, oaep);
            // OAEP is randomized, so the same secret encrypts to a different ciphertext on every
            // call. The plaintext limit is the key length in bytes minus 66, for example 190 bytes
            // for a 2048-bit key, and longer UTF-8 input makes doFinal throw.
            byte[] ct = cipher.doFinal(content.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(ct);
        } catch (Exception e) {
            throw new OpenApiException(ApiErrorCode.HTTP_INTERNAL_ERROR,
                    ResManager.loadKDString("公钥加密失败：%1$s",
                            "ThirdAppServiceController_12", ResSystemType.SERVICE.getType(), e.getMessage()));
        }
    }

    /**
     * 保存密钥到缓存记录
     *
     * <p>将 RSA 公钥加密后的密文以 JSON 格式存入缓存记录：
     * {@code {"appSecret":"<加密后>","acgwIdentity":"<加密后,可选>"}}，
     * 用于幂等性判断和密钥查询。</p>
     *
     * @param thirdAppNumber        第三方应用编码
     * @param encryptedAppSecret    RSA 公钥加密后的 appSecret
     * @param encryptedAcgwIdentity RSA 公钥加密后的 acgwIdentity（可选）
     * @throws OpenApiException 保存密钥缓存失败时抛异常
     */
    private void saveToSecretCache(String thirdAppNumber, String encryptedAppSecret,
                                   String encryptedAcgwIdentity) {
        try {
            // When there is no identity, the acgwIdentity key is left out rather than stored as
            // null. queryCachedSecret's emptiness check then treats the identity as absent.
            JSONObject json = new JSONObject();
            json.put("appSecret", encryptedAppSecret);
            if (encryptedAcgwIdentity != null) {
                json.put("acgwIdentity", encryptedAcgwIdentity);
            }
            // queryCachedSecret reads this value back by the same type and number. Any exception
            // from this write is rewrapped as HTTP_INTERNAL_ERROR, which keeps buildAndCacheResult
            // from returning a result.
            CommonConfigUtil.setValue(COMMON_CONFIG_TYPE_THIRD_APP_SECRET,
                    thirdAppNumber, json.toJSONString());
        } catch (Exception e) {
            throw new OpenApiException(ApiErrorCode.HTTP_INTERNAL_ERROR,
                    ResManager.loadKDString("保存密钥缓存记录失败：%1$s",
                            "ThirdAppServiceController_6", ResSystemType.SERVICE.getType(), e.getMessage()));
        }
    }
}
