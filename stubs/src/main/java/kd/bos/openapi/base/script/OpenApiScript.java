/* Stand-in for the host platform: the script of a script API. */
package kd.bos.openapi.base.script;

import java.util.Map;

public class OpenApiScript {

    private final String script;

    public OpenApiScript(String script) {
        this.script = script;
    }

    public void eval(Map<String, Object> ctx) {
        throw new UnsupportedOperationException("script engine");
    }
}
