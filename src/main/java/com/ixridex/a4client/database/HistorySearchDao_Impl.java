/*
 * Holds the Room database for HistorySearchDao, which declares no queries to implement.
 */
package com.ixridex.a4client.database;

import androidx.room.RoomDatabase;

public final class HistorySearchDao_Impl implements HistorySearchDao {
    private final RoomDatabase __db;

    public HistorySearchDao_Impl(RoomDatabase __db) {
        this.__db = __db;
    }
}
