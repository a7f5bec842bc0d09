/* Stand-in for the host platform: the points at which open-API calls are traced. */
package kd.bos.openapi.common.trace;

public enum OpenTracePoint {
    API_QUERY, QUERY_TOTAL_COUNT, API_SAVE, API_DELETE, API_ENTRY_APPEND, API_ENTRY_DELETE, CUSTOM_API,
    MICRO_API, SCRIPT_EXECUTE, INIT_IMPORT_DATA, OP_EXECUTE
}
