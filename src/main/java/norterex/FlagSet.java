/*
 * Holds node flags as an int bitmask, one bit per NodeFlag. The tests use bitwise AND: has and
 * containsAll need all the bits, and intersects needs any one. without copies the bits and clears
 * the given flags, leaving the source set untouched. toString prints one letter per flag in a
 * fixed order, e.g. LOCAL_REF plus PATH gives "lp".
 */
package norterex;

public class FlagSet {
	private int bits;

	void add(NodeFlag flag) {
		bits = bits | flag.bits;
	}

	public boolean has(NodeFlag flag) {
		return (bits & flag.bits) == flag.bits;
	}

	public boolean containsAll(FlagSet flagSet) {
		return (bits & flagSet.bits) == flagSet.bits;
	}

    public boolean intersects(FlagSet flagSet) {
        return (bits & flagSet.bits) != 0;
    }

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		if (has(NodeFlag.LOCAL_REF)) {
			builder.append("l");
		}
		if (has(NodeFlag.REMOTE_REF)) {
			builder.append("r");
		}
		if (has(NodeFlag.ANCESTOR)) {
			builder.append("a");
		}
		if (has(NodeFlag.FETCHED)) {
			builder.append("f");
		}
		if (has(NodeFlag.PATH)) {
			builder.append("p");
		}
		if (has(NodeFlag.KNOWN)) {
			builder.append("k");
		}
		if (has(NodeFlag.HIDDEN)) {
			builder.append("h");
		}
		return builder.toString();
	}

	protected static FlagSet of(NodeFlag... flags) {
		FlagSet flagSet = new FlagSet();
		for (NodeFlag flag: flags) {
			flagSet.add(flag);
		}
		return flagSet;
	}

	public static FlagSet without(FlagSet flags, NodeFlag... without) {
		FlagSet flagSet = new FlagSet();
		flagSet.bits = flags.bits;
		for (NodeFlag flag: without) {
			flagSet.bits = flagSet.bits & ~flag.bits;
		}
		return flagSet;
	}
}
