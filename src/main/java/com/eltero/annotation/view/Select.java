/*
 * A field annotation kept at run time, so reflection can read its selected value and its optional
 * noSelected value.
 */
package com.eltero.annotation.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface Select {
	String selected();
	String noSelected() default "";
}
