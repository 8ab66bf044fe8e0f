package com.miratra.q.core.prop;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Describes a text setting read by {@link PropDescBaseString}. Without def the value is null when
 * the setting is unset.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.TYPE_USE})
public @interface QPropDescS {
	/**
	 * Stands for a left-out def, since an annotation cannot default to null.
	 */
	String NO_DEFAULT = "\u0000";

	String key();

	/**
	 * Older keys, each entry may list several separated by commas. Read only when key is unset.
	 */
	String[] alternates() default {};

	String def() default NO_DEFAULT;

	String desc() default "";

	/**
	 * Values offered to the user when editing the setting.
	 */
	String[] suggestions() default {};

	boolean needsRestart() default true;
}
