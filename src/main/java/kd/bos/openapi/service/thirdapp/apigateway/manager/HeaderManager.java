/*
 * Builds the authentication headers for gateway calls. The business ID and tenant secret come from
 * tenant-keyed system properties, or else from a row of xkopen_tenant_secret. The stored secret is
 * decrypted with a sign taken from the encrypted TENANTINFO or TENANTINFO_GLOBAL parameter.
 * createRequestHeader gathers both values, adds the current time and a random nonce, and signs
 * timestamp plus nonce with HMAC-SHA256 under the secret. Missing or unreadable data is raised as
 * KDAPIGateWayException with codes 1001, 1002, 1003 or 2001.
 */
package kd.bos.openapi.service.thirdapp.apigateway.manager;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.constant.ResSystemType;
import kd.bos.openapi.service.thirdapp.apigateway.common.KDAPIGateWayException;
import kd.bos.openapi.service.thirdapp.apigateway.utils.AESUtil;
import kd.bos.openapi.service.thirdapp.apigateway.utils.GatewayUtil;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.EncryptUtils;
import kd.bos.util.StringUtils;

/**
 * 请求头管理
 *
 */
public class HeaderManager {
	/**
	 * Parameter table keyed by number; this class reads its MCOPEN, TENANTINFO and
	 * TENANTINFO_GLOBAL entries.
	 */
	public static final String OPENAPI_GATEWAYPARM = "openapi_gatewayparm";
	public static final String XKOPEN_TENANT_SECRET = "xkopen_tenant_secret";

	private static Log logger = LogFactory.getLog(HeaderManager.class);

	private static final String PARMVALUE = "parmvalue";
	private static final String XKOPEN = "xkopen";

	/**
	 * 获取本地租户密钥
	 * 
	 * @Return: String
	 */
	public static String getTenantSecret() throws KDAPIGateWayException {
		// 未开启 MCOPEN 时先从系统属性读取租户密钥，取不到再查本地表
		String tenantSecret = "";
		// System properties are read only when MCOPEN is not TRUE. An empty tenant ID in the
		// context makes getTenantSecretByTenantIdFromMC throw IllegalArgumentException, which is
		// not caught here.
		if (!isUseMCTenantKey()) {
			String tenantId = RequestContext.get().getTenantId();
			tenantSecret = getTenantSecretByTenantIdFromMC(tenantId);
		}
		if (!StringUtils.isEmpty(tenantSecret)) {
			return tenantSecret;
		}
		// Fallback takes one row with a non-null id; which row is used is not fixed if several
		// exist. A missing row or empty tenant_secret gives code 1001.
		DynamicObject seedInfoDyObj = QueryServiceHelper.queryOne(XKOPEN_TENANT_SECRET,
				"id,tenant_secret", new QFilter[] { new QFilter("id", "!=", null) });
		if ((null == seedInfoDyObj) || (StringUtils.isEmpty(seedInfoDyObj.getString("tenant_secret")))) {
			logger.error(ResManager.loadKDString("本地租户秘钥获取失败", "HeaderManager_0",
					ResSystemType.SERVICE.getType()));
			throw new KDAPIGateWayException(1001, "", ResManager.loadKDString("本地租户秘钥获取失败",
					"HeaderManager_0", ResSystemType.SERVICE.getType()));
		}
		String tenantInfoKey = "TENANTINFO";
		// Global gateway mode reads TENANTINFO_GLOBAL instead of TENANTINFO; a missing or empty
		// entry gives code 1002.
		boolean isGlobalGateway = GatewayUtil.isGlobalGateway();
		if (isGlobalGateway) {
			tenantInfoKey = "TENANTINFO_GLOBAL";
		}
		DynamicObject seedConfDyObj = QueryServiceHelper.queryOne(OPENAPI_GATEWAYPARM, "number,parmvalue",
				new QFilter[] { new QFilter("number", "=", tenantInfoKey) });
		if ((null == seedConfDyObj) || (StringUtils.isEmpty(seedConfDyObj.getString(PARMVALUE)))) {
			logger.error(ResManager.loadKDString("本地秘钥解析sign获取失败", "HeaderManager_1",
					ResSystemType.SERVICE.getType()));
			throw new KDAPIGateWayException(1002, "",
					ResManager.loadKDString("本地秘钥解析sign获取失败", "HeaderManager_1",
							ResSystemType.SERVICE.getType()));
		}
		// The parameter value is decrypted to JSON, and its sign field plus the stored
		// tenant_secret go to AESUtil.decrypt16 to produce the plain secret. Any failure here,
		// including a missing sign, becomes code 1003.
		try {
			String seedConfStr = seedConfDyObj.getString(PARMVALUE);
			String tenantInfo = EncryptUtils.decrypt(XKOPEN, seedConfStr);
			JSONObject parseJson = JSONObject.parseObject(tenantInfo);
			String sign = parseJson.getString("sign");
			return AESUtil.decrypt16(seedInfoDyObj.getString("tenant_secret"), sign);
		} catch (Exception e) {
			logger.error(ResManager.loadKDString("解析本地秘钥失败", "HeaderManager_2", ResSystemType.SERVICE.getType()));
			throw new KDAPIGateWayException(1003, "", ResManager.loadKDString("解析本地秘钥失败",
					"HeaderManager_2", ResSystemType.SERVICE.getType()));
		}
	}

	public static String getTenantSecretByTenantIdFromMC(String tenantId) {
		if (StringUtils.isEmpty(tenantId)) {
			logger.error("tenantId is null or empty!");
			throw new IllegalArgumentException("tenantId is null or empty!");
		}
		// The property name is tenantId_zhmy_tenantId, so tenant t1 reads t1_zhmy_t1. Returns null
		// when the property is unset.
		String key = String.format("%s_%s_%s", tenantId, "zhmy", tenantId);
		return System.getProperty(key);
	}

