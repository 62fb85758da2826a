/*
 * Gson-mapped record of a user's claim on a tree, holding user id, nickname, tree id, a name and
 * whether the claim was handled. toString returns the nickname, and equality uses the id alone.
 */
package com.cynolia.spottersvanapenbomen;

import com.google.gson.annotations.SerializedName;

public class Claim {
    /**
     * No setter exists for mid, so it comes only from deserialized JSON and drives equals and
     * hashCode.
     */
    @SerializedName("id")
    private String mid;

    @SerializedName("userid")
    private String userid="";
    @SerializedName("nickname")
    private String nickname="";
    @SerializedName("treeid")
    private String treeid="";
    @SerializedName("name")
    private String name="";
    @SerializedName("handled")
    boolean handled = false;


    /**
     * Any list widget or string concatenation that relies on toString shows the nickname, which is
     * empty by default.
     */
    @Override
    public String toString() {
        return nickname;
    }

    public void setNickname(String Nickname) {
        nickname = Nickname;
    }
    public void setUserid(String Userid){userid = Userid;}
    public String getUserid(){
        return userid;
    }
    public String getNickname(){
        return nickname;
    }
    public boolean isHandled(){return handled;}
    public void setHandled(boolean Bool){handled = Bool;}

    public void setTreeid(String treeid){this.treeid=treeid;}
    public String getTreeid(){return treeid;}
    public String getName(){
        return name;
    }
    public void setName(String name){this.name=name;}

    @Override
    public boolean equals(Object o) {
        // Equality rests on mid alone; two claims with no id are equal whatever their other
        // fields. hashCode follows it, so hash-based collections treat equal claims as one.
        return o instanceof Claim && (mid == null ? ((Claim) o).mid == null : mid.equals(((Claim) o).mid));
    }

    @Override
    public int hashCode() {
        return mid == null ? 0 : mid.hashCode();
    }
}
