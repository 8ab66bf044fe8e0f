/*
 * An immutable step state with an optional count. Commit.getFilterStep reads the count and gives
 * -1 when it is null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class StepInfo {

	private final StepState state;

	private final Integer count;

	public StepInfo(@NotNull StepState state, @Nullable Integer count) {
		this.state = state;
		this.count = count;
	}

	@NotNull
	public StepState getState() {
		final StepState state = this.state;
		return state;
	}

	@Nullable
	public Integer getCount() {
		return this.count;
	}
}
