/*
 * Room database whose three abstract DAO getters Room implements.
 */
package com.ixridex.a4client.database

import androidx.room.RoomDatabase

abstract class SanaDatabase : RoomDatabase() {
    abstract fun getProfileDao(): UserProfileDao
    abstract fun getCityDao(): CityDao
    abstract fun getQuoteDao(): HistorySearchDao
}
