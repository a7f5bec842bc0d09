package kd.bos.mservice.form;

public class QueryOneTime {

    public static String query(String formId, String selectFields, String filters, String orderBys, int pageNo,
            int pageSize, boolean isDesensitize) {
        throw new UnsupportedOperationException("query");
    }
}
