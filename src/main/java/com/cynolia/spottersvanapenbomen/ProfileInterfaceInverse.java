/*
 * Callbacks the host activity sends to the profile fragment on login or nickname changes.
 */
package com.cynolia.spottersvanapenbomen;

public interface ProfileInterfaceInverse
{
    void onLoginStatusChange(boolean is_logged_in);

    void onChangedUsername(String newUsername);
}
