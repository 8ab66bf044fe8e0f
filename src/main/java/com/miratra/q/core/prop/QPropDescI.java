package com.miratra.q.core.prop;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Describes an int setting read by {@link PropDescBaseInt}: its key, older keys, default and bounds.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.TYPE_USE})
public @interface QPropDescI {
	String key();

	/**
	 * Older keys, each entry may list several separated by commas. Read only when key is unset.
	 */
	String[] alternates() default {};

	int def();

	int min() default Integer.MIN_VALUE;

	int max() default Integer.MAX_VALUE;

	String desc() default "";

	boolean needsRestart() default true;
}
