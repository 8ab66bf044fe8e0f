package com.miratra.common.gui.theme;

import norterex.ThemeColors;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Gives a control the colours of a named style of the current theme.
 */
public final class ThemeStyler {
	private ThemeStyler() {
	}

	/**
	 * Sets the control's foreground to the theme colour "style.foreground"; a theme without it
	 * leaves the list foreground.
	 */
	public static void applyStyle(@NotNull String style, @NotNull Control control) {
		control.setForeground(ThemeColors.getColor(style + ".foreground", control.getDisplay()));
	}
}
