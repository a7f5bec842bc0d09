/* Stand-in for the host platform: the platform's symmetric decryption of a stored parameter. */
package kd.bos.util;

public class EncryptUtils {

    public static String decrypt(String key, String text) throws Exception {
        throw new UnsupportedOperationException("decrypt");
    }
}
