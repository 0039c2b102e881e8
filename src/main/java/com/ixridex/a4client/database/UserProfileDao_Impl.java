/*
 * Saves one ProfileResponse and serves it back. insertProfile flattens the profile and its
 * UserBody into one row, loadProfile rebuilds both from the first row as LiveData, and deleteAll
 * empties the table. Each write runs in its own transaction. The LiveData re-runs its query
 * whenever Room's invalidation tracker sees UserProfile change, so an insert or a delete reaches
 * observers without another call.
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

import com.ixridex.a4client.remote.newbackend.models.ProfileResponse;
import com.ixridex.a4client.remote.newbackend.models.UserBody;

import java.util.concurrent.Callable;

/**
 * Room implementation of UserProfileDao, on the UserProfile table that SanaDatabase_Impl creates:
 * the profile's user is stored in the same row. The table's password column has no field in the
 * profile and is kept empty.
 */
public final class UserProfileDao_Impl implements UserProfileDao {
    private final RoomDatabase __db;
    /**
     * Compiled once here in the constructor and reused by every insertProfile call.
     */
    private final EntityInsertionAdapter<ProfileResponse> __insertionAdapterOfProfile;
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public UserProfileDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        // INSERT OR REPLACE replaces a row with the same pkey whole, so saving the profile again
        // overwrites it instead of failing on the key.
        this.__insertionAdapterOfProfile = new EntityInsertionAdapter<ProfileResponse>(__db) {
            @Override
            protected String createQuery() {
                return "INSERT OR REPLACE INTO `UserProfile` (`pkey`,`gender`,`birthDate`,`avatar`,`firstName`,`lastName`,`password`,`phone`,`email`,`birthdayDate`) VALUES (?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement stmt, ProfileResponse value) {
                // Indices are 1-based and follow the column list of createQuery: 5 and 6 take the
                // user's names, and 8 takes the phone.
                stmt.bindLong(1, value.getPkey());
                bindNullable(stmt, 2, value.getGender());
                bindNullable(stmt, 3, value.getBirthDate());
                bindNullable(stmt, 4, value.getAvatar());
                stmt.bindString(5, value.getUser().getFirstName());
                stmt.bindString(6, value.getUser().getLastName());
                stmt.bindString(7, "");
                stmt.bindString(8, value.getUser().getPhone());
                // ProfileResponse has no email or birthdayDate, so both columns are written as
                // NULL.
                stmt.bindNull(9);
                stmt.bindNull(10);
            }
        };
        // One DELETE, compiled once and handed out through acquire and release, so repeated
        // deleteAll calls share it.
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            protected String createQuery() {
                return "DELETE FROM UserProfile";
            }
        };
    }

    /**
     * bindString is only handed non-null text; a null field is stored as SQL NULL, and loadProfile
     * reads it back as null through getString.
     */
    private static void bindNullable(SupportSQLiteStatement stmt, int index, String value) {
        if (value == null) {
            stmt.bindNull(index);
        } else {
            stmt.bindString(index, value);
        }
    }

    @Override
    public void insertProfile(ProfileResponse profile) {
        // Room's check that this blocking write is not made from inside a suspending transaction.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfProfile.insert(profile);
            // Marking success before endTransaction commits the insert; if insert throws, this
            // step is skipped and endTransaction rolls back.
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public LiveData<ProfileResponse> loadProfile() {
        // Acquired once per LiveData and reused for every re-query; because of LIMIT 1, only the
        // first row is ever read.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM UserProfile LIMIT 1", 0);
        // Watches the UserProfile table, and false runs the callable outside a transaction. The
        // callable runs again each time the table is invalidated while the LiveData is active.
        return __db.getInvalidationTracker().createLiveData(new String[]{"UserProfile"}, false, new Callable<ProfileResponse>() {
            @Override
            public ProfileResponse call() {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    // An empty table, for example after deleteAll, gives observers null.
                    if (!_cursor.moveToFirst()) {
                        return null;
                    }
                    // Columns are found by name, so the column order of SELECT * does not matter;
                    // a missing column throws.
                    UserBody user = new UserBody(
                            _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "firstName")),
                            _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "lastName")),
                            _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "phone")));
                    return new ProfileResponse(
                            _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "pkey")),
                            user,
                            _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "gender")),
                            _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "birthDate")),
                            _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "avatar")));
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // Returns the query to Room's pool only when the callable is collected, since the
                // LiveData may re-run it until then.
                _statement.release();
            }
        });
    }

    @Override
    public void deleteAll() {
        __db.assertNotSuspendingTransaction();
        // Acquired before the transaction and released in the finally below, so the shared
        // statement goes back even if the delete throws.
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
}
