/* Stand-in for the host platform: this JVM's instance id. */
package kd.bos.instance;

public class Instance {

    public static String getInstanceId() {
        return System.getProperty("instance.id", "host-1");
    }
}
