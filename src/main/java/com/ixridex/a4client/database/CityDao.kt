/*
 * Room access to the city table: inserts replace any row with the same key, and both reads take
 * only the first row, either as observable LiveData or as a direct result that is null when the
 * table is empty.
 */
package com.ixridex.a4client.database

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.ixridex.a4client.remote.models.response.City

@Dao
interface CityDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertCity(city: City)

    @Query("SELECT * FROM city LIMIT 1")
    fun loadCity(): LiveData<City>

    @Query("SELECT * FROM city LIMIT 1")
    fun getCity(): City?

    @Query("DELETE FROM city")
    fun deleteAll()


}
