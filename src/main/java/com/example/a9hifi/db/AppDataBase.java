/*
 * Room database with only the SearchBean table. It is built lazily as one shared instance on the
 * file "a9hifi.db", using the context from AppContext.
 */
package com.example.a9hifi.db;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.example.a9hifi.model.SearchBean;

import app.core.AppContext;

/**
 * 本地数据库：搜索历史（在主线程上调用）
 */
@Database(entities = {SearchBean.class}, version = 1, exportSchema = false)
public abstract class AppDataBase extends RoomDatabase {
    public static AppDataBase instance;

    public abstract SearchDao searchDao();

    public static AppDataBase getInstance() {
        // Double-checked locking: the outer check skips the lock once the database exists, and the
        // inner check stops two threads that both passed the first check from each building an
        // instance. allowMainThreadQueries means DAO calls on the UI thread don't throw.
        if (instance == null) {
            synchronized (AppDataBase.class) {
                if (instance == null) {
                    instance = Room.databaseBuilder(AppContext.getContext(), AppDataBase.class, "a9hifi.db")
                            .allowMainThreadQueries()
                            .build();
                }
            }
        }
        return instance;
    }
}
