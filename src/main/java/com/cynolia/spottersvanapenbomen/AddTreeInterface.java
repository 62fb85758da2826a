/*
 * Host callbacks for saving, updating and showing trees and checking login.
 */
package com.cynolia.spottersvanapenbomen;

public interface AddTreeInterface {
    Boom addTreeToTable(Boom boom);
    Boom updateTreeInTable(Boom boom);
    void setTreeToView(String boomID);
    boolean get_is_admin();
    boolean isLoggedIn();
}
