/*
 * Decides whether the gateway counts as global. If the control center returns both a business id
 * and a secret for the current tenant, the deployment version decides. Otherwise the answer comes
 * from an xkopen_registercountry record whose number is REGISTERCOUNTRY, judged by its country.
 * With neither source available the answer is false.
 */
package kd.bos.openapi.service.thirdapp.apigateway.utils;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.openapi.service.thirdapp.apigateway.common.ConfigUtil;
import kd.bos.openapi.service.thirdapp.apigateway.manager.HeaderManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;

public class GatewayUtil {

    private static final String XKOPEN_REGISTERCOUNTRY = "xkopen_registercountry";

    private static final String NUMBER = "number";

    private static final String REGISTERCOUNTRY = "REGISTERCOUNTRY";

    private static final String COUNTRY = "country";

    private static final String CHINA = "001";

    /**
     * @description 判断网关是否为全球网关
     */
    public static boolean isGlobalGateway() {
        if (isMcTenantSecretExist()) {
            // 一键开通时按部署版本判断
            return ConfigUtil.isGlobalDeployVersion();
        } else {
            // 通过注册国家判断
            QFilter qFilter = new QFilter(NUMBER, "=", REGISTERCOUNTRY);
            // The existence check runs first so that get(0) below never runs on an empty result.
            if (QueryServiceHelper.exists(XKOPEN_REGISTERCOUNTRY, qFilter.toArray())) {
                DynamicObjectCollection registerCountries = QueryServiceHelper.query(XKOPEN_REGISTERCOUNTRY,
                        "number,country.number", qFilter.toArray());
                DynamicObject registerCountry = registerCountries.get(0);
                // 单据上的注册国家不是中国，则认为是全球网关
                if (!CHINA.equals(registerCountry.getString(COUNTRY + ".number"))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * @description 判断控制中心是否存在租户业务标识和密钥
     */
    private static boolean isMcTenantSecretExist() {
        // Both control-center lookups are keyed by the current request's tenant. If either value
        // comes back empty, the caller falls back to the register-country path.
        String tenantId = RequestContext.get().getTenantId();
        // 查询租户业务标识
        String businessID = HeaderManager.getTenantBusinessIdByTenantIdFromMC(tenantId);
        // 查询租户秘钥
        String tenantSecret = HeaderManager.getTenantSecretByTenantIdFromMC(tenantId);
        return StringUtils.isNotEmpty(businessID) && StringUtils.isNotEmpty(tenantSecret);
    }
}
