/* Stand-in for the host platform: the judge keys of a save API. */
package kd.bos.openapi.action.api.operation;

import java.util.List;

import kd.bos.openapi.api.params.ApiSaveParam;
import kd.bos.openapi.api.plugin.ApiSavePlugin;
import kd.bos.openapi.base.model.ApiRequestModel;

public class ApiSave {

    public static List<String> getJudgeKey(List<ApiRequestModel> requestList) {
        throw new UnsupportedOperationException("getJudgeKey");
    }

    public static void checkRepeatJudgeKey(ApiSaveParam<ApiSavePlugin> param) {
        throw new UnsupportedOperationException("checkRepeatJudgeKey");
    }
}
