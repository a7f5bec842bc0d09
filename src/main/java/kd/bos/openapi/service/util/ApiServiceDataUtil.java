package kd.bos.openapi.service.util;

public class ApiServiceDataUtil {

    public static void checkBillCount(int count) {
        throw new UnsupportedOperationException("checkBillCount");
    }
}
