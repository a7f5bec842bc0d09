/*
 * Answers the one-time query of the form web API with one page of rows (pageNo counts from 1) as a
 * JSON array of row objects keyed by the selected fields. When isDesensitize is true, the values of
 * the form's sensitive fields are masked by the privacy center.
 */
package kd.bos.mservice.form;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.lang.Lang;
import kd.bos.servicehelper.privacy.PrivacyCenterServiceHelper;

public class QueryOneTime {

    public static String query(String formId, String selectFields, String filters, String orderBys, int pageNo,
            int pageSize, boolean isDesensitize) {
        List<Map<String, Object>> page = new ArrayList<>();
        int skip = (pageNo - 1) * pageSize;
        try (DataSet ds = new Query().query(formId, selectFields, filters, orderBys, pageNo * pageSize)) {
            for (Row row : ds) {
                if (skip-- > 0) {
                    continue;
                }
                Map<String, Object> values = new LinkedHashMap<>();
                for (String field : selectFields.split(",")) {
                    String name = field.trim();
                    Object value = row.get(name);
                    values.put(name, isDesensitize ? PrivacyCenterServiceHelper.getDesensitizeValue(formId, name,
                        Lang.get().toString(), "api", null, value) : value);
                }
                page.add(values);
            }
        }
        return SerializationUtils.toJsonString(page);
    }
}
