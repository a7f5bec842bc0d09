/* Stand-in for the host platform: the save settings of a save API. */
package kd.bos.openapi.api.params;

public class SaveParam {

    private boolean ignoreInteraction;

    public boolean isIgnoreInteraction() {
        return ignoreInteraction;
    }

    public void setIgnoreInteraction(boolean ignoreInteraction) {
        this.ignoreInteraction = ignoreInteraction;
    }
}
