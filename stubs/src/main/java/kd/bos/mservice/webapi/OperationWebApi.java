/* Stand-in for the host platform: the form web API service that the host calls over RPC. */
package kd.bos.mservice.webapi;

import java.util.Map;

public interface OperationWebApi {

    String delete(String formId, String data);

    String draft(String formId, String data);

    String loadSingle(String formId, String data);

    String save(String formId, String data);

    String batchSave(String formId, String data);

    String statusConvert(String formId, String data);

    String submit(String formId, String data);

    String unAudit(String formId, String data);

    String query(String formId, String[] fields, String filter, String[] orderby, int from, int to, String fmt);

    String queryOT(String formId, String selectFields, String filters, String orderBys, int pageNo, int pageSize);

    String queryOT(String formId, String selectFields, String filters, String orderBys, int pageNo, int pageSize,
            boolean isDesensitize);

    String appendEntryRows(String formId, String data);

    String deleteEntryRows(String formId, String data);

    Map<String, Object> executeOperation(String formId, String opNumber, Map<String, Object> data);

    String callCustomService(String appId, String serviceName, String args);

    String executeAICommand(String cmd);
}
