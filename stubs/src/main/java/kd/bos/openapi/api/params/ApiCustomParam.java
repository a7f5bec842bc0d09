/* Stand-in for the host platform: the param of a custom API. */
package kd.bos.openapi.api.params;

import java.util.Map;

import kd.bos.openapi.api.plugin.upper.ApiPlugin;

public class ApiCustomParam extends ApiParam<Map<String, Object>, ApiPlugin> {
}
