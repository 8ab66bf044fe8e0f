package norterex;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;

/**
 * Turns the text typed into a search field into a {@link FileMatcher}.
 */
public interface MatcherFactory {

	/**
	 * Matches texts that contain the typed text, ignoring case.
	 */
	MatcherFactory DEFAULT = text -> {
		String needle = text.toLowerCase(Locale.ROOT);
		return candidate -> candidate.toLowerCase(Locale.ROOT).contains(needle);
	};

	@NotNull
	FileMatcher createPattern(@NotNull String text);
}
