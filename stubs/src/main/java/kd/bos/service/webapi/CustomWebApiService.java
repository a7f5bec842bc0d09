/* Stand-in for the host platform: runs the custom web services that the host registered by name. */
package kd.bos.service.webapi;

public class CustomWebApiService {

    public String call(String appId, String serviceName, String args) {
        throw new UnsupportedOperationException("call");
    }
}
