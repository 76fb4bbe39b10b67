/*
 * Stand-in for the outside tracing library's annotation: the trace groups and message bundle of a
 * class. It is only read by trace instrumentation, which this launcher does not run.
 */
package com.ibm.websphere.ras.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE, ElementType.PACKAGE })
public @interface TraceOptions {
    String[] traceGroups() default {};

    String traceGroup() default "";

    String messageBundle() default "";

    boolean traceExceptionThrow() default false;

    boolean traceExceptionHandling() default false;
}
