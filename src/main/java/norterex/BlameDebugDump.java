/*
 * Writes debugging dumps of a blame computation as text files, but only when the
 * blame.debug.output setting names an existing directory. dump creates a fresh subdirectory there.
 * It writes a commit-graph table (_graph), a per-root listing of version chains (_overview), and
 * one file per graph entry. Each entry file holds that version's lines with their parent, out and
 * child links. The entries returned by writeGraph set the order and names of the per-node files.
 * The row formatters share column widths derived from the largest node size, node number and line
 * number, so the columns line up.
 */
package norterex;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("PublicMethodWithoutLogging")
public class BlameDebugDump {
    private static final Logger2 LOG = LogFactory.getLogger("blame.debug");

    /**
     * Read once at class load; null when the setting is absent, which turns dump into a no-op.
     */
    @Nullable
    private static final Path OUTPUT_DIR;

    static {
        String path = Defaults.getString("blame.debug.output", null);
        OUTPUT_DIR = path != null ? Paths.get(path) : null;
    }

    /**
     * Writes every dump file for one blame result; an IOException is logged and stops the
     * remaining files instead of propagating.
     */
    public static void dump(BlameResult graph, Map callback) {
        if (OUTPUT_DIR == null) {
            return;
        }
        // A configured but missing directory only produces a warning; no directory is created.
        if (!Files.isDirectory(OUTPUT_DIR)) {
            LOG.warn("Output directory '" + OUTPUT_DIR + "' does not exist.");
            return;
        }

        try {
            BlameTable repository = graph.repository();
            NodeRef root = repository.root();
            CommitGraph prototype = CommitGraph.of(callback, repository);
            // Each call gets its own uniquely named subdirectory, prefixed with the root commit's
            // id prefix, so repeated dumps do not overwrite each other.
            Path dir = Files.createTempDirectory(OUTPUT_DIR, root.commitInfo().idPrefix());

            List<GraphEntry> entries;
            try (BufferedWriter writer = Files.newBufferedWriter(dir.resolve("_graph"))) {
                // The graph must be written first, because its returned entries drive the per-node
                // files below.
                entries = writeGraph(prototype, new PrintWriter(writer), null, true);
            }

            try (BufferedWriter writer = Files.newBufferedWriter(dir.resolve("_overview"))) {
                writeOverview(graph, new PrintWriter(writer), false);
            }

            // i numbers the node files in graph-entry order, padded with '0' to five characters so
            // the file names follow that order.
            int i = 0;
            for (GraphEntry entry : entries) {
                NodeRef ref = entry.ref();

                try (BufferedWriter writer = Files.newBufferedWriter(dir.resolve("nodes" + PathUtils.pad(String.valueOf(i), 5, 0, '0') + "." + CommitNames.name(ref.id())))) {
                    // includeText is false, so line text is written as a hash; the widths use the
                    // graph-wide maxima so every node file has the same columns.
                    writeCommits(graph.node(ref), graph.maxNodeNumber(), graph.maxLineNumber(), new PrintWriter(writer), false);
                }
                i++;
            }
        } catch (IOException e) {
            LOG.error(e.getMessage(), e);
        }
    }

    /**
     * Formats the filtered entries as a table with the commit id in one column and role letter,
     * optional summary and decorations in the other. It prints the table and returns the list
     * graph.entries produced, so callers can walk it.
     */
    public static List<GraphEntry> writeGraph(@NotNull CommitGraph graph, @NotNull PrintWriter writer, @Nullable CommitFilter filter, boolean includeInfo) {
        List<GraphEntry> entries = graph.entries(filter, false);

        List<String> lines = TableFormatter.format(entries, new RowComparator(), (Function<GraphEntry, String>) t -> t.ref().id().value(), (Function<GraphEntry, String>) t -> {
            Role role = t.role();
            // Role letters: S selected, h history, . auxiliary; any other role gets no letter.
            String result = (role == Role.selected ? "S" : role == Role.history ? "h" : role == Role.auxiliary ? "." : "");
            result += (includeInfo ? " " + t.summary().text() : "");
            result += describeDecorations(t);
            return result;
        }, true);
        TableFormatter.print(lines, writer, false);
        return entries;
    }

