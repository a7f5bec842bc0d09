/* Stand-in for the host platform: the outcome of one record of a save. */
package kd.bos.openapi.api.result;

import java.util.ArrayList;
import java.util.List;

public class ApiSaveItemData {

    private int index;
    private String id;
    private String number;
    private boolean billStatus;
    private List<ApiSaveError> errors = new ArrayList<>();

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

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

    public List<ApiSaveError> getErrors() {
        return errors;
    }
}
