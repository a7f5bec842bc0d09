/* Stand-in for the host platform: marks a class as internal to the SDK. */
package kd.sdk.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
public @interface SdkInternal {
}
