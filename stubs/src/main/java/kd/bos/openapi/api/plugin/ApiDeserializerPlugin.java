/* Stand-in for the host platform: the deserializer plugin interface of an open API. */
package kd.bos.openapi.api.plugin;

public interface ApiDeserializerPlugin {
}
