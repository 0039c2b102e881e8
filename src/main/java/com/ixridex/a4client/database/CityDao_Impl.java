/*
 * Maps the City table with fixed SQL: an insert that replaces a conflicting row, a delete of all
 * rows, and a query for the first row. That query runs either once or as LiveData that reruns when
 * the table changes. Writes run inside a transaction that is committed only when the statement
 * succeeds. Both reads map the row through readCity, which also closes the cursor.
 */
package com.ixridex.a4client.database;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.ixridex.a4client.remote.models.response.City;

import java.util.concurrent.Callable;

/**
 * Room implementation of CityDao, on the City table that SanaDatabase_Impl creates.
 */
public final class CityDao_Impl implements CityDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<City> __insertionAdapterOfCity;
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public CityDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        // Binds the six values in the order of the column list. isVisible is stored as 1 or 0 and
        // read back as non-zero in readCity.
        this.__insertionAdapterOfCity = new EntityInsertionAdapter<City>(__db) {
            @Override
            protected String createQuery() {
                return "INSERT OR REPLACE INTO `City` (`pkey`,`id`,`state`,`name`,`englishName`,`isVisible`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement stmt, City value) {
                stmt.bindLong(1, value.getPkey());
                stmt.bindLong(2, value.getId());
                stmt.bindLong(3, value.getState());
                stmt.bindString(4, value.getName());
                stmt.bindString(5, value.getEnglishName());
                stmt.bindLong(6, value.isVisible() ? 1 : 0);
            }
        };
        // One compiled DELETE is shared across calls. Each acquire must be paired with a release,
        // which deleteAll does in its finally block.
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            protected String createQuery() {
                return "DELETE FROM city";
            }
        };
    }

    @Override
    public void insertCity(City city) {
        __db.assertNotSuspendingTransaction();
        // If insert throws, setTransactionSuccessful is skipped and endTransaction rolls the
        // insert back.
        __db.beginTransaction();
        try {
            __insertionAdapterOfCity.insert(city);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public LiveData<City> loadCity() {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM city LIMIT 1", 0);
        // Watches the city table, and each change reruns call; false means the query is not run
        // inside a transaction. The statement is acquired once and kept for every rerun, so it is
        // released only when the callable is finalized.
        return __db.getInvalidationTracker().createLiveData(new String[]{"city"}, false, new Callable<City>() {
            @Override
            public City call() {
                return readCity(DBUtil.query(__db, _statement, false, null));
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public City getCity() {
        // A one-shot query on the calling thread; its statement is released right after the read.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM city LIMIT 1", 0);
        __db.assertNotSuspendingTransaction();
        try {
            return readCity(DBUtil.query(__db, _statement, false, null));
        } finally {
            _statement.release();
        }
    }

    @Override
    public void deleteAll() {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    /** The first row of the cursor, or null when it is empty; closes the cursor. */
    private static City readCity(Cursor _cursor) {
        try {
            // An empty table yields null, both for getCity and for the LiveData.
            if (!_cursor.moveToFirst()) {
                return null;
            }
            // Columns are looked up by name, so the column order in the table does not matter; a
            // missing column throws.
            return new City(
                    _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "pkey")),
                    _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "id")),
                    _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "state")),
                    _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "name")),
                    _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "englishName")),
                    _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "isVisible")) != 0);
        } finally {
            _cursor.close();
        }
    }
}
