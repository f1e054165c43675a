package com.evvarel.photo.repair.main.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.evvarel.photo.repair.main.core.model.HistoryData;

/**
 * The local history of saved results; one database for the app's life.
 */
@Database(entities = {HistoryData.class}, version = 1, exportSchema = false)
public abstract class RepairDataBase extends RoomDatabase {
    public static final Companion Companion = new Companion();

    public abstract HistoryDao historyDao();

    /** Java reaches it as the field, Kotlin as the nested class; both call the same static method. */
    public static final class Companion {
        private static RepairDataBase database;

        public static synchronized RepairDataBase getDatabase(Context context) {
            if (database == null) {
                database = Room.databaseBuilder(context.getApplicationContext(), RepairDataBase.class,
                        "repair_history.db").build();
            }
            return database;
        }
    }
}
