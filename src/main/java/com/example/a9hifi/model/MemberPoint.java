/*
 * Plain holder of member point data: four strings and an int sign.
 */
package com.example.a9hifi.model;

public class MemberPoint {
    public String jifen;
    public String days;
    public int sign;
    public String point;
    public String pro_img;
}
