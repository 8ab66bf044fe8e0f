/*
 * Supplies items to its base loader by returning the history list of the owner's busyState field,
 * read afresh at each call.
 */
package norterex;

import java.util.List;


class ItemListLoader extends ItemListLoaderBase {

    final ModelOwner owner;

    ItemListLoader(ModelOwner owner, ListView source, ServiceLocator context) {
        super(source, context);
        this.owner = owner;
    }

    @Override
    protected List getItems() {
        return owner.busyState.getHistoryList();
    }
}
