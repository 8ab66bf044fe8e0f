/*
 * A selector whose key is the selector itself and whose filter keeps every ref as it is.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

class AsIsSelector implements Selector {

	@Override
	@NotNull
	public Object getKey() {
		return this;
	}

	@Override
	@NotNull
	public RefFilter select(@NotNull Set set) {
		return new AsIsSelection(this);
	}

	@Override
	public String toString() {
		return "as-is";
	}
}
