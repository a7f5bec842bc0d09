/* Stand-in for the host platform: the root of the open-API plugin interfaces. */
package kd.bos.openapi.api.plugin.upper;

public interface ApiPlugin {
}
