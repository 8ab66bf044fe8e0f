/*
 * Filter contract: isRelevant tests a node, accepts may return null besides true or false,
 * acceptsCompletely gives a plain answer, and prepare takes a context.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ItemFilter
{
	public boolean isRelevant(@NotNull FilterNode item);

	@Nullable
	public Boolean accepts(@NotNull FilterEntry item);

	public boolean acceptsCompletely(@NotNull FilterEntry item);

	public void prepare(@NotNull FilterContext item);
}
