package com.miratra.q.core.prop;

import java.lang.annotation.Annotation;
import java.lang.reflect.AnnotatedType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.Defaults;

/**
 * Finds a property's annotation and reads its raw value through {@link Defaults}.
 */
final class PropLookup {
	private PropLookup() {
	}

	/**
	 * The annotation on the class itself, or on its {@code extends} type (also where an anonymous
	 * class comes from {@code new @QPropDescX(...) Base() {}}), searched up to base.
	 */
	static @NotNull <A extends Annotation> A find(@NotNull Class<?> type, @NotNull Class<A> annotationType, @NotNull Class<?> base) {
		for (Class<?> cls = type; cls != null && cls != base; cls = cls.getSuperclass()) {
			A annotation = cls.getAnnotation(annotationType);
			if (annotation != null) {
				return annotation;
			}
			final AnnotatedType superType = cls.getAnnotatedSuperclass();
			annotation = superType != null ? superType.getAnnotation(annotationType) : null;
			if (annotation != null) {
				return annotation;
			}
		}
		throw new IllegalStateException(type.getName() + " carries no @" + annotationType.getSimpleName());
	}

	/**
	 * The value set under key, else under the first set alternate key, else null.
	 */
	static @Nullable String read(@NotNull String key, @NotNull String[] alternates) {
		String value = Defaults.getProperty(key, null);
		for (int i = 0; value == null && i < alternates.length; i++) {
			for (String alternate : alternates[i].split(",")) {
				alternate = alternate.trim();
				if (!alternate.isEmpty()) {
					value = Defaults.getProperty(alternate, null);
					if (value != null) {
						break;
					}
				}
			}
		}
		return value;
	}
}
