package norterex;

public enum RebaseAction2 {
    pick,
    fixup,
    other,
}
