/* Stand-in for the host platform: view grants per user and form, given by the host's setup. */
package kd.bos.servicehelper.permission;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PermissionServiceHelper {

    private static final Map<Long, Set<String>> GRANTS = new ConcurrentHashMap<>();

    public static void grant(long userId, String formId) {
        GRANTS.computeIfAbsent(userId, k -> ConcurrentHashMap.newKeySet()).add(formId);
    }

    public static boolean hasViewPermission(long userId, String appId, String formId) {
        return GRANTS.getOrDefault(userId, Set.of()).contains(formId);
    }
}
