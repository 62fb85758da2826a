/*
 * Holds a user record whose fields map to the JSON keys "id", "userid", "nickname" and "is_admin"
 * through Gson's @SerializedName. Two users count as the same when their "id" values match.
 * toString yields the nickname, which is the text an ArrayAdapter shows by default.
 */
package com.cynolia.spottersvanapenbomen;

import com.google.gson.annotations.SerializedName;

public class User {

    @SerializedName("id")
    private String mid;

    @SerializedName("userid")
    private String userid = "";

    @SerializedName("nickname")
    private String nickname = "";

    @SerializedName("is_admin")
    boolean is_admin = false;

    @Override
    public String toString(){
        return nickname;
    }

    public void setNickname(String Nickname){
        nickname = Nickname;
    }

    public void setUserid(String Userid){
        userid = Userid;
    }

    public String getUserid(){
        return userid;
    }

    public String getNickname(){
        return nickname;
    }

    public String getMid(){
        return mid;
    }

    public boolean is_admin(){
        return is_admin;
    }

    public void setIs_admin(boolean Bool){
        is_admin = Bool;
    }

    @Override
    public boolean equals(Object o)
    {
        // Users are equal when they have the same id
        if (o instanceof User) {
            User c = (User) o;
            // Null-safe comparison on mid: two users that both have a null id are equal, and a
            // null id never equals a non-null one.
            if (c.mid == null ? mid == null : c.mid.equals(mid)) {
                return true;
            }
        }
        return false;
    }

}
