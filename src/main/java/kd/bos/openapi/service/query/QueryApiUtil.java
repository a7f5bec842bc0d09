package kd.bos.openapi.service.query;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.openapi.api.params.ApiQueyParam;
import kd.bos.orm.query.QFilter;

public class QueryApiUtil {

    public static boolean isPermAndBdCtrl() {
        throw new UnsupportedOperationException("isPermAndBdCtrl");
    }

    public static DynamicObjectCollection query(ApiQueyParam param, QFilter filter) {
        throw new UnsupportedOperationException("query");
    }

    public static Map<String, Object> getCustomParam(ApiQueyParam param) {
        throw new UnsupportedOperationException("getCustomParam");
    }
}
