/*
 * Stand-in for the host platform: the script of a script API, run as JavaScript in Nashorn. The
 * context's entries are the script's top-level variables, and what the script assigns at top level
 * goes back into the context. A script error is an OpenApiException with the engine's message.
 */
package kd.bos.openapi.base.script;

import java.util.Map;

import javax.script.Bindings;
import javax.script.ScriptEngine;
import javax.script.ScriptException;

import org.openjdk.nashorn.api.scripting.NashornScriptEngineFactory;

import kd.bos.openapi.common.constant.ApiErrorCode;
import kd.bos.openapi.common.exception.OpenApiException;

public class OpenApiScript {

    private final String script;

    public OpenApiScript(String script) {
        this.script = script;
    }

    public void eval(Map<String, Object> ctx) {
        ScriptEngine engine = new NashornScriptEngineFactory().getScriptEngine();
        Bindings bindings = engine.createBindings();
        bindings.putAll(ctx);
        try {
            engine.eval(script, bindings);
        } catch (ScriptException e) {
            throw new OpenApiException(e, ApiErrorCode.HTTP_INTERNAL_ERROR, e.getMessage());
        }
        ctx.putAll(bindings);
    }
}
