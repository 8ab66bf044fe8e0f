/*
 * Fixed set of node flags, each a distinct single bit so they combine in a FlagSet. inherited
 * marks the flags that cross non-first-parent edges when flags are pushed to ancestors: PATH,
 * KNOWN and HIDDEN do, while the other four follow first parents only. ALL fixes the order in
 * which propagateFlags checks them.
 */
package norterex;

import java.util.Arrays;
import java.util.List;

public class NodeFlag {
    public static final NodeFlag LOCAL_REF  = new NodeFlag(0x0001, false);
    public static final NodeFlag REMOTE_REF = new NodeFlag(0x0002, false);
    public static final NodeFlag ANCESTOR   = new NodeFlag(0x0004, false);
    public static final NodeFlag FETCHED    = new NodeFlag(0x0008, false);
    public static final NodeFlag PATH       = new NodeFlag(0x0010, true);
    public static final NodeFlag KNOWN      = new NodeFlag(0x0020, true);
    public static final NodeFlag HIDDEN     = new NodeFlag(0x0040, true);

    static final List<NodeFlag> ALL = Arrays.asList(LOCAL_REF, REMOTE_REF, ANCESTOR, FETCHED, PATH, KNOWN, HIDDEN);

    final int bits;
    final boolean inherited;

    private NodeFlag(int bits, boolean inherited) {
        this.bits = bits;
        this.inherited = inherited;
    }
}
