/* Stand-in for the host platform: the script engine settings. */
package kd.bos.script;

public class ProjectInitializerManager {

    public static boolean getEngineAutoDebug() {
        return false;
    }
}
