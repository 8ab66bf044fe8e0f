/*
 * Callback that receives each StatusNode a tree walk reaches.
 */
package norterex;

public interface NodeVisitor {
   void process(StatusNode node);
}
