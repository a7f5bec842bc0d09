/*
 * Exposes form operations through a string-based web API: each entry point parses its JSON
 * argument into a map with parseJsonByType, picks an operation web API, runs it and returns the
 * result serialized back to JSON. Standard operations such as save, submit, audit or delete look
 * up their operation number through getSystemOperations. They then pass through
 * executeOperationForWeb into executeOperation, which sets the OperationContext and wraps the call
 * in a trace record. Load and entry-row calls instead create their web API by class name, and
 * queries are handed to Query and QueryOneTime.
 */
package kd.bos.mservice.form;

import java.util.HashMap;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.OperationContext;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.api.AICommand;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.operate.Operations;
import kd.bos.entity.operate.webapi.Save;
import kd.bos.exception.KDException;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.operate.webapi.AbstractOperateWebApi;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.webapi.OperationWebApi;
import kd.bos.openapi.common.constant.ApiErrorCode;
import kd.bos.openapi.common.exception.OpenApiException;
import kd.bos.openapi.common.trace.OpenTraceHelper;
import kd.bos.openapi.common.trace.OpenTracePoint;
import kd.bos.service.webapi.AICommandService;
import kd.bos.service.webapi.CustomWebApiService;
import kd.bos.service.webapi.WebApiHelper;
import kd.sdk.annotation.SdkInternal;

@SdkInternal
public class OperationWebApiImpl implements OperationWebApi{
	
	private static final Log log = LogFactory.getLog(OperationWebApiImpl.class);

	@Override
	public String delete(String formId, String data) {
		// Returns null, not an error, when the entity has no delete operation configured; submit,
		// unAudit, statusConvert and audit follow the same pattern.
		Operations ops = this.getSystemOperations(formId);
		if (ops.getDelete() != null) {
			return executeOperationForWeb(formId, ops.getDelete(), data);
		}
		return null;
	}
	
