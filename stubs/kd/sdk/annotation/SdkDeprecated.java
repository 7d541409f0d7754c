// Stand-in for the SDK's deprecation marker (kd.sdk.annotation.SdkDeprecated).
package kd.sdk.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target({ElementType.TYPE, ElementType.METHOD})
public @interface SdkDeprecated {
}
