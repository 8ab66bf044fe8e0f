package com.miratra.q.core.prop;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Describes a boolean setting read by {@link PropDescBase}: its key, older keys and default.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.TYPE_USE})
public @interface QPropDescB {
	String key();

	/**
	 * Older keys, each entry may list several separated by commas. Read only when key is unset.
	 */
	String[] alternates() default {};

	boolean def();

	String desc() default "";

	boolean needsRestart() default true;
}
