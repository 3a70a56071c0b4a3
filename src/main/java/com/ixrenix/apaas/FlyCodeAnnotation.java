/*
 * Runtime-retained name under which a class or method is exposed to scripts.
 */
package com.ixrenix.apaas;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface FlyCodeAnnotation {
    String name();
}
