/* Stand-in for the host platform: the product line, read from a system property. */
package kd.bos.openapi.base.util;

public class ProductLineUtil {

    public static boolean isXingKongProductLine() {
        return Boolean.getBoolean("openapi.productline.xk");
    }
}
