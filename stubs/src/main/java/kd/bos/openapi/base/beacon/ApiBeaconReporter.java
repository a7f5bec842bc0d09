/* Stand-in for the host platform: counts the entry rows of a batch of records. */
package kd.bos.openapi.base.beacon;

import java.util.List;
import java.util.Map;

public class ApiBeaconReporter {

    public static int computeEntryRowCount(List<Map<String, Object>> rows) {
        int count = 0;
        for (Map<String, Object> row : rows) {
            for (Object value : row.values()) {
                if (value instanceof List) {
                    count += ((List<?>) value).size();
                }
            }
        }
        return count;
    }
}
