/* Stand-in for the host platform: the scenes of read/write splitting. */
package kd.bos.db.splittingread;

public enum RWScenes {
    openapi
}
