/* Stand-in for the host platform: plugins written as scripts, seen through their plugin interface. */
package kd.sdk.kingscript.host;

import java.util.function.BooleanSupplier;

public class ScriptProxyFactory {

    public static Object createPluginProxy(String className, BooleanSupplier autoDebug) {
        throw new UnsupportedOperationException("createPluginProxy");
    }
}
