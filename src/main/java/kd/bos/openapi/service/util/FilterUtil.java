package kd.bos.openapi.service.util;

import kd.bos.openapi.api.params.ApiParam;
import kd.bos.openapi.common.util.Pair;
import kd.bos.orm.query.QFilter;

public class FilterUtil {

    public static Pair<Boolean, QFilter> getQFilters(String url, ApiParam<?, ?> param) {
        throw new UnsupportedOperationException("getQFilters");
    }
}
