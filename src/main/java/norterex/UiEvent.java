package norterex;

import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;

/**
 * An SWT event of the given type, to be handed on to a view's control.
 */
public final class UiEvent {
	private final int type;
	private final Event event;

	public UiEvent(int type, @NotNull Event event) {
		this.type = type;
		this.event = event;
	}

	public int getType() {
		return type;
	}

	@NotNull
	public Event getEvent() {
		return event;
	}
}
