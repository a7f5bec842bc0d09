/* Stand-in for the host platform: turns a web API result's data into plain maps and lists. */
package kd.bos.service.webapi;

import com.alibaba.fastjson.JSON;

import kd.bos.entity.api.ApiResult;

public class WebApiHelper {

    public static ApiResult convertStatusApiResult(ApiResult result) {
        result.setData(JSON.toJSON(result.getData()));
        return result;
    }
}
