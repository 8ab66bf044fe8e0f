package norterex;

import java.util.HashMap;
import java.util.Map;

/**
 * Remembers the tokens of each line text, so a line met again is not split again.
 */
public class CachingLineKeys extends BasicLineKeys {
    private final BasicLineKeys keys;
    private final Map<String, String[]> cache = new HashMap<>();

    public CachingLineKeys(BasicLineKeys keys) {
        this.keys = keys;
    }

    @Override
    public String[] keys(String line) {
        return cache.computeIfAbsent(line, keys::keys);
    }
}
