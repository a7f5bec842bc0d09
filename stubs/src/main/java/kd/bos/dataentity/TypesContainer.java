/* Stand-in for the host platform: creates an instance of a class by name. */
package kd.bos.dataentity;

import kd.bos.exception.KDException;

public class TypesContainer {

    public static Object createInstance(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new KDException("type " + className + " cannot be created: " + e);
        }
    }
}
