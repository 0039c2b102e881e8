/*
 * Lazily builds one shared Room database, sana_db, under a class lock from the application
 * context; tables are recreated when no migration fits, and later calls reuse the same instance.
 */
package com.ixridex.a4client.database

import android.content.Context
import androidx.room.Room

private lateinit var INSTANCE: SanaDatabase

fun getDatabase(context: Context): SanaDatabase {
    synchronized(SanaDatabase::class) {
        if (!::INSTANCE.isInitialized) {
            INSTANCE = Room.databaseBuilder(context.applicationContext, SanaDatabase::class.java, "sana_db")
                .fallbackToDestructiveMigration()
                .build()
        }
    }
    return INSTANCE
}
