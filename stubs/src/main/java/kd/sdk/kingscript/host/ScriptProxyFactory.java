/*
 * Stand-in for the host platform: plugins written as scripts, seen through their plugin interface.
 * The plugin name names the classpath resource scripts/<name>.js, run in Nashorn; a top-level
 * function of the script answers the interface method of its name, and a method that the script
 * does not define keeps its default.
 */
package kd.sdk.kingscript.host;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import javax.script.Invocable;
import javax.script.ScriptEngine;
import javax.script.ScriptException;

import org.openjdk.nashorn.api.scripting.NashornScriptEngineFactory;
import org.openjdk.nashorn.api.scripting.ScriptObjectMirror;

import kd.bos.openapi.api.plugin.ApiAppendEntryRowsPlugin;
import kd.bos.openapi.api.plugin.ApiDeleteEntryRowsPlugin;
import kd.bos.openapi.api.plugin.ApiDeletePlugin;
import kd.bos.openapi.api.plugin.ApiQueryPlugin;
import kd.bos.openapi.api.plugin.ApiSavePlugin;
import kd.bos.openapi.common.constant.ApiErrorCode;
import kd.bos.openapi.common.exception.OpenApiException;

public class ScriptProxyFactory {

    private static final Class<?>[] PLUGIN_TYPES = {ApiQueryPlugin.class, ApiDeletePlugin.class, ApiSavePlugin.class,
        ApiAppendEntryRowsPlugin.class, ApiDeleteEntryRowsPlugin.class};

    public static Object createPluginProxy(String className, BooleanSupplier autoDebug) {
        ScriptEngine engine = new NashornScriptEngineFactory().getScriptEngine();
        try (InputStream in = ScriptProxyFactory.class.getClassLoader().getResourceAsStream("scripts/" + className + ".js")) {
            if (in == null) {
                throw new OpenApiException(ApiErrorCode.PLUGIN_ERROR, "script " + className + " not found.");
            }
            engine.eval(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException | ScriptException e) {
            throw new OpenApiException(e, ApiErrorCode.PLUGIN_ERROR, "script " + className + " cannot be run: " + e.getMessage());
        }
        return Proxy.newProxyInstance(ScriptProxyFactory.class.getClassLoader(), PLUGIN_TYPES, (proxy, method, args) -> {
            Object function = engine.get(method.getName());
            if (function instanceof ScriptObjectMirror && ((ScriptObjectMirror) function).isFunction()) {
                return ((Invocable) engine).invokeFunction(method.getName(), args == null ? new Object[0] : args);
            }
            if (method.isDefault()) {
                return InvocationHandler.invokeDefault(proxy, method, args);
            }
            switch (method.getName()) {
                case "equals":
                    return proxy == args[0];
                case "hashCode":
                    return System.identityHashCode(proxy);
                default:
                    return "script plugin " + className;
            }
        });
    }
}
