/*
 * Runtime-retained field annotation that carries a view id and an optional handler method name; an
 * empty click means no listener is set.
 */
package com.eltero.annotation.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Read at runtime by InjectedView: the field gets the view with this id, and when click is given,
 * a click listener that calls the public method of that name taking a View.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface ViewInject {
    int id();
    String click() default "";
}
