package norterex;

/**
 * Pool of LocalRepository handles.
 */
public interface HandleSource extends HandlePool {

}
