package kd.bos.openapi.service.custom;

import kd.bos.openapi.api.params.ApiCustomParam;
import kd.bos.openapi.api.result.ApiServiceData;

public class SpringUtil {

    public static ApiServiceData<Object> invoke(ApiCustomParam param) {
        throw new UnsupportedOperationException("invoke");
    }
}
