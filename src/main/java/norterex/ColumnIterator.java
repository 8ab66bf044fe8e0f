/*
 * Callback that receives a graph column together with four integer arguments.
 */
package norterex;

interface ColumnIterator {
    void iterate(GraphColumnBase column, int a1, int a2, int a3, int a4);
}
