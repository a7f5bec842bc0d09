/*
 * Persists one call record per invocation: getRecord builds a new xkopen_callrecord object, gives
 * it a freshly generated long id, copies over whichever of seven known map keys are present, and
 * saves it. Failures are logged and swallowed, so callers never see an exception.
 */
package kd.bos.openapi.service.thirdapp.apigateway.common;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class CallRecordUtil {
	private static final Log logger = LogFactory.getLog(CallRecordUtil.class);
	
	private static final String XKOPEN_CALLRECORD = "xkopen_callrecord";
	
	/**
	 * A key that is present with a null value still sets the field to null, while an absent key
	 * leaves the field untouched. A null map throws inside the try and is only logged.
	 */
	public static void getRecord(Map<String, Object> strMap) {
		try {
			DynamicObject dyn = BusinessDataServiceHelper.newDynamicObject(XKOPEN_CALLRECORD);
			Long id = DB.genLongId(XKOPEN_CALLRECORD);
			dyn.set("id", id);
			if(strMap.containsKey("request_url")) {
				dyn.set("request_url", strMap.get("request_url"));
			}
			if(strMap.containsKey("request_paremter")) {
				dyn.set("request_paremter", strMap.get("request_paremter"));
			}
			if(strMap.containsKey("request_header")) {
				dyn.set("request_header", strMap.get("request_header"));
			}
			if(strMap.containsKey("reponse_result")) {
				dyn.set("reponse_result", strMap.get("reponse_result"));
			}
			if(strMap.containsKey("username")) {
				dyn.set("username", strMap.get("username"));
			}
			if(strMap.containsKey("opname")) {
				dyn.set("opname", strMap.get("opname"));
			}
			if(strMap.containsKey("status")) {
				dyn.set("status", strMap.get("status"));
			}
			SaveServiceHelper.save(new DynamicObject[] {dyn});
			
		} catch (Exception e) {
			logger.error("CallRecordUtil.getRecord failed: " + e.getMessage(), e);
		}
	}
}
