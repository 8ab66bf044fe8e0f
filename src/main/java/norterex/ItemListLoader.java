package norterex;

import java.util.List;

import com.miratra.norterex.RepositoryContext;

class ItemListLoader extends ItemListLoaderBase {

    final ModelOwner owner;

    ItemListLoader(ModelOwner owner, ListSource source, RepositoryContext context) {
        super(source, context);
        this.owner = owner;
    }

    @Override
    protected List getItems() {
        // The owner's history list is fetched on every call rather than stored.
        return owner.busyState.getHistoryList();
    }
}
