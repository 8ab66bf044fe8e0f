package com.miratra.q.core.prop;

import org.jetbrains.annotations.NotNull;

/**
 * A boolean setting described by {@link QPropDescB} on the subclass or its {@code extends} type.
 * Each read looks the value up again: key, then the alternates, then def.
 */
public abstract class PropDescBase {
	protected PropDescBase() {
	}

	private @NotNull QPropDescB getDescriptor() {
		return PropLookup.find(getClass(), QPropDescB.class, PropDescBase.class);
	}

	public boolean getValue() {
		final QPropDescB desc = getDescriptor();
		final String set = PropLookup.read(desc.key(), desc.alternates());
		final String value = set != null ? set.trim() : null;
		if ("true".equalsIgnoreCase(value)) {
			return true;
		}
		if ("false".equalsIgnoreCase(value)) {
			return false;
		}
		return desc.def();
	}

	public boolean get() {
		return getValue();
	}

	public boolean value() {
		return getValue();
	}

	public boolean isEnabled() {
		return getValue();
	}

	public boolean getBoolean() {
		return getValue();
	}
}
