/* Stand-in for the host platform: an error of one record of a save, on one field when known. */
package kd.bos.openapi.api.result;

public class ApiSaveError {

    private int index;
    private String key;
    private String message;

    public ApiSaveError() {
    }

    public ApiSaveError(int index, String key, String message) {
        this.index = index;
        this.key = key;
        this.message = message;
    }

    public int getIndex() {
        return index;
    }

    public String getKey() {
        return key;
    }

    public String getMessage() {
        return message;
    }
}
