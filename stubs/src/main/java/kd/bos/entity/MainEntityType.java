/*
 * Stand-in for the host platform: an entity type read from metadata/<formId>.json on the
 * classpath: its type, app, bill number field, fields (name to type, or to a referenced form id),
 * entries, operations and sensitive fields.
 */
package kd.bos.entity;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.exception.KDException;

public class MainEntityType {

    private static final List<String> SIMPLE_TYPES = List.of("text", "integer", "long", "decimal", "boolean", "date");

    private String name;
    private String appId;
    private String billNo;
    private Map<String, String> fields = new LinkedHashMap<>();
    private Map<String, Map<String, String>> entries = new LinkedHashMap<>();
    private Map<String, String> operations = new LinkedHashMap<>();
    private List<String> sensitive = new ArrayList<>();

    static MainEntityType read(String formId) {
        InputStream in = MainEntityType.class.getClassLoader().getResourceAsStream("metadata/" + formId + ".json");
        if (in == null) {
            throw new KDException("form " + formId + " does not exist");
        }
        JSONObject json;
        try (InputStream stream = in) {
            json = JSON.parseObject(new String(stream.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new KDException("form " + formId + " cannot be read: " + e.getMessage());
        }
        String type = json.getString("type");
        MainEntityType entityType = "bill".equals(type) ? new BillEntityType()
            : "basedata".equals(type) ? new BasedataEntityType()
            : "log".equals(type) ? new LogBillEntityType()
            : "report".equals(type) ? new ReportQueryEntityType() : new MainEntityType();
        entityType.name = formId;
        entityType.appId = json.getString("appId");
        entityType.billNo = json.getString("billNo");
        if (json.containsKey("fields")) {
            entityType.fields = json.getObject("fields", LinkedHashMap.class);
        }
        JSONObject entries = json.getJSONObject("entries");
        if (entries != null) {
            for (String key : entries.keySet()) {
                entityType.entries.put(key, entries.getObject(key, LinkedHashMap.class));
            }
        }
        if (json.containsKey("operations")) {
            entityType.operations = json.getObject("operations", LinkedHashMap.class);
        }
        if (json.containsKey("sensitive")) {
            entityType.sensitive = json.getJSONArray("sensitive").toJavaList(String.class);
        }
        return entityType;
    }

    public String getName() {
        return name;
    }

    public String getAppId() {
        return appId;
    }

    String billNoField() {
        return billNo;
    }

    public Map<String, String> getFields() {
        return fields;
    }

    public Map<String, Map<String, String>> getEntries() {
        return entries;
    }

    public Map<String, String> getOperationNumbers() {
        return operations;
    }

    public List<String> getSensitive() {
        return sensitive;
    }

    /** The referenced form id of a field type, or null for a plain value type. */
    public static String referencedForm(String fieldType) {
        return fieldType == null || SIMPLE_TYPES.contains(fieldType) ? null : fieldType;
    }
}
