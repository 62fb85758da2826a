/*
 * Static push settings: a sender id, a notification hub name and the hub's listen connection
 * string.
 */
package com.cynolia.spottersvanapenbomen;

public class NotificationSettings {

    public static String SenderId = "YOUR_SENDER_ID";
    public static String HubName = "notifications";
    public static String HubListenConnectionString = "Endpoint=sb://notification-hub.example/;SharedAccessKeyName=DefaultListenSharedAccessSignature;SharedAccessKey=YOUR_SHARED_ACCESS_KEY";
}
