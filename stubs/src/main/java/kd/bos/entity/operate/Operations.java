/* Stand-in for the host platform: the operation numbers that a form configures, null when absent. */
package kd.bos.entity.operate;

import java.util.Map;

public class Operations {

    private final Map<String, String> numbers;

    public Operations(Map<String, String> numbers) {
        this.numbers = numbers;
    }

    public String getSave() {
        return numbers.get("save");
    }

    public String getSubmit() {
        return numbers.get("submit");
    }

    public String getAudit() {
        return numbers.get("audit");
    }

    public String getUnAudit() {
        return numbers.get("unaudit");
    }

    public String getDelete() {
        return numbers.get("delete");
    }

    public String getStatusConvert() {
        return numbers.get("statusconvert");
    }
}
