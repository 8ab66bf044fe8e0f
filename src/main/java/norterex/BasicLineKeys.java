package norterex;

/**
 * Splits a line into its characters, one token each.
 */
public class BasicLineKeys {
    public String[] keys(String line) {
        String[] keys = new String[line.length()];
        for (int i = 0; i < keys.length; i++)
            keys[i] = String.valueOf(line.charAt(i));
        return keys;
    }
}
