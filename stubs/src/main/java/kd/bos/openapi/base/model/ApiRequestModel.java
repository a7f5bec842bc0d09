/* Stand-in for the host platform: a request field of an API: name, form property, compare, rules. */
package kd.bos.openapi.base.model;

public class ApiRequestModel {

    private String name;
    private String prop;
    private String compare = "=";
    private boolean required;
    private String type;
    private boolean judgeKey;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProp() {
        return prop;
    }

    public void setProp(String prop) {
        this.prop = prop;
    }

    public String getCompare() {
        return compare;
    }

    public void setCompare(String compare) {
        this.compare = compare;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isJudgeKey() {
        return judgeKey;
    }

    public void setJudgeKey(boolean judgeKey) {
        this.judgeKey = judgeKey;
    }
}
