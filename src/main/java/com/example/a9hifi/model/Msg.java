/*
 * Holder for a single int code.
 */
package com.example.a9hifi.model;

public class Msg {
    public int code;
}
