/* Stand-in for the host platform: runs the custom web services that the host registered by name. */
package kd.bos.service.webapi;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.TypesContainer;
import kd.bos.exception.KDException;

public class CustomWebApiService {

    /** A custom web service: its answer to the arguments of a call. */
    public interface Service {
        String call(String appId, String args);
    }

    private static final Map<String, String> SERVICES = new ConcurrentHashMap<>();

    public static void register(String serviceName, String className) {
        SERVICES.put(serviceName, className);
    }

    public String call(String appId, String serviceName, String args) {
        String className = SERVICES.get(serviceName);
        if (className == null) {
            throw new KDException("custom web service " + serviceName + " of app " + appId + " does not exist");
        }
        return ((Service) TypesContainer.createInstance(className)).call(appId, args);
    }
}
