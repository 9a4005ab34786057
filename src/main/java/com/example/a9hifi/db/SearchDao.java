package com.example.a9hifi.db;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;

import com.example.a9hifi.model.SearchBean;

import java.util.List;

/**
 * 搜索历史，最新的在前
 */
@Dao
public interface SearchDao {
    @Query("SELECT * FROM SearchBean WHERE type = :type ORDER BY id DESC")
    List<SearchBean> getByType(int type);

    /**
     * Because the id is autoGenerate, inserting a bean whose id is 0 lets Room assign the next id.
     */
    @Insert
    void insert(SearchBean bean);

    @Delete
    void delete(SearchBean bean);
}