	@Override
	public String draft(String formId, String data) {
		return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public String loadSingle(String formId, String data) {
        Map<String,Object> reqLoad = parseJsonByType(data, Map.class);
        // The Load web API is created by class name, initialized with the parsed request and
        // executed; its result goes through convertStatusApiResult before becoming a map and then
        // JSON.
        AbstractOperateWebApi loadWebApi = (AbstractOperateWebApi) TypesContainer.createInstance("kd.bos.entity.operate.webapi.Load");
        loadWebApi.initialize(formId, reqLoad);        
        ApiResult result = loadWebApi.execute();
        return SerializationUtils.toJsonString(ApiResult.toMap(WebApiHelper.convertStatusApiResult(result)));
	}

	@Override
	public String save(String formId, String data) {
		Operations ops = this.getSystemOperations(formId);
		// Unlike delete or submit, a missing save operation is an error: a KDException with a
		// localized message is thrown instead of returning null.
		if (ops.getSave() != null) {
			return executeOperationForWeb(formId, ops.getSave(), data);
		}else{
			throw new KDException(ResManager.loadKDString("该业务对象未配置保存操作", "OperationWebApiImpl_0", "bos-mservice-form"));
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public String batchSave(String formId, String data) {
        Map<String,Object> reqMap = parseJsonByType(data, Map.class);
		Operations ops = this.getSystemOperations(formId);
		//增加data和datas的兼容
		if(reqMap.containsKey("data")) {
			// If both keys are present, the value under "data" wins, because it overwrites "datas"
			// before being removed.
			reqMap.put("datas", reqMap.get("data"));
			reqMap.remove("data");
		}
		Map<String, Object> ret = this.executeOperation(formId, ops.getSave(), reqMap);
		return SerializationUtils.toJsonString(ret);
	}


	@Override
	public String statusConvert(String formId, String data) {
		Operations ops = this.getSystemOperations(formId);
		if (ops.getStatusConvert() != null) {
			return executeOperationForWeb(formId, ops.getStatusConvert(), data);
		}
		return null;
	}

	@Override
	public String submit(String formId, String data) {
		Operations ops = this.getSystemOperations(formId);
		if (ops.getSubmit() != null) {
			return executeOperationForWeb(formId, ops.getSubmit(), data);
		}
		return null;
	}

	@Override
	public String unAudit(String formId, String data) {
		Operations ops = this.getSystemOperations(formId);
		if (ops.getUnAudit() != null) {
			return executeOperationForWeb(formId, ops.getUnAudit(), data);
		}
		return null;
	}

	@Override
	public String query(String formId, String[] fields, String filter, String[] orderby, int from, int to,String fmt) {
		// Field and order arrays are joined with commas, so {"id","name"} becomes "id,name";
		// String.join throws on a null array.
		String fldString = String.join(",", fields);
		String orderString = String.join(",", orderby);
		// The DataSet is closed by try-with-resources once its rows have been written out.
		try (DataSet ds = new Query().query(formId, fldString, filter, orderString,to) ) {
			StringBuilder sb = new StringBuilder();
			sb.append("[");
			for (Row row : ds) {
				// Rows before index from belong to earlier pages; the page holds rows from up to to - 1.
				if (from-- > 0)
					continue;
				sb.append(row.toString());
				sb.append(",");
			}
			// Each row is followed by a comma, so the last comma is dropped only when rows were
			// written: one row printing {a} gives "[{a}," (length 5), trimmed to "[{a}]"; with no
			// rows, "[" becomes "[]".
			if (sb.length() > 2)
				sb.deleteCharAt(sb.length()-1);
			sb.append("]");
			return sb.toString();
		}
		
	}

	@Override
	public String queryOT(String formId, String selectFields, String filters, String orderBys, int pageNo,
			int pageSize) {
		// The six-argument overload always passes isDesensitize as true.
		return queryOT(formId, selectFields, filters, orderBys, pageNo,
			pageSize, true);
	}

	@Override
	public String queryOT(String formId, String selectFields, String filters, String orderBys, int pageNo,
			int pageSize, boolean isDesensitize) {
		return QueryOneTime.query(formId, selectFields, filters, orderBys, pageNo,
			pageSize, isDesensitize);
	}

	private Operations getSystemOperations(String formId) {
		// Maps the form id to its FormConfig, then to the entity type id whose operation set holds
		// the configured operation numbers.
		FormConfig fc = FormMetadataCache.getFormConfig(formId);
		String entityTypeId = fc.getEntityTypeId();
		return EntityMetadataCache.getDataEntityOperations(entityTypeId);
	}

	public String executeOperationForWeb(String formId, String opNumber, String data){
        // Parses the request, runs the named operation through executeOperation and serializes the
        // returned map; a malformed body ends in the OpenApiException thrown by parseJsonByType.
        Map<String,Object> jsonData = parseJsonByType(data, Map.class);
		Map<String, Object> ret = this.executeOperation(formId, opNumber, jsonData);
		return SerializationUtils.toJsonString(ret);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public String appendEntryRows(String formId, String data) {
        Map<String, Object> reqApp = parseJsonByType(data, Map.class);
        AbstractOperateWebApi appWebApi = (AbstractOperateWebApi) TypesContainer.createInstance("kd.bos.entity.operate.webapi.AppendEntryRows");
        appWebApi.initialize(formId, reqApp);

        // 设置OperationContext上下文对象
        FormConfig formConfig = FormMetadataCache.getFormConfig(formId);
        // When no form config is found, the context gets an empty app id instead of failing here.
        String appid = formConfig != null ? formConfig.getAppId() : "";
        // The context is installed before execute, so it is already current while the entry rows
        // are appended.
        setOperationContext(appid, formId, "appendEntryRows");

        ApiResult result = appWebApi.execute();
        return SerializationUtils.toJsonString(ApiResult.toMap(WebApiHelper.convertStatusApiResult(result)));
	}

	@Override
	public String deleteEntryRows(String formId, String data){
        Map<String, Object> reqDelete = parseJsonByType(data, Map.class);
        AbstractOperateWebApi delWebApi = (AbstractOperateWebApi) TypesContainer.createInstance("kd.bos.entity.operate.webapi.DeleteEntryRows");
        delWebApi.initialize(formId, reqDelete);
        ApiResult result = delWebApi.execute();
        return SerializationUtils.toJsonString(ApiResult.toMap(WebApiHelper.convertStatusApiResult(result)));
	}
	
	
	@Override
	public Map<String, Object> executeOperation(String formId,String opNumber, Map<String, Object> data) {
		// These labels describe the call for the trace record; a null form id or operation number
		// becomes an empty string, so the map holds no nulls.
		Map<String, String> labels = new HashMap<>();
		labels.put("formId", formId != null ? formId : "");
		labels.put("opName", opNumber != null ? opNumber : "");
		labels.put("version", "v1");
		String status = "success";
		FormConfig formConfig = FormMetadataCache.getFormConfig(formId);
		String appId = formConfig.getAppId();
		labels.put("appId", appId != null ? appId : "");
		// The trace record opens after the labels are filled and closes when this method returns
		// or throws.
		try (OpenTraceHelper.TraceRecord record = OpenTraceHelper.startRecord(
			OpenTracePoint.OP_EXECUTE, formId != null ? formId : "", labels)) {
			String entityTypeId = formConfig.getEntityTypeId();
			// The operation web API is looked up by entity type and operation number and
			// initialized with the request map; only after that is the context set and execute
			// called.
			AbstractOperateWebApi webApi = FormMetadataCache.getFormOperationApi(entityTypeId, opNumber);
			webApi.initialize(formId, data);
			// 设置OperationContext上下文对象
			setOperationContext(appId, formId, opNumber);

			ApiResult result;
			try {
				result = webApi.execute();
			} catch (Throwable t) {
				status = "fail";
				throw t;
			} finally {
				// 当webApi是Save实例时，执行后清除缓存
				if (webApi instanceof Save) {
					// This sits in finally, so the page cache is released after a failed save as
					// well as after a successful one.
					Save saveApi = (Save) webApi;
					saveApi.releasePageCache();
				}
				labels.put("status", status);
			}
			// Reached only when execute succeeded; the status-converted result becomes a plain map
			// for the caller.
			return ApiResult.toMap(WebApiHelper.convertStatusApiResult(result));
		}
	}

	@Override
	public String callCustomService(String appId, String serviceName, String args) {
		// 设置OperationContext上下文对象
		setOperationContext(appId, null, serviceName);
		// The context set just above carries a null form id and uses serviceName as its method;
		// the service's string result is returned as is.
		CustomWebApiService svc = new CustomWebApiService();
		return svc.call(appId, serviceName, args);
	}
	
	@Override
	public String executeAICommand(String cmd) {
		// The command is built from the JSON text and run by AICommandService, and whatever object
		// comes back is serialized to JSON.
		AICommand command = buildAICommand(cmd);
		AICommandService svc = new AICommandService();
		Object ret= svc.doCommand(command);
		return SerializationUtils.toJsonString(ret);
	}

	@SuppressWarnings("unchecked")
	private AICommand buildAICommand(String cmd) {
        Map<String,Object> params = parseJsonByType(cmd, Map.class);
		AICommand ai = new AICommand();


		// The open id comes from the current request's user, not from the command text; the other
		// fields are read by lower-case keys, a missing key leaves its field null, and a value of
		// the wrong type makes the cast fail.
		ai.setOpenId(RequestContext.get().getUserOpenId());
		ai.setTaskId((String)params.get("taskid"));
		ai.setAppId((String)params.get("appid"));
		ai.setCommand((String)params.get("command"));
		ai.setToken((String)params.get("token"));
		ai.setParameter((Map<String, Object>)params.get("parameter"));
		return ai;
	}

	private void setOperationContext(String appId, String formId, String method) {
		// A fresh context is built on every call rather than updating an existing one, then
		// installed through OperationContext.set.
		OperationContext oc = new OperationContext();
		oc.setAppId(appId);
		oc.setFormId(formId);
		oc.setOpMethod(method);
		OperationContext.set(oc);
	}

	public String audit(String formId, String data){
		Operations ops = this.getSystemOperations(formId);
		if (ops.getAudit() != null) {
			return executeOperationForWeb(formId, ops.getAudit(), data);
		}
		return null;
	}

    private <T> T parseJsonByType(String data, Class<T> clazz){
        try{
            // Null input becomes an empty string, so the error path below can still measure and
            // quote it.
            if (data == null) {
                data = "";
            }
            return SerializationUtils.fromJsonString(data, clazz);
        }catch(Exception ex){
            // The logged and thrown message quotes at most the first 10000 characters of the
            // input, so a 25000-character body is cut to 10000; the error is reported as an HTTP
            // bad request.
            int maxLength = 10000;
            String strMessage = "OperationWebApi-JSON data is invalid, error:"+ ex.getMessage();
            strMessage += ",jsonData:" + (data.length() > maxLength? data.substring(0, maxLength): data);
            log.error(strMessage, ex);
            throw new OpenApiException(ex, ApiErrorCode.HTTP_BAD_REQUEST, strMessage);
        }
    }
}
