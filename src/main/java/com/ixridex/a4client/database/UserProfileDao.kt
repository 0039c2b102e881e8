/*
 * Room access to the UserProfile table of ProfileResponse rows: inserts replace any row with the
 * same key, loadProfile observes only the first row as LiveData, and deleteAll empties the table.
 */
package com.ixridex.a4client.database

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.ixridex.a4client.remote.newbackend.models.ProfileResponse

@Dao
interface UserProfileDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertProfile(profile: ProfileResponse)

    @Query("SELECT * FROM UserProfile LIMIT 1")
    fun loadProfile(): LiveData<ProfileResponse>

    @Query("DELETE FROM UserProfile")
    fun deleteAll()
}