	public static String getTenantBusinessIdByTenantIdFromMC(String tenantId) {
		if (StringUtils.isEmpty(tenantId)) {
			logger.error("tenantId is null or empty!");
			throw new IllegalArgumentException("tenantId is null or empty!");
		}
		// The property name is tenantId_zhid_tenantId, so tenant t1 reads t1_zhid_t1. Returns null
		// when unset.
		String key = String.format("%s_%s_%s", tenantId, "zhid", tenantId);
		return System.getProperty(key);
	}

	/**
	 * 获取本地租户id
	 * 
	 * @throws KDAPIGateWayException
	 */
	public static String getBusinessID() throws KDAPIGateWayException {
		// 未开启 MCOPEN 时先从系统属性读取租户id，取不到再查本地表
		String businessId = "";
		// Same source order as getTenantSecret: properties when MCOPEN is not TRUE, then the
		// tenantid column, else code 2001.
		if (!isUseMCTenantKey()) {
			String tenantId = RequestContext.get().getTenantId();
			businessId = getTenantBusinessIdByTenantIdFromMC(tenantId);
		}
		if (!StringUtils.isEmpty(businessId)) {
			return businessId;
		}
		DynamicObject seedInfoDyobj = QueryServiceHelper.queryOne(XKOPEN_TENANT_SECRET,
				"id,tenantid", new QFilter[] { new QFilter("id", "!=", null) });
		if ((null == seedInfoDyobj) || (StringUtils.isEmpty(seedInfoDyobj.getString("tenantid")))) {
			logger.error(ResManager.loadKDString("本地tenantid获取失败", "HeaderManager_3",
					ResSystemType.SERVICE.getType()));
			throw new KDAPIGateWayException(2001, "", ResManager.loadKDString("本地tenantid获取失败",
					"HeaderManager_3", ResSystemType.SERVICE.getType()));
		}
		return seedInfoDyobj.getString("tenantid");
	}

	/**
	 * True only when the MCOPEN row's parmvalue is exactly TRUE. A missing row or any other value,
	 * lowercase true included, gives false.
	 */
	private static boolean isUseMCTenantKey() {
		DynamicObject dyn = QueryServiceHelper.queryOne(OPENAPI_GATEWAYPARM,
				"number,parmvalue", new QFilter[] { new QFilter("number", "=", "MCOPEN") });
		if (dyn == null) {
			return false;
		}
		return "TRUE".equals(dyn.getString(PARMVALUE));
	}

	/**
	 * Lookup errors for the business ID or secret propagate as KDAPIGateWayException, so no
	 * headers are built on failure.
	 */
	public static Map<String, String> createRequestHeader(String accountid)
			throws NoSuchAlgorithmException, InvalidKeyException, KDAPIGateWayException {
		String businessID = getBusinessID();
		String businessIDType = "tenant";
		String tenantSecret = getTenantSecret();
		// Epoch milliseconds as decimal text; the same string is both signed and sent, so the two
		// always match.
		String timestamp = System.currentTimeMillis() + "";
		String nonce = nonce();
		return createRequestHeader(accountid, timestamp, nonce, businessID, businessIDType, tenantSecret);
	}

	public static Map<String, String> createRequestHeader(String accountid, String timestamp, String nonce,
			String businessID, String businessIDType, String secret)
			throws NoSuchAlgorithmException, InvalidKeyException {
		// Returns null instead of throwing when any credential is empty; accountid may be empty.
		if ((StringUtils.isEmpty(businessID)) || (StringUtils.isEmpty(businessIDType))
				|| (StringUtils.isEmpty(secret))) {
			return null;
		}
		String sign = v1Sign(secret, timestamp, nonce);
		Map<String, String> header = new HashMap<>();
		header.put("x-acgw-timestamp", timestamp);
		header.put("x-acgw-nonce", nonce);
		header.put("x-acgw-sign", sign);
		header.put("x-acgw-id", businessID);
		header.put("x-acgw-idtype", businessIDType);
		header.put("content-type", "application/json;charset=utf-8");
		// The account header is added only for a non-empty accountid.
		if (!StringUtils.isEmpty(accountid)) {
			header.put("x-acgw-accountid", accountid);
		}
		logger.info("网关接口请求头:{}", header.toString());
		return header;
	}

	public static String nonce() {
		// A UUID string without its four hyphens is exactly 32 hex characters, so the trim below
		// does not change it.
		String nonce = UUID.randomUUID().toString().replace("-", "");
		if (nonce.length() > 32) {
			nonce = nonce.substring(0, 32);
		}
		return nonce;
	}

	/**
	 * Returns Base64 of HMAC-SHA256 over timestamp followed directly by nonce, keyed with the
	 * UTF-8 bytes of the secret. For example, timestamp 123 and nonce abc sign the text 123abc. A
	 * new Mac is made per call, so concurrent callers share no Mac state.
	 */
	public static String v1Sign(String key, String timestamp, String nonce)
			throws NoSuchAlgorithmException, InvalidKeyException {
		Mac sha256HMAC = Mac.getInstance("HmacSHA256");
		StringBuilder sb = new StringBuilder();
		sb.append(timestamp);
		sb.append(nonce);

		SecretKeySpec secretKey = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256");
		sha256HMAC.init(secretKey);

		return Base64.getEncoder().encodeToString(sha256HMAC.doFinal(sb.toString().getBytes(StandardCharsets.UTF_8)));
	}
}
