/* Stand-in for the host platform: the outcome of a delete: one item per key and the counts. */
package kd.bos.openapi.api.result;

import java.util.List;

public class ApiDeleteResult {

    private int successCount;
    private int failCount;
    private String filter;
    private int totalCount;
    private List<BaseFilterItemData> result;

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

    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public List<BaseFilterItemData> getResult() {
        return result;
    }

    public void setResult(List<BaseFilterItemData> result) {
        this.result = result;
    }

    public String fetchFirstErrorMessage() {
        for (BaseFilterItemData item : result) {
            if (!item.getErrors().isEmpty()) {
                return item.getErrors().get(0);
            }
        }
        return null;
    }
}
