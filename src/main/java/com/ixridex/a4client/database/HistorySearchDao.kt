package com.ixridex.a4client.database

import androidx.room.Dao

/**
 * The HistorySearch table's DAO; nothing queries it yet.
 */
@Dao
interface HistorySearchDao
