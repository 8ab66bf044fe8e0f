/*
 * Text sink that splits incoming text with SHA_PATTERN and sends accepted matches to its target as
 * selectCommit links; all other text passes through unchanged.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

class ShaLinkingWriter implements TextSink {

	final TextSink target;
	final CommitDetailsView owner;

	ShaLinkingWriter(CommitDetailsView owner, TextSink target) {
		this.owner = owner;
		this.target = target;
	}

	/**
	 * The toggle assumes tokens start with plain text, so odd indices are matches. For example,
	 * "see abc1234." gives ["see ", "abc1234", "."], and only index 1 is linked, because "." is
	 * not a letter or digit.
	 */
	@Override
	public void appendText(@NotNull String text) {
		// tokens alternate between plain text and pattern matches
		List<String> tokens = PathUtils.splitByPattern(text, CommitDetailsView.SHA_PATTERN);
		boolean isInSection = false;
		for (int i = 0; i < tokens.size(); i++) {
			String token = tokens.get(i);
			if (isInSection && CommitDetailsView.isShaToken(tokens, i)) {
				target.appendLink(token, "norterex://selectCommit?" + token);
			} else {
				target.appendText(token);
			}
			isInSection = !isInSection;
		}
	}

	@Override
	public void appendLink(@NotNull String text, @NotNull String link) {
		target.appendLink(text, link);
	}
}
