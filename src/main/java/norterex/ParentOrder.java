/*
 * Closed set of three named parent-ordering options; the private constructor prevents any other
 * instance.
 */
package norterex;

public class ParentOrder extends NamedOption {
    private ParentOrder(String name) {
        super(name);
    }

    public static final ParentOrder AS_IS = new ParentOrder("asIs");
    public static final ParentOrder PRIMARY_PARENTS_FIRST = new ParentOrder("primaryParentsFirst");
    public static final ParentOrder MERGE_PARENTS_FIRST = new ParentOrder("mergeParentsFirst");
}
