/* Stand-in for the host platform: the resource projects of the open-API texts. */
package kd.bos.openapi.common.constant;

public enum ResSystemType {
    SERVICE("bos-open-service"),
    ACTION("bos-open-action");

    private final String type;

    ResSystemType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
