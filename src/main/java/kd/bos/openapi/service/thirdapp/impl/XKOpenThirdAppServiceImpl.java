/*
 * Syncs one preset gateway application into third_app by its external code, then confirms that the
 * record exists. The checks run in a fixed order: first the product-line check, then a non-empty
 * number. Only after both pass is ThirdAppSyncHelper called. After the sync, third_app is reloaded
 * by number, and the returned map carries result=true, the number and the loaded id.
 */
package kd.bos.openapi.service.thirdapp.impl;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.openapi.base.util.ProductLineUtil;
import kd.bos.openapi.common.constant.ApiErrorCode;
import kd.bos.openapi.common.constant.ResSystemType;
import kd.bos.openapi.common.exception.OpenApiException;
import kd.bos.openapi.common.util.StringUtil;
import kd.bos.openapi.service.thirdapp.XKOpenThirdAppService;
import kd.bos.openapi.service.thirdapp.apigateway.ThirdAppSyncHelper;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class XKOpenThirdAppServiceImpl implements XKOpenThirdAppService {

    @Override
    public Map<String, Object> syncThirdApp(String thirdAppNumber) {
        // This check is rejected before any sync, so a non-matching environment never reaches
        // ThirdAppSyncHelper.
        if (!ProductLineUtil.isXingKongProductLine()) {
            throw new OpenApiException(ApiErrorCode.Data_Invalid, ResManager.loadKDString("当前环境不是星空环境，不支持同步网关预置应用。",
                    "XKOpenThirdAppServiceImpl_0", ResSystemType.SERVICE.getType()));
        }
        if (StringUtil.isEmpty(thirdAppNumber)) {
            throw new OpenApiException(ApiErrorCode.Data_Invalid, ResManager.loadKDString("第三方应用编码不能为空。",
                    "XKOpenThirdAppServiceImpl_1", ResSystemType.SERVICE.getType()));
        }
        // 按 externalCode = thirdAppNumber 同步网关应用
        ThirdAppSyncHelper.syncThirdAppByExternalCode(thirdAppNumber);
        // The lookup matches number against the same value used as the external code for the sync.
        // An application that was synced under a different number is therefore reported as not
        // found.
        DynamicObject thirdApp = BusinessDataServiceHelper.loadSingle("third_app",
                "id,number", new QFilter[]{new QFilter("number", "=", thirdAppNumber)});
        if (thirdApp == null) {
            throw new OpenApiException(ApiErrorCode.Data_NotFound, ResManager.loadKDString("同步后未找到编码为 %1$s 的第三方应用。",
                    "XKOpenThirdAppServiceImpl_2", ResSystemType.SERVICE.getType(), thirdAppNumber));
        }
        Map<String, Object> result = new HashMap<>();
        result.put("result", Boolean.TRUE);
        result.put("thirdAppNumber", thirdAppNumber);
        // The id is read as a long from the reloaded record, not from anything the sync call
        // returns.
        result.put("thirdAppId", thirdApp.getLong("id"));
        return result;
    }
}
