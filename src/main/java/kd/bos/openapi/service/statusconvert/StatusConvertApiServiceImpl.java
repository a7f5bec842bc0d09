/*
 * The status-convert service; only its bill number check is used here. isDbBillnoExist is true
 * when the bill type names a bill number field that its entity stores.
 */
package kd.bos.openapi.service.statusconvert;

import kd.bos.entity.BillEntityType;

public class StatusConvertApiServiceImpl {

    public static boolean isDbBillnoExist(BillEntityType dt) {
        String billNo = dt.getBillNo();
        return billNo != null && !billNo.isEmpty() && dt.getFields().containsKey(billNo);
    }
}
