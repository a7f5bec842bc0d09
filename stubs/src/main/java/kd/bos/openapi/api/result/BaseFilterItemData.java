/* Stand-in for the host platform: the outcome of one key of a filtered operation. */
package kd.bos.openapi.api.result;

import java.util.ArrayList;
import java.util.List;

public class BaseFilterItemData {

    private String id;
    private String number;
    private boolean billStatus;
    private final List<String> errors = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public boolean isBillStatus() {
        return billStatus;
    }

    public void setBillStatus(boolean billStatus) {
        this.billStatus = billStatus;
    }

    public List<String> getErrors() {
        return errors;
    }
}
