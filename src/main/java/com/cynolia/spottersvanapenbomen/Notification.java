package com.cynolia.spottersvanapenbomen;

import com.google.gson.annotations.SerializedName;

/**
 * Push message stored for broadcast; Gson fills mid from the "id" key.
 */
public class Notification {
    @SerializedName("id")
    private String mid;

    @SerializedName("message")
    private String message = "";
    @SerializedName("type")
    private String type = "";
    @SerializedName("info")
    private String info = "";

    public void setMessage(String message){this.message = message;}
    public void setType(String type){this.type = type;}
    public void setInfo(String info){this.info = info;}
}
