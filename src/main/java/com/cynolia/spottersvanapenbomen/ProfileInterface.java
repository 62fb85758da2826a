/*
 * Host activity services for the profile fragment: login state, user lookup, nickname change and
 * the trees a given user spotted.
 */
package com.cynolia.spottersvanapenbomen;

import java.util.List;

public interface ProfileInterface
{
    boolean is_logged_in();

    void login();

    void logout();

    String get_userid();

    User getLoggedInUser();

    User getUserFromID();

    void changeNickname(String newNickname);

    List<Boom> getTreesForUserID(String userID);

    String isUserInDataBase();
}