    /**
     * Walks version chains starting at the snapshot root. Each chain is followed through
     * next(false), and every child version met on the way is queued as the root of another chain.
     * Those chains are printed after the one that contains them.
     */
    public static void writeOverview(@NotNull BlameResult graph, @NotNull PrintWriter writer, boolean includeInfo) {
        List<NodeRef> todo = new ArrayList<>();
        todo.add(graph.snapshot().root());

        // processed keeps a version reachable from several chains from being printed twice, and it
        // lets a queued child that was already walked be skipped.
        Set<NodeRef> processed = new HashSet<>();

        int length = 0;
        for (NodeRef ref : graph.refs()) {
            BlameVersion node = graph.node(ref);
            length = Math.max(length, node.size());
        }
        // Number of decimal digits of the largest value: a maximum node size of 250 gives (int)
        // 2.39 + 1 = 3 columns.
        length = (int)Math.log10(length) + 1;
        int idLength = (int)Math.log10(graph.maxNodeNumber()) + 1;
        int lineLength = (int)Math.log10(graph.maxLineNumber()) + 1;

        boolean empty = true;
        while (todo.size() > 0) {
            NodeRef root = todo.remove(0);
            if (!processed.add(root)) {
                continue;
            }

            if (!empty) {
                writer.println("");
            } else {
                empty = false;
            }
            writer.println("=== Root   " + nodeName(root) + " ===");

            NodeRef ref = root;
            while (ref != null) {
                processed.add(ref);

                BlameVersion node = graph.node(ref);

                List<BlameVersion> list = node.children();
                List<NodeRef> merged = new ArrayList<>();
                for (BlameVersion mergedInto : list) {
                    merged.add(mergedInto.ref());
                }
                // Children are only queued here, not walked; the processed check at the top of the
                // outer loop drops any already printed.
                todo.addAll(merged);

                BlameVersion mergedInto = node.mergedInto();
                StringBuilder builder = new StringBuilder();
                builder.append("=== Commit [").append(node.number()).append("] ");
                builder.append(nodeName(ref));
                if (mergedInto != null) {
                    builder.append(" (merged into ");
                    builder.append(nodeName(mergedInto.ref()));
                    builder.append(")");
                }
                if (merged.size() > 0) {
                    builder.append(" (merging ").append(merged).append(")");
                }
                if (node.isBinary()) {
                    builder.append(" binary");
                }
                if (!node.isValid()) {
                    builder.append(" invalid");
                }
                builder.append(" ===");
                writer.println(builder.toString());

                if (includeInfo) {
                    List<GraphLine> lines = node.lines();
                    for (int i = 0; i < lines.size(); i++) {
                        GraphLine line = lines.get(i);
                        GraphLine parentA = line.parentA();
                        GraphLine parentB = line.parentB();
                        BlameVersion parentNode = line.parentNode();
                        GraphLine outA = line.outA();
                        BlameVersion outNode = line.outNode();
                        // An out link pointing back at the line itself carries no information, so
                        // its slot is left blank.
                        if (outA == line) {
                            outA = null;
                            outNode = null;
                        }
                        GraphLine childA = line.childA();
                        GraphLine childB = line.childB();
                        BlameVersion childNode = line.childNode();
                        // Child links equal to the matching parent link are blanked, so only
                        // differing links show.
                        if (childA == parentA) {
                            childA = null;
                        }
                        if (childB == parentB) {
                            childB = null;
                        }

                        StringBuilder lineBuilder = new StringBuilder();
                        lineBuilder.append(PathUtils.pad(String.valueOf(i + 1), length, 0, ' ')).append(" [");
                        lineBuilder.append(PathUtils.pad(String.valueOf(line.number()), idLength, 0, ' ')).append("] ");
                        lineBuilder.append(nodeName(line.ref())).append(" ");
                        lineBuilder.append(formatParentSlot(parentA, parentNode, "p", idLength, lineLength)).append(" ");
                        // The second parent slot shows parentB only when it differs from parentA,
                        // so a shared parent appears once.
                        lineBuilder.append(formatParentSlot(parentA != parentB ? parentB : null, parentNode, "p", idLength, lineLength)).append(" ");
                        lineBuilder.append(formatParentSlot(outA, outNode, "o", idLength, lineLength)).append(" ");
                        lineBuilder.append(formatParentSlot(childA, childNode, "c", idLength, lineLength)).append(" ");
                        lineBuilder.append(formatParentSlot(childB != childA ? childB : null, childNode, "c", idLength, lineLength)).append(" ");
                        lineBuilder.append(new String(line.textBytes(), StandardCharsets.UTF_8));
                        writer.println(lineBuilder.toString());
                    }
                }

                // next(false) gives the following version in this chain; null ends the inner loop.
                BlameVersion next = node.next(false);
                ref = next != null ? next.ref() : null;
            }
        }
    }

