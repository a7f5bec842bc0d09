/* Stand-in for the host platform: salted one-way password hashes. */
package kd.bos.util;

public class PasswordEncryptUtil {

    public static String getEncryptePasswordWithSalt(String password) {
        throw new UnsupportedOperationException("getEncryptePasswordWithSalt");
    }
}
