/* Stand-in for the host platform: generates complex passwords. */
package kd.bos.openapi.common.util;

public class EncryptUtil {

    public static String generatePwCode() {
        throw new UnsupportedOperationException("generatePwCode");
    }
}
