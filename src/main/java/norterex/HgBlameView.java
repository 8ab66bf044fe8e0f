package norterex;

/**
 * A blame view of a file in a Mercurial repository.
 */
public interface HgBlameView extends AppView {
}
