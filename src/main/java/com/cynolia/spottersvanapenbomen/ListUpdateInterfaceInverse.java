package com.cynolia.spottersvanapenbomen;

/**
 * Update the listview
 */
public interface ListUpdateInterfaceInverse {

    // update the listview
    public void updateListView();
}
