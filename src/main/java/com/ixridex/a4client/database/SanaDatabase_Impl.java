/*
 * Defines the Room database behind SanaDatabase with three tables: City, UserProfile and
 * HistorySearch. The open helper's delegate creates or drops these tables and checks the schema
 * against the expected columns each time the database opens. On open it also hands the live
 * database to the base class and to registered callbacks. The DAO getters each build their
 * implementation lazily, once per database instance, and share this object as the connection
 * owner. clearAllTables empties all three tables in one transaction, then compacts the file.
 */
package com.ixridex.a4client.database;

import android.content.Context;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class SanaDatabase_Impl extends SanaDatabase {
    /**
     * Each DAO field stays null until its getter first runs. The field is volatile so the unlocked
     * read in the getter sees a fully built instance.
     */
    public volatile CityDao_Impl cityDao;
    public volatile HistorySearchDao_Impl historySearchDao;
    public volatile UserProfileDao_Impl userProfileDao;

    @Override // androidx.room.RoomDatabase
    public final InvalidationTracker createInvalidationTracker() {
        // Observes the three entity tables so queries on them can be invalidated. Both maps are
        // empty, so no shadow tables or views are registered.
        return new InvalidationTracker(this, new HashMap(0), new HashMap(0), "City", "UserProfile", "HistorySearch");
    }

    @Override // androidx.room.RoomDatabase
    public final SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration databaseConfiguration) {
        // The 8 passed to the delegate is the schema version that RoomOpenHelper compares with the
        // stored database version.
        RoomOpenHelper roomOpenHelper = new RoomOpenHelper(databaseConfiguration, new RoomOpenHelper.Delegate(8) { // from class: com.ixridex.a4client.database.SanaDatabase_Impl.1
            @Override // androidx.room.RoomOpenHelper.Delegate
            public final void createAllTables(SupportSQLiteDatabase supportSQLiteDatabase) {
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `City` (`pkey` INTEGER NOT NULL, `id` INTEGER NOT NULL, `state` INTEGER NOT NULL, `name` TEXT NOT NULL, `englishName` TEXT NOT NULL, `isVisible` INTEGER NOT NULL, PRIMARY KEY(`pkey`))");
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `UserProfile` (`pkey` INTEGER NOT NULL, `gender` TEXT, `birthDate` TEXT, `avatar` TEXT, `firstName` TEXT NOT NULL, `lastName` TEXT NOT NULL, `password` TEXT NOT NULL, `phone` TEXT NOT NULL, `email` TEXT, `birthdayDate` TEXT, PRIMARY KEY(`pkey`))");
                // HistorySearch generates its own pkey with AUTOINCREMENT, unlike the other two
                // tables, and lists that column last.
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `HistorySearch` (`city` INTEGER NOT NULL, `service` TEXT NOT NULL, `title` TEXT NOT NULL, `new_work_flow` INTEGER NOT NULL, `pkey` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Row 42 stores the identity hash. On later opens Room compares it with the first
                // hash given to RoomOpenHelper below, so the two strings must stay identical.
                supportSQLiteDatabase.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'de730b9a482a1fff215b51450be91221')");
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public final void dropAllTables(SupportSQLiteDatabase supportSQLiteDatabase) {
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `City`");
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `UserProfile`");
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `HistorySearch`");
                // Each registered callback is only dereferenced here; no callback method is
                // invoked after the drop.
                List list = SanaDatabase_Impl.this.mCallbacks;
                if (list != null) {
                    int size = list.size();
                    for (int i = 0; i < size; i++) {
                        SanaDatabase_Impl.this.mCallbacks.get(i).getClass();
                    }
                }
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public final void onCreate(SupportSQLiteDatabase supportSQLiteDatabase) {
                List list = SanaDatabase_Impl.this.mCallbacks;
                if (list != null) {
                    int size = list.size();
                    for (int i = 0; i < size; i++) {
                        SanaDatabase_Impl.this.mCallbacks.get(i).getClass();
                    }
                }
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public final void onOpen(SupportSQLiteDatabase supportSQLiteDatabase) {
                // mDatabase is set before the invalidation tracker is initialised and before
                // callbacks run, so all of them see the opened database.
                SanaDatabase_Impl.this.mDatabase = supportSQLiteDatabase;
                SanaDatabase_Impl.this.internalInitInvalidationTracker(supportSQLiteDatabase);
                List list = SanaDatabase_Impl.this.mCallbacks;
                if (list != null) {
                    int size = list.size();
                    for (int i = 0; i < size; i++) {
                        SanaDatabase_Impl.this.mCallbacks.get(i).onOpen(supportSQLiteDatabase);
                    }
                }
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public final void onPostMigrate(SupportSQLiteDatabase supportSQLiteDatabase) {
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public final void onPreMigrate(SupportSQLiteDatabase supportSQLiteDatabase) {
                // Removes FTS sync triggers before migrations run. No FTS tables appear in the
                // shown schema.
                DBUtil.dropFtsSyncTriggers(supportSQLiteDatabase);
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public final RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase supportSQLiteDatabase) {
                // Each Column takes a name, a type, a not-null flag and a primary-key position;
                // pkey is position 1 and every other column is 0. Tables are checked in the order
                // City, UserProfile, HistorySearch, and the first mismatch returns at once. For
                // example, if UserProfile lacked its email column, the result would be false with
                // an Expected/Found message, and HistorySearch would not be read.
                HashMap hashMap = new HashMap(6);
                hashMap.put("pkey", new TableInfo.Column("pkey", "INTEGER", true, 1, null, 1));
                hashMap.put("id", new TableInfo.Column("id", "INTEGER", true, 0, null, 1));
                hashMap.put("state", new TableInfo.Column("state", "INTEGER", true, 0, null, 1));
                hashMap.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
                hashMap.put("englishName", new TableInfo.Column("englishName", "TEXT", true, 0, null, 1));
                hashMap.put("isVisible", new TableInfo.Column("isVisible", "INTEGER", true, 0, null, 1));
                TableInfo tableInfo = new TableInfo("City", hashMap, new HashSet(0), new HashSet(0));
                TableInfo tableInfoFound = TableInfo.read(supportSQLiteDatabase, "City");
                if (!tableInfo.equals(tableInfoFound)) {
                    return new RoomOpenHelper.ValidationResult(false, "City(com.ixridex.a4client.remote.models.response.City).\n Expected:\n" + tableInfo + "\n Found:\n" + tableInfoFound);
                }
                HashMap hashMap2 = new HashMap(10);
                hashMap2.put("pkey", new TableInfo.Column("pkey", "INTEGER", true, 1, null, 1));
                hashMap2.put("gender", new TableInfo.Column("gender", "TEXT", false, 0, null, 1));
                hashMap2.put("birthDate", new TableInfo.Column("birthDate", "TEXT", false, 0, null, 1));
                hashMap2.put("avatar", new TableInfo.Column("avatar", "TEXT", false, 0, null, 1));
                hashMap2.put("firstName", new TableInfo.Column("firstName", "TEXT", true, 0, null, 1));
                hashMap2.put("lastName", new TableInfo.Column("lastName", "TEXT", true, 0, null, 1));
                hashMap2.put("password", new TableInfo.Column("password", "TEXT", true, 0, null, 1));
                hashMap2.put("phone", new TableInfo.Column("phone", "TEXT", true, 0, null, 1));
                hashMap2.put("email", new TableInfo.Column("email", "TEXT", false, 0, null, 1));
                hashMap2.put("birthdayDate", new TableInfo.Column("birthdayDate", "TEXT", false, 0, null, 1));
                TableInfo tableInfo2 = new TableInfo("UserProfile", hashMap2, new HashSet(0), new HashSet(0));
                TableInfo tableInfoFound2 = TableInfo.read(supportSQLiteDatabase, "UserProfile");
                if (!tableInfo2.equals(tableInfoFound2)) {
                    return new RoomOpenHelper.ValidationResult(false, "UserProfile(com.ixridex.a4client.remote.newbackend.models.UserProfile).\n Expected:\n" + tableInfo2 + "\n Found:\n" + tableInfoFound2);
                }
                HashMap hashMap3 = new HashMap(5);
                hashMap3.put("city", new TableInfo.Column("city", "INTEGER", true, 0, null, 1));
                hashMap3.put("service", new TableInfo.Column("service", "TEXT", true, 0, null, 1));
                hashMap3.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, 1));
                hashMap3.put("new_work_flow", new TableInfo.Column("new_work_flow", "INTEGER", true, 0, null, 1));
                hashMap3.put("pkey", new TableInfo.Column("pkey", "INTEGER", true, 1, null, 1));
                TableInfo tableInfo3 = new TableInfo("HistorySearch", hashMap3, new HashSet(0), new HashSet(0));
                TableInfo tableInfoFound3 = TableInfo.read(supportSQLiteDatabase, "HistorySearch");
                // Only when all three tables match does validation succeed with a null message.
                if (tableInfo3.equals(tableInfoFound3)) {
                    return new RoomOpenHelper.ValidationResult(true, null);
                }
                return new RoomOpenHelper.ValidationResult(false, "HistorySearch(com.ixridex.a4client.remote.newbackend.models.HistorySearch).\n Expected:\n" + tableInfo3 + "\n Found:\n" + tableInfoFound3);
            }
        }, "de730b9a482a1fff215b51450be91221", "5ae2f0fab09c5c7fbadc5e26f7d6ae01");
        Context context = databaseConfiguration.context;
        // The configuration gives the platform SQLite factory the database name and puts
        // roomOpenHelper in charge of create, upgrade and open events.
        return databaseConfiguration.sqliteOpenHelperFactory.create(new SupportSQLiteOpenHelper.Configuration(context, databaseConfiguration.name, roomOpenHelper, false, false));
    }

    @Override // androidx.room.RoomDatabase
    public void clearAllTables() {
        // Throws if called on the main thread, because the deletes and the VACUUM block on disk
        // I/O.
        super.assertNotMainThread();
        SupportSQLiteDatabase db = super.getOpenHelper().getWritableDatabase();
        try {
            // All three deletes share one transaction, so either every table is emptied or, if one
            // fails, none is.
            super.beginTransaction();
            db.execSQL("DELETE FROM `City`");
            db.execSQL("DELETE FROM `UserProfile`");
            db.execSQL("DELETE FROM `HistorySearch`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // A full WAL checkpoint writes logged pages back into the main file before it is
            // vacuumed.
            db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite rejects VACUUM inside a transaction, so it is skipped when a caller still
            // holds an outer transaction.
            if (!db.inTransaction()) {
                db.execSQL("VACUUM");
            }
        }
    }

    @Override // androidx.room.RoomDatabase
    public final List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        // No automatic migrations are declared, so this list is empty.
        return Arrays.asList(new Migration[0]);
    }

    @Override // androidx.room.RoomDatabase
    public final Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        return new HashSet();
    }

    @Override // androidx.room.RoomDatabase
    public final Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // Maps every DAO to an empty list, meaning none of them needs a type converter.
        HashMap hashMap = new HashMap();
        hashMap.put(CityDao.class, Collections.emptyList());
        hashMap.put(HistorySearchDao.class, Collections.emptyList());
        hashMap.put(UserProfileDao.class, Collections.emptyList());
        return hashMap;
    }

    @Override // com.ixridex.a4client.database.SanaDatabase
    public final CityDao getCityDao() {
        CityDao_Impl cityDao_Impl;
        // Double-checked locking: the unlocked read returns quickly once the DAO exists. The
        // second check inside the lock ensures two racing threads still create only one
        // CityDao_Impl.
        if (this.cityDao != null) {
            return this.cityDao;
        }
        synchronized (this) {
            if (this.cityDao == null) {
                this.cityDao = new CityDao_Impl(this);
            }
            cityDao_Impl = this.cityDao;
        }
        return cityDao_Impl;
    }

    @Override // com.ixridex.a4client.database.SanaDatabase
    public final UserProfileDao getProfileDao() {
        UserProfileDao_Impl userProfileDao_Impl;
        if (this.userProfileDao != null) {
            return this.userProfileDao;
        }
        // Same lazy, locked creation as getCityDao, applied to the profile DAO.
        synchronized (this) {
            if (this.userProfileDao == null) {
                this.userProfileDao = new UserProfileDao_Impl(this);
            }
            userProfileDao_Impl = this.userProfileDao;
        }
        return userProfileDao_Impl;
    }

    @Override // com.ixridex.a4client.database.SanaDatabase
    public final HistorySearchDao getQuoteDao() {
        HistorySearchDao_Impl historySearchDao_Impl;
        if (this.historySearchDao != null) {
            return this.historySearchDao;
        }
        // Despite the getter's name, this lazily creates the HistorySearch DAO under the same
        // lock.
        synchronized (this) {
            if (this.historySearchDao == null) {
                this.historySearchDao = new HistorySearchDao_Impl(this);
            }
            historySearchDao_Impl = this.historySearchDao;
        }
        return historySearchDao_Impl;
    }
}
