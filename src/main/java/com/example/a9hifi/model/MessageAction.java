/*
 * Plain holder of an action name and four id strings.
 */
package com.example.a9hifi.model;

public class MessageAction {
    public String action;
    public String jid;
    public String uid;
    public String message_id;
    public String message_user_id;
}