    /**
     * Prints one row per line of a single version: position, line number and version name, then
     * either a text hash or the text. Then come two parent slots, one out slot and two child
     * slots, using the same blanking rules as the overview.
     */
    private static void writeCommits(@NotNull BlameVersion node, int maxIdAll, int maxLineId, @NotNull PrintWriter writer, boolean includeText) {
        int length = (int)Math.log10(node.size()) + 1;
        int idLength = (int)Math.log10(maxIdAll) + 1;
        int lineLength = (int)Math.log10(maxLineId) + 1;

        List<GraphLine> lines = node.lines();

        for (int i = 0; i < lines.size(); i++) {
            GraphLine line = lines.get(i);
            GraphLine parentA = line.parentA();
            GraphLine parentB = line.parentB();
            BlameVersion parentNode = line.parentNode();
            GraphLine outA = line.outA();
            BlameVersion outNode = line.outNode();
            if (outA == line) {
                outA = null;
                outNode = null;
            }
            GraphLine childA = line.childA();
            GraphLine childB = line.childB();
            BlameVersion childNode = line.childNode();
            if (childA == parentA) {
                childA = null;
            }
            if (childB == parentB) {
                childB = null;
            }

            StringBuilder builder = new StringBuilder();
            String text = new String(line.textBytes(), StandardCharsets.UTF_8);
            builder.append(PathUtils.pad(String.valueOf(i + 1), length, 0, ' ')).append(" [");
            builder.append(PathUtils.pad(String.valueOf(line.number()), idLength, 0, ' ')).append("] ");
            builder.append(nodeName(line.ref()));
            if (includeText == false) {
                // Writes the text's String hash as uppercase hex padded with '0' to ten
                // characters, so equal texts show equal codes without printing them.
                builder.append(" ").append(PathUtils.pad(Integer.toHexString(Math.abs(text.hashCode())).toUpperCase(), 10, 0, '0'));
            }
            builder.append(" ").append(formatChildSlot(parentA, parentNode, "p", idLength, lineLength)).append(" ");
            builder.append(formatChildSlot(parentA != parentB ? parentB : null, parentNode, "p", idLength, lineLength)).append(" ");
            builder.append(formatChildSlot(outA, outNode, "o", idLength, lineLength)).append(" ");
            builder.append(formatChildSlot(childA, childNode, "c", idLength, lineLength)).append(" ");
            builder.append(formatChildSlot(childB != childA ? childB : null, childNode, "c", idLength, lineLength));
            if (includeText) {
                builder.append(" ").append(text);
            }
            writer.println(builder);
        }
    }

    @NotNull
    private static String nodeName(@Nullable NodeRef ref) {
        return ref == null ? PathUtils.padToWidth("", CommitNames.WIDTH, ' ') : CommitNames.name(ref.id());
    }

