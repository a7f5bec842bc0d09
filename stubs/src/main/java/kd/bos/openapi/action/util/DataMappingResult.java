/* Stand-in for the host platform: mapped data, or the errors of the mapping. */
package kd.bos.openapi.action.util;

public class DataMappingResult<D, E> {

    private final boolean success;
    private final D data;
    private final E error;

    public DataMappingResult(boolean success, D data, E error) {
        this.success = success;
        this.data = data;
        this.error = error;
    }

    public boolean isSuccess() {
        return success;
    }

    public D getData() {
        return data;
    }

    public E getError() {
        return error;
    }
}
