/*
 * Builds the argument array for starting a tool. resolve splits the argument string at blanks
 * outside double quotes, then replaces the "${name}" variables in the program and in each
 * argument. Because replacing happens after splitting, a value that contains blanks stays inside
 * its one argument. The program is fixed once constructed; the argument string can be replaced
 * with setArguments before the next resolve.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

/**
 * The program and arguments of a tool, with "${name}" variables. The arguments are split at
 * blanks outside double quotes.
 */
public final class CommandLine {
    /**
     * Group 1 is the name up to the first "}"; "${}" does not match, since the name needs at least
     * one character.
     */
    private static final Pattern VARIABLE = Pattern.compile("\\$\\{([^}]+)}");

    private final String program;
    private String arguments;

    public CommandLine(@NotNull String program, @NotNull String arguments) {
        this.program = program;
        this.arguments = arguments;
    }

    @NotNull
    public String getProgram() {
        return program;
    }

    @NotNull
    public String getArguments() {
        return arguments;
    }

    public void setArguments(@NotNull String arguments) {
        this.arguments = arguments;
    }

    /**
     * The program and its arguments with all variables replaced.
     *
     * @throws IOException when a variable has no value
     */
    @NotNull
    public String[] resolve(@NotNull ValueConverter variables) throws IOException {
        List<String> result = new ArrayList<>();
        result.add(replace(program, variables));
        for (String argument : split(arguments)) {
            result.add(replace(argument, variables));
        }
        return result.toArray(new String[0]);
    }

    static String replace(String text, ValueConverter variables) throws IOException {
        Matcher matcher = VARIABLE.matcher(text);
        StringBuilder result = new StringBuilder();
        while (matcher.find()) {
            // A null value ends the whole resolve with an IOException; no partial result is
            // returned.
            Object value = variables.convert(matcher.group(1));
            if (value == null) {
                throw new IOException("Unknown variable " + matcher.group());
            }
            // quoteReplacement keeps any "$" or "\" in the value literal; appendReplacement would
            // otherwise read them as group references.
            matcher.appendReplacement(result, Matcher.quoteReplacement(value.toString()));
        }
        matcher.appendTail(result);
        return result.toString();
    }

    private static List<String> split(String text) {
        List<String> parts = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        boolean quoted = false;
        // Set by any character or quote, so a pair of quotes alone yields an empty argument: a ""
        // b gives [a, , b].
        boolean any = false;
        for (char c : text.toCharArray()) {
            if (c == '"') {
                // The quote character itself is dropped. An unmatched quote keeps every later
                // blank inside the current argument.
                quoted = !quoted;
                any = true;
            } else if (Character.isWhitespace(c) && !quoted) {
                if (any) {
                    parts.add(current.toString());
                    current.setLength(0);
                    any = false;
                }
            } else {
                current.append(c);
                any = true;
            }
        }
        // Flushes the last argument, which has no blank after it.
        if (any) {
            parts.add(current.toString());
        }
        return parts;
    }

    @Override
    public String toString() {
        return program + " " + arguments;
    }
}
