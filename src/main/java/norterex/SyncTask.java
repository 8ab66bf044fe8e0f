/*
 * Callback that keeps a sync manager and four collections from construction. When executed, it
 * passes those same references to the manager's updateAll in the order map, ids, list, extraList.
 */
package norterex;

import java.util.List;
import java.util.Map;
import java.util.Set;

class SyncTask extends Callback {

    final Map map;

    final Set ids;

    final List list;

    final List extraList;

    final SyncManager owner;

    SyncTask(SyncManager owner, Map map, Set ids, List list,
             List extraList) {
        this.owner = owner;
        this.map = map;
        this.ids = ids;
        this.list = list;
        this.extraList = extraList;
    }

    @Override
    protected void execute() {
        owner.updateAll(map, ids, list, extraList);
    }
}
