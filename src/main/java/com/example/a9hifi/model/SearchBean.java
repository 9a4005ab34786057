/*
 * Room entity for one search-history entry. The id is auto-assigned, and type separates the
 * histories.
 */
package com.example.a9hifi.model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class SearchBean {
    @PrimaryKey(autoGenerate = true)
    public int id;
    public String stitle;
    public int type;
}
