/*
 * Stand-in for the host platform: the web API of a form operation other than save. It runs the
 * operation on the request's pkIds through OperationServiceHelper, which applies the status rules;
 * the data of the result holds the keys done and an error per refused key.
 */
package kd.bos.entity.operate.webapi;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.operate.webapi.AbstractOperateWebApi;
import kd.bos.servicehelper.operation.OperationServiceHelper;

public class Operate extends AbstractOperateWebApi {

    private final String opNumber;

    public Operate(String opNumber) {
        this.opNumber = opNumber;
    }

    @Override
    public ApiResult execute() {
        OperationResult result = OperationServiceHelper.executeOperate(opNumber, formId,
            ((List<?>) data.get("pkIds")).toArray(), OperateOption.create());
        List<Map<String, Object>> errors = new ArrayList<>();
        for (OperateErrorInfo info : result.getAllErrorInfo()) {
            Map<String, Object> error = new LinkedHashMap<>();
            error.put("pkId", info.getPkValue());
            error.put("message", info.getMessage());
            errors.add(error);
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("successPkIds", result.getSuccessPkIds());
        out.put("errors", errors);
        ApiResult apiResult = result.isSuccess() ? ApiResult.success(out) : ApiResult.fail((String) errors.get(0).get("message"));
        apiResult.setData(out);
        return apiResult;
    }
}
