/* Stand-in for the host platform: the outcome of a save: one item per record and the counts. */
package kd.bos.openapi.api.result;

import java.util.ArrayList;
import java.util.List;

public class ApiSaveResult {

    private List<ApiSaveItemData> result = new ArrayList<>();
    private int successCount;
    private int failCount;

    public List<ApiSaveItemData> getResult() {
        return result;
    }

    public int getSuccessCount() {
        return successCount;
    }

    public void setSuccessCount(int successCount) {
        this.successCount = successCount;
    }

    public int getFailCount() {
        return failCount;
    }

    public void setFailCount(int failCount) {
        this.failCount = failCount;
    }

    public String fetchFirstErrorMessage() {
        for (ApiSaveItemData item : result) {
            if (!item.getErrors().isEmpty()) {
                return item.getErrors().get(0).getMessage();
            }
        }
        return null;
    }
}
