/*
 * Stand-in for the host platform: the host example of the init-import-data event. A demo_bill
 * model with one listener that cancels rows of negative quantity; both overloads over three rows.
 */
package demo;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ModelEventProxy;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.openapi.common.result.v3.OpenApiV3SaveItemResult;
import kd.bos.openapi.service.save.service.util.ImportDataEventUtil;

public class ImportDataEventExample {

    public static Map<String, Object> run(boolean importInit) {
        List<Map<String, Object>> rows = List.of(Map.of("id", 601, "billno", "I001", "qty", 5),
            Map.of("id", 602, "billno", "I002", "qty", -2), Map.of("id", 603, "billno", "I003", "qty", 1));
        IDataModel model = IDataModel.create("demo_bill");
        model.getService(ModelEventProxy.class).addInitImportDataListener(args -> {
            for (int i = 0; i < args.getSourceDatas().size(); i++) {
                if ((Integer) args.getSourceDatas().get(i).get("qty") < 0) {
                    args.addCancelMessage(i, "qtyCheck", "数量不能为负数");
                    args.addCancelMessage(i, "qtyCheck", "请修改第" + (i + 1) + "行的数量");
                }
            }
        });
        Map<String, Object> options = Map.of("isImportInit", importInit);
        OperationResult result = ImportDataEventUtil.initImportDataEvent(rows, model, options, List.of());
        Map<Object, OpenApiV3SaveItemResult> items = new LinkedHashMap<>();
        ImportDataEventUtil.initImportDataEvent(rows, model, items, options, List.of());
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("errors", result == null ? null : result.getAllErrorInfo());
        out.put("items", items);
        return out;
    }
}
