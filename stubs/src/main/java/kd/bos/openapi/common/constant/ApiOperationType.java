/* Stand-in for the host platform: the open-API operation types with their plugin interfaces. */
package kd.bos.openapi.common.constant;

import kd.bos.openapi.api.plugin.ApiAppendEntryRowsPlugin;
import kd.bos.openapi.api.plugin.ApiDeleteEntryRowsPlugin;
import kd.bos.openapi.api.plugin.ApiDeletePlugin;
import kd.bos.openapi.api.plugin.ApiQueryPlugin;
import kd.bos.openapi.api.plugin.ApiSavePlugin;
import kd.bos.openapi.api.plugin.upper.ApiPlugin;
import kd.bos.openapi.common.exception.OpenApiException;

public enum ApiOperationType {
    QUERY("query", ApiQueryPlugin.class),
    SAVE("save", ApiSavePlugin.class),
    DELETE("delete", ApiDeletePlugin.class),
    APPEND_ENTRY_ROWS("appendEntryRows", ApiAppendEntryRowsPlugin.class),
    DELETE_ENTRY_ROWS("deleteEntryRows", ApiDeleteEntryRowsPlugin.class);

    private final String op;
    private final Class<? extends ApiPlugin> pluginClass;

    ApiOperationType(String op, Class<? extends ApiPlugin> pluginClass) {
        this.op = op;
        this.pluginClass = pluginClass;
    }

    public static ApiOperationType getTypeByOp(String operation) {
        for (ApiOperationType type : values()) {
            if (type.op.equals(operation)) {
                return type;
            }
        }
        throw new OpenApiException(ApiErrorCode.Data_Invalid, "operation " + operation + " does not exist");
    }

    public Class<? extends ApiPlugin> getPluginClass() {
        return pluginClass;
    }
}
