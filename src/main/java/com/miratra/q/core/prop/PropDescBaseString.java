package com.miratra.q.core.prop;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A text setting described by {@link QPropDescS} on the subclass or its {@code extends} type.
 * Each read looks the value up again: key, then the alternates, then def (null when left out).
 */
public abstract class PropDescBaseString {
	protected PropDescBaseString() {
	}

	private @NotNull QPropDescS getDescriptor() {
		return PropLookup.find(getClass(), QPropDescS.class, PropDescBaseString.class);
	}

	public @Nullable String getValue() {
		final QPropDescS desc = getDescriptor();
		return getValue(QPropDescS.NO_DEFAULT.equals(desc.def()) ? null : desc.def());
	}

	/**
	 * Like {@link #getValue()}, with def in place of the annotation's default.
	 */
	public @Nullable String getValue(@Nullable String def) {
		final QPropDescS desc = getDescriptor();
		final String value = PropLookup.read(desc.key(), desc.alternates());
		return value != null ? value : def;
	}

	public @Nullable String get() {
		return getValue();
	}
}