    /**
     * A missing line yields blanks of the same width as a filled slot: numWidth 3 and otherWidth 2
     * give width 7 for text like p12/4. When line is non-null, node is required to be non-null
     * too.
     */
    private static String formatParentSlot(@Nullable GraphLine line, @Nullable BlameVersion node, @NotNull String prefix, int numWidth, int otherWidth) {
        if (line == null) {
            // one char for the prefix, then numWidth for the line number, then 1 for /, then otherWidth for the node number
            return PathUtils.pad("", 1 + numWidth + 1 + otherWidth, 0, ' ');
        }
        return PathUtils.pad(prefix + line.number() + "/" + Assertions.notNull(node).number(), 1 + numWidth + 1 + otherWidth, 0, ' ');
    }

    /**
     * The slot holds two commit names plus the numbers and five bracket, slash and padding
     * characters: width is 2 × WIDTH + numWidth + otherWidth + 5, so numWidth 3 and otherWidth 2
     * give 2 × WIDTH + 10.
     */
    private static String formatChildSlot(@Nullable GraphLine line, @Nullable BlameVersion node, @NotNull String prefix, int numWidth, int otherWidth) {
        Assertions.check(prefix.length() < 10);
        // node name + [line number] + / + node name + [node number]
        int width = CommitNames.WIDTH + 1 + numWidth + 1 + 1 + CommitNames.WIDTH + 1 + otherWidth + 1;
        if (line == null) {
            return PathUtils.pad("", width, 0, ' ');
        }
        return PathUtils.pad(nodeName(line.ref()) + "[" + line.number() + "]/" + nodeName(Assertions.notNull(node).ref()) + "[" + Assertions.notNull(node).number() + "]", width, 0, ' ');
    }

    /**
     * Two passes put head refs without a kind first, each as [*label]. The remaining refs open
     * with < when they have a kind. A decoration without a ref falls back to its owner ref, then
     * its text, then a text % owner form. If none of these is present, it throws
     * ConsistencyException.
     */
    private static String describeDecorations(@NotNull GraphEntry entry) {
        StringBuilder builder = new StringBuilder();

        // first pass: head references without a kind
        for (Decoration decoration : entry.decorations()) {
            DecorationRef ref = decoration.ref();
            if (ref != null) {
                RefKind kind = ref.kind();
                if (kind == null && ref.isHead()) {
                    builder.append("[");
                    appendFlag(Assertions.notNull(ref), builder);
                    builder.append(decoration.label());
                    builder.append("]");
                }
            }
        }

        // second pass: everything else
        for (Decoration decoration : entry.decorations()) {
            DecorationRef ref = decoration.ref();
            if (ref != null) {
                RefKind kind = ref.kind();
                if (kind == null && ref.isHead()) {
                    continue;
                }
                builder.append(kind != null ? "<" : "[");
                appendFlag(Assertions.notNull(ref), builder);
                builder.append(decoration.label());
                builder.append("]");
            } else {
                if (decoration.hasOwnerRef()) {
                    builder.append("[");
                    appendFlag(Assertions.notNull(decoration.ownerRef()), builder);
                    builder.append(decoration.ownerLabel());
                    builder.append("]");
                } else {
                    if (decoration.hasText()) {
                        builder.append("[");
                        builder.append(decoration.text());
                        builder.append("]");
                    } else {
                        if (decoration.hasPercent()) {
                            builder.append("[");
                            appendFlag(Assertions.notNull(decoration.ownerRef()), builder);
                            builder.append(decoration.text());
                            builder.append(" % ");
                            builder.append(decoration.ownerLabel());
                            builder.append("]");
                        } else {
                            throw new ConsistencyException();
                        }
                    }
                }
            }
        }

        if (builder.length() == 0) {
            return "";
        }

        // A non-empty result gets one leading space so it can follow the role text directly.
        return " " + builder.toString().trim();
    }

    /**
     * Marks head refs with a leading *.
     */
    private static void appendFlag(@NotNull DecorationRef ref, @NotNull StringBuilder builder) {
        if (ref.isHead()) {
            builder.append("*");
        }
    }
}
