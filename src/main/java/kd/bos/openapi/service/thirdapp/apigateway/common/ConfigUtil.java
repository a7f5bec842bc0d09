/*
 * Reads one gateway parameter row to decide whether the global deploy flag is on.
 */
package kd.bos.openapi.service.thirdapp.apigateway.common;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class ConfigUtil {
    private static final String OPENAPI_GATEWAYPARM = "openapi_gatewayparm";
    private static final String GLOBAL_DEPLOY_KEY = "GLOBAL_DEPLOY_VERSION";

    public static boolean isGlobalDeployVersion() {
        final DynamicObject dyn = QueryServiceHelper.queryOne(OPENAPI_GATEWAYPARM, "number,parmvalue", new QFilter[] {
                new QFilter("number", "=", GLOBAL_DEPLOY_KEY)});
        if (dyn == null) {
            return false;
        }
        final String parmvalue = dyn.getString("parmvalue");

        // Only "TRUE" in any letter case, or exactly "1", counts as on. A missing row, a null
        // value, "yes" or "0" all give false.
        return "TRUE".equalsIgnoreCase(parmvalue) || "1".equals(parmvalue);
    }

}
