package norterex;

import java.util.HashMap;
import java.util.Map;

/**
 * Interns the tokens of lines: equal tokens of every line split through one instance are the same
 * string object.
 */
public class LineKeys {
    private final BasicLineKeys keys;
    private final Map<String, String> tokens = new HashMap<>();

    public LineKeys(BasicLineKeys keys) {
        this.keys = keys;
    }

    public String[] keys(String line) {
        String[] split = keys.keys(line);
        String[] interned = new String[split.length];
        for (int i = 0; i < split.length; i++)
            interned[i] = tokens.computeIfAbsent(split[i], t -> t);
        return interned;
    }
}
