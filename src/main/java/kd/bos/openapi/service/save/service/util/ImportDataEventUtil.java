/*
 * Fires the model's init-import-data event over a batch of source rows before saving and turns any
 * per-row cancel messages from handlers into errors. Both overloads run only when the model offers
 * a ModelEventProxy and the options enable import init. Each wraps the firing in an
 * INIT_IMPORT_DATA trace record labelled by buildInitImportLabels, then walks the rows by index.
 * The first collects failures into one OperationResult, while the second writes one item result
 * per identified row into the caller's map.
 */
package kd.bos.openapi.service.save.service.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.InitImportDataEventArgs;
import kd.bos.entity.datamodel.events.ModelEventProxy;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.openapi.common.result.v3.OpenApiV3SaveItemResult;
import kd.bos.openapi.common.trace.OpenTraceHelper;
import kd.bos.openapi.common.trace.OpenTracePoint;

public class ImportDataEventUtil {
    /**
     * Returns an OperationResult only when at least one row was cancelled. Null means either the
     * event was not fired or every row passed, so callers treat null as go-ahead.
     */
    static public OperationResult initImportDataEvent(List<Map<String, Object>> sourceDatas, IDataModel model, Map<String, Object> options, List<String> dataConvertOrder) {
        OperationResult result = new OperationResult();
        List<OperateErrorInfo> allErrorInfo = result.getAllErrorInfo();
        ModelEventProxy eventProxy = model.getService(ModelEventProxy.class);
        if (eventProxy != null && OptionsUtil.isImportInit(options)) {
            Map<String, String> labels = buildInitImportLabels(model, sourceDatas, "v3");
            // Try-with-resources closes the trace record, so it ends even on the early return or
            // if a handler throws.
            try (OpenTraceHelper.TraceRecord record = OpenTraceHelper.startRecord(OpenTracePoint.INIT_IMPORT_DATA, labels.get("formId"), labels)) {
                record.setDataCount(sourceDatas.size());
                InitImportDataEventArgs initImportDataEventArgs = new InitImportDataEventArgs(model, sourceDatas, options, dataConvertOrder);
                eventProxy.fireInitImportData(initImportDataEventArgs);
                for(int i=0;i<sourceDatas.size();i++){
                    // Cancel messages are looked up by each row's position in sourceDatas, so the
                    // event args and the list must keep the same order.
                    Collection<List<String>> messages = initImportDataEventArgs.getCancelMessage(i).values();
                    if (!messages.isEmpty()) {
                        OperateErrorInfo operateInfo = new OperateErrorInfo();
                        // Titles use a one-based group number: the row at index 0 is reported as
                        // group 1.
                        operateInfo.setTitle(String.format(ResManager.loadKDString("第%1$s组数据：","RestApiSave_0","bos-open-service"),(i+1)));
                        // The message is the collection's toString, so handler lists [a] and [b]
                        // appear as [[a], [b]].
                        operateInfo.setMessage(messages.toString());
                        allErrorInfo.add(operateInfo);
                        result.setSuccess(false);
                    }
                }

                if(!result.isSuccess()) {
                    return result;
                }
            }
        }
        return null;
    }

    /**
     * This partial-save variant does not fail the whole batch. It records per-row outcomes in
     * resultMap, keyed by each row's id, and returns nothing.
     */
    static public void initImportDataEvent(List<Map<String, Object>> sourceDatas, IDataModel model, Map<Object, OpenApiV3SaveItemResult> resultMap, Map<String, Object> options, List<String> dataConvertOrder) {
        ModelEventProxy eventProxy = model.getService(ModelEventProxy.class);
        if (eventProxy != null && OptionsUtil.isImportInit(options)) {
            Map<String, String> labels = buildInitImportLabels(model, sourceDatas, "v3-partial");
            try (OpenTraceHelper.TraceRecord record = OpenTraceHelper.startRecord(OpenTracePoint.INIT_IMPORT_DATA, labels.get("formId"), labels)) {
                record.setDataCount(sourceDatas.size());
                InitImportDataEventArgs initImportDataEventArgs = new InitImportDataEventArgs(model, sourceDatas, options, dataConvertOrder);
                eventProxy.fireInitImportData(initImportDataEventArgs);
                for(int i=0;i<sourceDatas.size();i++){
                    OpenApiV3SaveItemResult itemResult = new OpenApiV3SaveItemResult();
                    itemResult.setIndex(i);
                    Map<String, Object> map = sourceDatas.get(i);
                    Object id = map.get("id");
                    // Only rows carrying an id get an entry. If two rows share an id, the later
                    // row's result replaces the earlier one.
                    if(id != null){
                        itemResult.setId(id);
                        resultMap.put(id,itemResult);
                    }
                    Collection<List<String>> messages = initImportDataEventArgs.getCancelMessage(i).values();
                    if (!messages.isEmpty()) {
                        // All handler messages for the row are flattened and joined with "; ", so
                        // lists [a, b] and [c] give "a; b; c".
                        List<String> mergedList = new ArrayList<>(messages.size());
                        for (List<String> m : messages) {
                            mergedList.addAll(m);
                        }
                        itemResult.setSuccess(false);
                        itemResult.setErrorMessage(String.join("; ", mergedList));
                    }
                }
            }
        }
    }

    private static Map<String, String> buildInitImportLabels(IDataModel model, List<Map<String, Object>> sourceDatas,
                                                              String source) {
        Map<String, String> labels = new HashMap<>(4);
        String formId = "";
        // formId falls back to an empty string when the entity type or its name is null or reading
        // them throws.
        try {
            if (model.getDataEntityType() != null) {
                formId = model.getDataEntityType().getName() != null
                        ? model.getDataEntityType().getName() : "";
            }
        } catch (Throwable ignored) {
            // 避免 trace 标签采集影响初始化导入业务
        }
        labels.put("formId", formId);
        labels.put("source", source);
        // A null list is labelled with count 0 rather than failing.
        labels.put("dataCount", String.valueOf(sourceDatas != null ? sourceDatas.size() : 0));
        return labels;
    }
}
