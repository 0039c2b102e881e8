package com.ixridex.a4client.database

import androidx.room.RoomDatabase

import v9.CityDao
import v9.HistoryDao
import v9.HistorySearchDao

/**
 * Room generates the implementation. Each getter returns a DAO bound to this database.
 */
abstract class SanaDatabase : RoomDatabase() {
    abstract fun getHistoryDao(): HistoryDao
    abstract fun getFavoriteDao(): CityDao
    abstract fun getQuoteDao(): HistorySearchDao
}
