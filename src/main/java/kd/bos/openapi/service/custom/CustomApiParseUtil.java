package kd.bos.openapi.service.custom;

import java.util.List;
import java.util.Set;

import kd.bos.openapi.base.custom.info.CustomApiInfo;
import kd.bos.openapi.base.custom.info.CustomApiParam;

public class CustomApiParseUtil {

    public static CustomApiInfo getCustomApiInfo(String className, String methodName) {
        throw new UnsupportedOperationException("getCustomApiInfo");
    }

    public static Set<String> getMethodNames(String className) {
        throw new UnsupportedOperationException("getMethodNames");
    }

    public static List<CustomApiParam> getRequest(String className, String methodName) {
        throw new UnsupportedOperationException("getRequest");
    }

    public static List<CustomApiParam> getResponse(String className, String methodName) {
        throw new UnsupportedOperationException("getResponse");
    }
}
