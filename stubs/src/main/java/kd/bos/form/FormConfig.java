/* Stand-in for the host platform: the configuration of a form: its entity type and app. */
package kd.bos.form;

public class FormConfig {

    private final String entityTypeId;
    private final String appId;

    public FormConfig(String entityTypeId, String appId) {
        this.entityTypeId = entityTypeId;
        this.appId = appId;
    }

    public String getEntityTypeId() {
        return entityTypeId;
    }

    public String getAppId() {
        return appId;
    }
}
