/*
 * Runs a remote service method, named by an app id, class name and method name, with a JSON
 * request string through InvokeServiceHelper. It wraps the outcome in ApiServiceData together with
 * the elapsed milliseconds. Failures never escape doExecute: a KDException keeps its own error
 * code, and any other exception maps to the bad-request status code. The trace point and labels
 * feed the base class's tracing.
 */
package kd.bos.openapi.service.mservice;

import java.util.Map;

import kd.bos.exception.KDException;
import kd.bos.openapi.api.MicroApiservice;
import kd.bos.openapi.api.model.OpenApiResponse;
import kd.bos.openapi.api.params.ApiMicroParam;
import kd.bos.openapi.api.result.ApiServiceData;
import kd.bos.openapi.common.constant.ApiErrorCode;
import kd.bos.openapi.common.trace.OpenTracePoint;
import kd.bos.openapi.service.AbstractApiService;
import kd.bos.service.invoke.rpc.InvokeServiceHelper;

public class MicroApiServiceImpl extends AbstractApiService<ApiMicroParam,Object> implements MicroApiservice {

	@Override
	public ApiServiceData<Object> doExecute(ApiMicroParam param) {
		String appId = param.getAppId();
		String className= param.getClassName();
		String methodName =param.getMethodName();
		String reqjson = param.getReqjson();
		
		long startTime = System.currentTimeMillis();
		// result is assigned only when invokeJsonData returns, so both failure responses always
		// carry a null payload.
		Object result = null;
		try	{
			result = InvokeServiceHelper.invokeJsonData(appId, className, methodName, reqjson);
			return ApiServiceData.ofTrue(new OpenApiResponse(result, null), System.currentTimeMillis() - startTime);
		} catch (KDException kdException) {
			return ApiServiceData.ofFalse(kdException.getErrorCode().getCode(), kdException.getMessage(), new OpenApiResponse(result, null), System.currentTimeMillis() - startTime);
		}catch (Exception exception) {
			return ApiServiceData.ofFalse(ApiErrorCode.HTTP_BAD_REQUEST.getStatusCode(), exception.getMessage(), new OpenApiResponse(result, null), System.currentTimeMillis() - startTime);
		}
	}

	@Override
	protected OpenTracePoint getTracePoint(ApiMicroParam param) {
		return OpenTracePoint.MICRO_API;
	}

	@Override
	protected Map<String, String> buildTraceLabels(ApiMicroParam param) {
		Map<String, String> labels = super.buildTraceLabels(param);
		// Null parts become empty strings, so every trace carries all three label keys.
		labels.put("appId", param.getAppId() != null ? param.getAppId() : "");
		labels.put("className", param.getClassName() != null ? param.getClassName() : "");
		labels.put("methodName", param.getMethodName() != null ? param.getMethodName() : "");
		return labels;
	}

	
}
