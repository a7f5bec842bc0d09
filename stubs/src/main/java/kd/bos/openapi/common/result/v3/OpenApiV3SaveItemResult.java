/* Stand-in for the host platform: the outcome of one row of a v3 save. */
package kd.bos.openapi.common.result.v3;

public class OpenApiV3SaveItemResult {

    private int index;
    private Object id;
    private boolean success = true;
    private String errorMessage;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public Object getId() {
        return id;
    }

    public void setId(Object id) {
        this.id = id;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
