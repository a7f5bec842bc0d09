/* Stand-in for the host platform: the judge keys of a save API: records with equal values are refused. */
package kd.bos.openapi.action.api.operation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.openapi.api.params.ApiSaveParam;
import kd.bos.openapi.api.plugin.ApiSavePlugin;
import kd.bos.openapi.base.model.ApiRequestModel;
import kd.bos.openapi.common.constant.ApiErrorCode;
import kd.bos.openapi.common.exception.OpenApiException;
import kd.bos.openapi.common.util.JsonUtil;

public class ApiSave {

    public static List<String> getJudgeKey(List<ApiRequestModel> requestList) {
        List<String> keys = new ArrayList<>();
        for (ApiRequestModel field : requestList) {
            if (field.isJudgeKey()) {
                keys.add(field.getProp());
            }
        }
        return keys;
    }

    public static void checkRepeatJudgeKey(ApiSaveParam<ApiSavePlugin> param) {
        Map<String, Integer> seen = new HashMap<>();
        List<String> keys = param.getKeyMap();
        for (int i = 0; keys != null && !keys.isEmpty() && i < param.getDataList().size(); i++) {
            List<Object> values = new ArrayList<>();
            for (String key : keys) {
                values.add(param.getDataList().get(i).get(key));
            }
            Integer first = seen.putIfAbsent(JsonUtil.toStringBySortField(values), i);
            if (first != null) {
                throw new OpenApiException(ApiErrorCode.HTTP_BAD_REQUEST, "第 %s 条与第 %s 条数据的判重字段 %s 的值相同。", first + 1, i + 1, keys);
            }
        }
    }
}
