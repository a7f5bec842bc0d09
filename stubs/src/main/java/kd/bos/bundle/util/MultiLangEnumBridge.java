/* Stand-in for the host platform: a text of an enum, loaded as it is given. */
package kd.bos.bundle.util;

public class MultiLangEnumBridge {

    private String text;

    public MultiLangEnumBridge() {
    }

    public MultiLangEnumBridge(String text) {
        this.text = text;
    }

    public MultiLangEnumBridge(String text, String key, String project) {
        this.text = text;
    }

    public String loadKDString() {
        return text;
    }
}
