/*
 * Runtime-retained annotation for methods that carries one int, so the value can be read by
 * reflection while the app runs.
 */
package app.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface MethodIdAnnotation {
    int value();
}
