/*
 * Callbacks the list adapters use on their host: admin flag, list refresh, tree storage,
 * notification broadcast.
 */
package com.cynolia.spottersvanapenbomen;

public interface TreeListAdapterInterface {
    boolean get_is_admin();

    void updateListView();

    Boom updateTreeInTable(Boom b);

    Boom addTreeToTable(Boom b);

    Notification broadcastNotification(Notification notification);
}
