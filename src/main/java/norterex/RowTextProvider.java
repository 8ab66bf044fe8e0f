package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Writes the text of a graph table row (step label, message, working-tree summary) into a sink.
 */
public interface RowTextProvider {

	/**
	 * True when the text is written only once the row is painted, not up front.
	 */
	boolean isLazy();

	void appendRowText(@NotNull Object row, boolean collapsed, @NotNull MessageSink output);
}
