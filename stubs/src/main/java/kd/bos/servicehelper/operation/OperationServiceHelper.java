/*
 * Stand-in for the host platform: runs a form operation on keys or objects with the platform's
 * status rules. Bills (billstatus): submit A to B, audit B to C, unaudit C to A, delete refused
 * for C. Basedata (enable): disable 1 to 0, enable 0 to 1, statusconvert switches 1 and 0 (refused
 * on a bill), delete refused while 1. A refused key gets an error info; nothing is thrown.
 */
package kd.bos.servicehelper.operation;

import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.DataStore;

public class OperationServiceHelper {

    public static OperationResult executeOperate(String operation, String entity, Object[] keys, OperateOption option) {
        String key = operation;
        for (Map.Entry<String, String> number : EntityMetadataCache.getDataEntityType(entity).getOperationNumbers().entrySet()) {
            if (number.getValue().equals(operation)) {
                key = number.getKey();
            }
        }
        OperationResult result = new OperationResult();
        for (Object pk : keys) {
            Object id = pk instanceof DynamicObject ? ((DynamicObject) pk).getPkValue() : pk;
            DynamicObject obj = DataStore.load(entity, id);
            String error = obj == null ? "数据不存在：" + id : run(key, entity, obj);
            if (error == null) {
                result.getSuccessPkIds().add(obj.getPkValue());
            } else {
                result.getAllErrorInfo().add(new OperateErrorInfo(id, error));
                result.setSuccess(false);
            }
        }
        return result;
    }

    private static String run(String key, String entity, DynamicObject obj) {
        boolean bill = obj.getValues().containsKey("billstatus");
        String status = obj.getString(bill ? "billstatus" : "enable");
        switch (key) {
            case "delete":
                if (bill ? "C".equals(status) : "1".equals(status)) {
                    return bill ? "已审核的单据不能删除。" : "已启用的数据不能删除，请先禁用。";
                }
                DataStore.delete(entity, obj.getPkValue());
                return null;
            case "submit":
                return change(obj, "billstatus", "A", "B");
            case "audit":
                return change(obj, "billstatus", "B", "C");
            case "unaudit":
                return change(obj, "billstatus", "C", "A");
            case "disable":
                return change(obj, "enable", "1", "0");
            case "enable":
                return change(obj, "enable", "0", "1");
            case "statusconvert":
                return bill ? "单据不能执行状态转换。" : run("1".equals(status) ? "disable" : "enable", entity, obj);
            default:
                return "操作 " + key + " 不存在。";
        }
    }

    private static String change(DynamicObject obj, String field, String from, String to) {
        if (!from.equals(obj.getString(field))) {
            return "数据状态为 " + obj.getString(field) + "，不能执行此操作。";
        }
        obj.set(field, to);
        DataStore.save(obj);
        return null;
    }
}
