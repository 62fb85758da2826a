package com.cynolia.spottersvanapenbomen;

import java.util.List;

/**
 * lists all the users
 */
public interface ListOfUsersInterface {

    // get all useres
    public List<User> getAllUsers();
}
