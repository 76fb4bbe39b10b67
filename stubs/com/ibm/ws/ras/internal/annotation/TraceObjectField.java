/*
 * Stand-in for the outside tracing library's annotation: names the static field that holds a
 * class's TraceComponent, and its type descriptor.
 */
package com.ibm.ws.ras.internal.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface TraceObjectField {
    String fieldName();

    String fieldDesc();
}
