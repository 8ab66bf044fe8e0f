package norterex;

import java.nio.charset.Charset;

/**
 * The charset texts written for the user (logs, dumps) use.
 */
public final class Charsets {
    public static final Charset DEFAULT = Charset.defaultCharset();

    private Charsets() {
    }
}
