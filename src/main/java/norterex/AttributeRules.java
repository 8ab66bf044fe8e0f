/*
 * Parses one attributes file into an ordered list of rules, each a JGit pattern with the
 * assignments of its line. load keeps file order, and AttributeSet walks rules and entries from
 * last to first, so later lines and later tokens win. addEntry turns each token into one entry, or
 * four for binary.
 */
package norterex;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jgit.attributes.AttributesRule;
import org.jetbrains.annotations.NotNull;

/**
 * The lines of one attributes file: a pattern and its assignments each. The built-in binary
 * macro is expanded to binary -diff -merge -text; macro definitions ([attr]) are skipped.
 */
final class AttributeRules {
    static final class Rule {
        final AttributesRule pattern;
        final List<AttributeEntry> entries;

        Rule(AttributesRule pattern, List<AttributeEntry> entries) {
            this.pattern = pattern;
            this.entries = entries;
        }
    }

    private final List<Rule> rules = new ArrayList<>();

    /**
     * Lines are trimmed first, so indented comments and macro lines are skipped too; the first
     * whitespace-separated token is the pattern, e.g. "*.png -diff" gives pattern *.png with diff
     * unset.
     */
    void load(@NotNull BufferedReader reader) throws IOException {
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#") || line.startsWith("[attr]"))
                continue;
            final String[] tokens = line.split("\\s+");
            final List<AttributeEntry> entries = new ArrayList<>();
            for (int i = 1; i < tokens.length; i++)
                addEntry(tokens[i], entries);
            rules.add(new Rule(new AttributesRule(tokens[0], ""), entries));
        }
    }

    private static void addEntry(String token, List<AttributeEntry> entries) {
        if (token.startsWith("-"))
            entries.add(new AttributeEntry(token.substring(1), AttributeValue.UNSET));
        else if (token.startsWith("!"))
            entries.add(new AttributeEntry(token.substring(1), AttributeValue.UNSPECIFIED));
        else if (token.contains("=")) {
            // Splits at the first '=', so "eol=crlf" gives name eol and value crlf, and "a=b=c"
            // gives value b=c.
            final int eq = token.indexOf('=');
            entries.add(new AttributeEntry(token.substring(0, eq), AttributeValue.of(token.substring(eq + 1))));
        }
        else {
            entries.add(new AttributeEntry(token, AttributeValue.SET));
            if (token.equals("binary")) {
                // These follow binary in the list, so the reverse walk meets them before binary
                // itself.
                entries.add(new AttributeEntry("diff", AttributeValue.UNSET));
                entries.add(new AttributeEntry("merge", AttributeValue.UNSET));
                entries.add(new AttributeEntry("text", AttributeValue.UNSET));
            }
        }
    }

    /**
     * The list load appends to, in file order.
     */
    @NotNull
    List<Rule> getRules() {
        return rules;
    }
}
