/*
 * Computes blame for a new version of a file by comparing it with the version recorded before it
 * in a BlameTable. computeBlame copies the previous lines, loads the new content, chooses UTF-8 or
 * the table's charset and registers a new BlameVersion. With no previous version every line is
 * recorded as starting there. Otherwise the lines are diffed against the nearest complete earlier
 * version, and applyEdits carries unchanged lines over, adds changed lines with predecessor ranges
 * from computeRanges and attaches deleted lines to the line that follows them. The static block
 * collects charsets whose decoders average one char per byte.
 */
package norterex;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import com.miratra.io.EncodingDetectingReaderFactory;
import com.miratra.shared.io.TextReadException;
import lombok.SneakyThrows;
import org.eclipse.jgit.diff.RawText;
import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class FileDiffer {
	private static final Logger2 blameLinesKey = LogFactory.create("deepgit.blame.lines");
	private static final Set singleByteCharsets = new HashSet();
	private static final Set charsetNames = new HashSet();

	static {
		for (Charset aliases : Charset.availableCharsets().values()) {
			var encoder = aliases.newDecoder();
			if ((double)encoder.averageCharsPerByte() == 1.0) {
				singleByteCharsets.add(aliases.name());
			}
		}

	}

	private final BlameTable history;
	private final RefCommits contentSource;
	private final RevWalk revWalk;
	private final FileLineReader lineSplitter;
	private boolean skipEmptyLines;

	public FileDiffer (@NotNull BlameTable history, @NotNull RefCommits contentSource, @NotNull FileLineReader lineSplitter) {
		this.history = history;
		this.contentSource = contentSource;
		this.revWalk = contentSource.getRevWalk();
		this.lineSplitter = lineSplitter;
	}

	/** Whether blank lines are left out when the lines of two versions are matched. */
	public void setSkipEmptyLines (boolean skipEmptyLines) {
		this.skipEmptyLines = skipEmptyLines;
	}

	@Nullable
	@SneakyThrows
	public CommitId computeBlame (@Nullable FileVersion aLastInfo, @NotNull FileVersion aInfo, boolean replacePreviousHistory) {
		// When there is no previous version, fileHistory stays null and every new line is later
		// recorded as starting in this version.
		BlameVersion fileHistory = aLastInfo != null ? this.history.getVersion(aLastInfo.revision) : null;
		List result = null;
		boolean fullBinary = false;
		if (fileHistory != null) {
			// Copy of the previous version's lines, used as the old side of the diff only if the
			// walk below stops at that same version.
			result = new ArrayList();
			fullBinary = fileHistory.isBinary();
			Iterator lineIterator = fileHistory.getLines().iterator();

			while (lineIterator.hasNext()) {
				BlameLine blob = (BlameLine)lineIterator.next();
				result.add(new Line(blob.getContent(), blob.getLineData()));
			}
		}

		Assertions.check(this.history.findVersion(aInfo.revision) == null);
		RevCommit commit = this.revWalk.parseCommit(CommitIdConverter.toObjectId(aInfo.revision.getCommitId()));
		byte[] content = null;
		Charset charset = this.history.getCharset();
		boolean binary = false;
		List newLines;
		BlameVersion blametext;

		try {
			RepoPath path = aInfo.revision.getPath();
			content = this.loadContent(aInfo);
			// Content is null for anything but a regular or executable file, so such entries are
			// never binary.
			binary = content != null && RawText.isBinary(content);
			List blameLines;
			// Binary content is re-read as text lines, and each line is stored as its UTF-8 bytes
			// with a zero LineContent key.
			if (binary) {
				blameLines = readLines(aInfo, this.contentSource);
				newLines = toLineEntries(blameLines);
			} else {
				boolean utf8 = false;
				// A byte-order mark or valid UTF-8 switches the charset to UTF-8 and makes the
				// splitter skip the mark's bytes; otherwise splitting starts at offset 0.
				if (content != null && (EncodingDetectingReaderFactory.getBomLength(content) > 0 || EncodingDetectingReaderFactory.isValidUtf8(content))) {
					charset = StandardCharsets.UTF_8;
					utf8 = true;
				}

				if (content != null) {
					newLines = this.lineSplitter.splitLines(content, utf8 ? EncodingDetectingReaderFactory.getBomLength(content) : 0);
				} else {
					// Only non-regular entries reach here, and readLines gives them the single
					// line "No file".
					blameLines = readLines(aInfo, this.contentSource);
					newLines = toLineEntries(blameLines);
				}
			}

			blametext = this.history.createVersion(new CommitPath(CommitIdConverter.toCommitId(commit), path), binary, isRegularFile(aInfo));
		} catch (IOException e) {
			throw new GitException(e);
		}

		// The new version is added before it has any lines, linked to fileHistory, with
		// replacePreviousHistory passed through.
		this.history.addVersion(blametext, fileHistory, replacePreviousHistory);
		if (fileHistory == null) {
			// Each line becomes its own source with no predecessor range and is not marked
			// modified.
			for (int i = 0; i < newLines.size(); ++i) {
				Line line = (Line)newLines.get(i);
				BlameLine blame = blametext.addLine(line.getBytes(), line.getData(), null, charset);
				blame.setOrigin(blametext.getRevision(), blametext);
				blame.setModified(false);
				blame.setSource(blame, blametext, null, null, null, false);
			}
			// Both normal exits return null, and the result is kept in the table.
			return null;
		}

		// Walk back to the nearest complete version
		BlameVersion passText;
		BlameVersion previous;
		// Follows getPrevious(true) until a complete version is found; if the chain ends first,
		// the oldest version reached is used although it is incomplete.
		for (passText = fileHistory; !passText.isComplete(); passText = previous) {
			previous = passText.getPrevious(true);
			if (previous == null) {
				break;
			}
		}

		List passLines;
		boolean passBinary;
		List edits;
		if (passText != fileHistory) {
			passLines = new ArrayList();
			Iterator passIterator = passText.getLines().iterator();

			while(passIterator.hasNext()) {
				BlameLine b = (BlameLine)passIterator.next();
				passLines.add(new Line(b.getContent(), b.getLineData()));
			}

			passBinary = passText.isBinary();
		} else {
			passLines = result;
			passBinary = fullBinary;
		}

		if (passBinary || binary) {
			// If either side is binary, one edit replaces everything, e.g. 3 old and 5 new lines
			// give old 0..2 to new 0..4; an empty side gives an end of -1.
			edits = Collections.singletonList(new LineEdit("different", 0, passLines.size() - 1, 0, newLines.size() - 1));
		} else {
			// Otherwise the edits come from the two sequences of line data, with blank lines left
			// out of the matching when skipEmptyLines is set.
			edits = skipEmptyLines ? LineEdit.computeEditsSkippingEmptyLines(toSequence(passLines), toSequence(newLines))
				: LineEdit.computeEdits(toSequence(passLines), toSequence(newLines));
		}

		applyEdits(edits, passLines, newLines, passText, blametext, charset);
		return null;
	}

	@Nullable
	private byte[] loadContent (FileVersion info) throws GitException {
		return !isRegularFile(info) ? null : RefCommits.readBlob(this.contentSource, info.blobId);
	}

	private static PathIndex toSequence (List lines) {
		PathIndex result = new PathIndex();
		Iterator lineIterator = lines.iterator();

		while(lineIterator.hasNext()) {
			Line line = (Line)lineIterator.next();
			result.add(line.getData());
		}

		return result;
	}

	@NotNull
	private static List readLines (@NotNull FileVersion aInfo, @NotNull RefCommits aContentSource) throws TextReadException, InputException {
		ArrayList result = new ArrayList();
		if (!isRegularFile(aInfo)) {
			return Collections.singletonList("No file");
		} else {
			// The blob is read inside the supplier, so a GitException there is wrapped in
			// InputException to get out of it.
			TextReader.readLines(new LineDecoder(), result, () -> {
				try {
					return new ByteArrayInputStream(RefCommits.readBlob(aContentSource, aInfo.blobId));
				} catch (GitException e) {
					throw new InputException(e);
				}
			});
			return result;
		}
	}

	private static boolean isRegularFile (FileVersion info) {
		return info.fileMode == FileMode.REGULAR_FILE || info.fileMode == FileMode.EXECUTABLE_FILE;
	}

	private static List toLineEntries (@NotNull List aLines) {
		List result = new ArrayList();
		Iterator lineIterator = aLines.iterator();

		while(lineIterator.hasNext()) {
			String line = (String)lineIterator.next();
			byte[] contentArray = line.getBytes(StandardCharsets.UTF_8);
			result.add(new Line(contentArray, new LineContent(0L, contentArray)));
		}

		return result;
	}

	private static void applyEdits (List edits, List oldLines, List newLines, BlameVersion previousVersion, BlameVersion hunkCollection, @Nullable Charset charset) {
		// old and n are cursors into oldLines and newLines that move together between edits, so
		// the unchanged stretch before each edit must be equally long on both sides.
		int old = 0;
		int n = 0;
		List deletions = new ArrayList();
		Iterator editIterator = edits.iterator();

		while(editIterator.hasNext()) {
			LineEdit e = (LineEdit)editIterator.next();
			int start = e.getOldStart();

			while(old < start) {
				applyLine((Line)newLines.get(n), (Line)oldLines.get(old), hunkCollection, previousVersion, charset, old++);
				++n;
			}

			int[][] ranges = computeRanges(e.getNewStart(), e.getNewEnd(), e.getOldStart(), e.getOldEnd());
			for (int i = e.getNewStart(); i <= e.getNewEnd(); ++i) {
				Line line = (Line)newLines.get(i);
				BlameLine blame = hunkCollection.addLine(line.getBytes(), line.getData(), null, charset);
				blame.setOrigin(hunkCollection.getRevision(), hunkCollection);
				// A hunk that replaces lines one for one marks them modified; an insertion or an
				// unequal replacement does not.
				if (e.getOldCount() == e.getNewCount()) {
					blame.setModified(true);
				} else {
					blame.setModified(false);
				}

				int[] range = ranges[i - e.getNewStart()];
				int startIndex = range[0];
				int endIndex = range[1];
				int prevSize = previousVersion.getLineCount();
				// Predecessor indexes must lie inside the previous version unless it has no lines,
				// in which case no predecessor is recorded.
				Assertions.check(startIndex < prevSize && endIndex < prevSize || prevSize == 0);
				BlameLine startLine;
				BlameLine endLine;
				BlameVersion sourceVersion;
				if (prevSize > 0) {
					startLine = (BlameLine)Assertions.notNull(previousVersion.getLine(startIndex));
					endLine = (BlameLine)Assertions.notNull(previousVersion.getLine(endIndex));
					sourceVersion = previousVersion;
					blame.setPredecessorRange(startLine, endLine, previousVersion);
				} else {
					startLine = null;
					endLine = null;
					sourceVersion = null;
				}

				// The last argument is true only for a pure insertion, where no old lines are
				// replaced.
				blame.setSource(blame, hunkCollection, startLine, endLine, sourceVersion, e.getOldCount() == 0);
			}

			Assertions.check(e.getNewCount() == ranges.length);
			// A pure deletion adds no lines, so it is kept and attached once all the new lines
			// exist.
			if (e.getNewCount() == 0) {
				deletions.add(e);
			}

			// Both cursors move past the edit; on an empty side the end is start - 1, so that
			// cursor stays at start.
			old = e.getOldEnd() + 1;
			n = e.getNewEnd() + 1;
		}

		while(old < oldLines.size()) {
			applyLine((Line)newLines.get(n), (Line)oldLines.get(old), hunkCollection, previousVersion, charset, old++);
			++n;
		}

		// Deleted lines are recorded only if the new version has at least one line to hold them.
		if (hunkCollection.getLineCount() > 0) {
			Iterator deletionIterator = deletions.iterator();

			while(deletionIterator.hasNext()) {
				LineEdit edit = (LineEdit)deletionIterator.next();
				int m = edit.getNewStart();
				if (m >= hunkCollection.getLineCount()) {
					m = edit.getNewEnd();
				}

				Assertions.check(m >= 0 && m <= hunkCollection.getLineCount());
				BlameLine start = hunkCollection.getLine(m);

				for(int i = edit.getOldStart(); i <= edit.getOldEnd(); ++i) {
					BlameLine deletion = previousVersion.getLine(i);
					deletion.setDeletedIn(hunkCollection);
					start.addDeletedLine(deletion);
				}
			}
		}

		Assertions.check(newLines.size() == hunkCollection.getLineCount());
		// The edits are stored only when both versions are complete text and the previous version
		// is the new one's direct predecessor.
		if (hunkCollection.isComplete() && !hunkCollection.isBinary() && previousVersion.isComplete() && !previousVersion.isBinary() && previousVersion == hunkCollection.getPrevious(true)) {
			hunkCollection.setEdits(edits);
		}
	}

	private static int[][] computeRanges (int newStart, int newEnd, int oldStart, int oldEnd) {
		// Returns, for each new line of a hunk, the inclusive range of old lines it stands for.
		int newCount = newEnd - newStart + 1;
		int oldCount = oldEnd - oldStart + 1;
		int[][] ranges = new int[newCount][2];
		int i;
		// With no new lines the result is empty; with at least as many new as old lines, each new
		// line maps to one old line through LineMapper.mapLine.
		if (newCount == 0 || newCount >= oldCount) {
			for(i = 0; i < newCount; ++i) {
				ranges[i][0] = ranges[i][1] = LineMapper.mapLine(newStart, newEnd, newStart + i, oldStart, oldEnd);
			}
		} else {
			// With fewer new lines, each range runs from its mapped start to the line before the
			// next start, and the last reaches oldEnd; mapped starts 10 and 12 over old 10..14
			// give [10,11] and [12,14].
			for(i = 0; i < newCount; ++i) {
				ranges[i][0] = LineMapper.mapLine(newStart, newEnd, newStart + i, oldStart, oldEnd);
				if (i > 0) {
					ranges[i - 1][1] = ranges[i][0] - 1;
				}
			}

			ranges[newCount - 1][1] = oldEnd;
		}

		// In debug mode, verify that the ranges cover every old line
		Set set = DebugMode.isActive() ? new HashSet() : null;
		for (int[] range : ranges) {
			// Each range must be non-empty, so the mapped starts must strictly increase.
			Assertions.check(range[0] <= range[1]);
			if (set != null) {
				for(int k = range[0]; k <= range[1]; ++k) {
					set.add(k);
				}
			}
		}

		if (set != null && ranges.length > 0) {
			for(i = oldStart; i <= oldEnd; ++i) {
				Assertions.check(set.contains(i));
			}
		}

		return ranges;
	}

	private static void applyLine (Line newLine, Line oldLine, BlameVersion hunkCollection, BlameVersion previousVersion, @Nullable Charset charset, int old) {
		BlameLine blame = previousVersion.getLine(old);
		// Identical bytes reuse the old BlameLine object itself, which keeps its origin and
		// source.
		if (Arrays.equals(newLine.getBytes(), oldLine.getBytes())) {
			hunkCollection.appendLine(blame);
		} else {
			// A changed line is marked modified, takes the old line as its only predecessor and
			// inherits that line's source and predecessor data.
			BlameLine current = hunkCollection.addLine(newLine.getBytes(), newLine.getData(), null, charset);
			current.setOrigin(hunkCollection.getRevision(), hunkCollection);
			current.setModified(true);
			current.setPredecessorRange(blame, blame, previousVersion);
			current.setSource(blame.getSourceLine(), blame.getSourceVersion(), blame.getPredecessorStart(), blame.getPredecessorEnd(), blame.getPredecessorVersion(), false);
		}

	}
}
