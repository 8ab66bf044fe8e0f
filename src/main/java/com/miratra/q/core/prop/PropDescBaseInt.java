package com.miratra.q.core.prop;

import org.jetbrains.annotations.NotNull;

/**
 * An int setting described by {@link QPropDescI} on the subclass or its {@code extends} type.
 * Each read looks the value up again: key, then the alternates, then def; a set value that is no
 * number gives def, and the result is kept within min and max.
 */
public abstract class PropDescBaseInt {
	protected PropDescBaseInt() {
	}

	private @NotNull QPropDescI getDescriptor() {
		return PropLookup.find(getClass(), QPropDescI.class, PropDescBaseInt.class);
	}

	public int getValue() {
		final QPropDescI desc = getDescriptor();
		final String text = PropLookup.read(desc.key(), desc.alternates());
		int value = desc.def();
		if (text != null) {
			try {
				value = Integer.parseInt(text.trim());
			}
			catch (NumberFormatException e) {
				// keeps def
			}
		}
		return Math.max(desc.min(), Math.min(desc.max(), value));
	}

	public int get() {
		return getValue();
	}
}
