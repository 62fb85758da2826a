/*
 * Supplies the tree lists that the map fragment loads on a background thread.
 */
package com.cynolia.spottersvanapenbomen;

import java.util.List;

public interface MapInterface
{
    List<Boom> getAlltrees();

    List<Boom> RefreshAllTrees();
}
