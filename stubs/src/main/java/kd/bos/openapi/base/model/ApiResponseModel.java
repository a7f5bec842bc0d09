/* Stand-in for the host platform: a response field of an API: its name and form property. */
package kd.bos.openapi.base.model;

public class ApiResponseModel {

    private String name;
    private String prop;
    private boolean transDataTag;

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

    public boolean isTransDataTag() {
        return transDataTag;
    }

    public void setTransDataTag(boolean transDataTag) {
        this.transDataTag = transDataTag;
    }
}
