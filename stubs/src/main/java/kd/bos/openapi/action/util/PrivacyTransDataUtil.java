/* Stand-in for the host platform: whether privacy translation of responses is on. */
package kd.bos.openapi.action.util;

import java.util.List;

import kd.bos.openapi.base.model.ApiResponseModel;

public class PrivacyTransDataUtil {

    public static boolean isPrivacyTransData() {
        return Boolean.parseBoolean(System.getProperty("privacy_trans_data", "false"));
    }

    public static boolean isConfigTransDataTag(List<ApiResponseModel> responseList) {
        return responseList != null && responseList.stream().anyMatch(ApiResponseModel::isTransDataTag);
    }
}
