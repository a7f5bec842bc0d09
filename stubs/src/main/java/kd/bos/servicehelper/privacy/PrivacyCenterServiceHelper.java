/* Stand-in for the host platform: masks the middle of the values of a form's sensitive fields. */
package kd.bos.servicehelper.privacy;

import kd.bos.entity.EntityMetadataCache;

public class PrivacyCenterServiceHelper {

    public static Object getDesensitizeValue(String formId, String fieldPath, String lang, String scene, Object rule, Object value) {
        if (value == null || !EntityMetadataCache.getDataEntityType(formId).getSensitive().contains(fieldPath)) {
            return value;
        }
        return getTransDataValue(value);
    }

    /** Masks a value that an API's response tags as private data, whatever form it comes from. */
    public static Object getTransDataValue(Object value) {
        if (value == null) {
            return null;
        }
        String text = String.valueOf(value);
        int keep = text.length() / 3;
        return text.substring(0, keep) + "*".repeat(text.length() - 2 * keep) + text.substring(text.length() - keep);
    }
}
