package kd.bos.openapi.service.statusconvert;

import kd.bos.entity.BillEntityType;

public class StatusConvertApiServiceImpl {

    public static boolean isDbBillnoExist(BillEntityType dt) {
        throw new UnsupportedOperationException("isDbBillnoExist");
    }
}
