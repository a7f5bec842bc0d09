/* Stand-in for the host platform: the plugin interface of an entry-rows API. */
package kd.bos.openapi.api.plugin;

import kd.bos.openapi.api.plugin.upper.ApiPlugin;

public interface ApiDeleteEntryRowsPlugin extends ApiPlugin {
}
