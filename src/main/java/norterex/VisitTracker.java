/*
 * Records which keys from 0 through size have been marked.
 */
package norterex;

class VisitTracker {
  private final int size;
  private final boolean[] visited;

  public VisitTracker( int size ) {
    this.size = size;
    // The extra slot lets key equal size.
    this.visited = new boolean[this.size + 1];
  }

  public boolean markVisited( int key ) {
    Assertions.check( key <= this.size );
    boolean isVisited = this.visited[key];
    this.visited[key] = true;
    // True only the first time a key is marked.
    return !isVisited;
  }
}
