/*
 * Immutable record of a detected rename or copy: the source path, an optional destination commit
 * id, a similarity score and the copy flag.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DetectedRename {

	private final RepoPath source;
	private final int score;
	private final boolean copy;
	@Nullable
	private final CommitId destination;

	public DetectedRename(@NotNull final RepoPath source, @Nullable final CommitId destination, final int score, final boolean copy)
	{
		// The score must be a percentage from 0 to 100. toString example: source a.txt, score 87,
		// not a copy gives "a.txt 87 (rename)".
		Assertions.assertTrue(0 <= score && score <= 100);
		this.source = source;
		this.destination = destination;
		this.score = score;
		this.copy = copy;
	}

	@Override
	public String toString()
	{
		return source + " " + score + " (" + (copy ? "copy" : "rename") + ")";
	}

	@NotNull
	public RepoPath getSource() {
		final RepoPath source = this.source;
		return source;
	}

	@Nullable
	public CommitId getDestination() {
		return destination;
	}

	public int getScore() {
		return score;
	}

	public boolean isCopy() {
		return copy;
	}
}
