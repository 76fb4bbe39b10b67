/*
 * Stand-in for the outside tracing library's annotation: names the instrumentation adapters that
 * injected the trace into a method.
 */
package com.ibm.ws.ras.internal.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD, ElementType.CONSTRUCTOR })
public @interface InjectedTrace {
    String[] value();
}
