/* Stand-in for the host platform: an example custom web service that counts the rows of the form named by args {"formId": ...}. */
package demo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.service.webapi.CustomWebApiService;
import kd.bos.servicehelper.QueryServiceHelper;

public class FormRowCountService implements CustomWebApiService.Service {

    @Override
    public String call(String appId, String args) {
        String formId = JSON.parseObject(args).getString("formId");
        JSONObject answer = new JSONObject(true);
        answer.put("formId", formId);
        answer.put("count", QueryServiceHelper.query(formId, "id", null).size());
        return answer.toJSONString();
    }
}
