/*
 * Swaps in a downloaded SQLite EPG database file and reads a channel's programme schedule from its
 * TVPROGRAM table. importDatabase copies the file from the app's files folder over the database
 * path through copyFile, which records the new EPG version in shared preferences once the transfer
 * returns. The query methods take the open database from AppController rather than from this
 * helper, keep it in the static db field, and map cursor rows into TvProgramDTO objects in a fixed
 * column order. Since onCreate and onUpgrade are empty, the TVPROGRAM table has to come from the
 * imported file.
 */
package com.garrilin.streannott.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.domain.content.Channel;
import com.garrilin.streannott.domain.content.TvProgramDTO;
import com.garrilin.streannott.util.DateTimeParser;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EpgDatabaseHelper extends SQLiteOpenHelper {

    private final Context context;
    /**
     * Passed to the SQLiteOpenHelper constructor. Raising it would only reach the empty onUpgrade,
     * so no schema change would be applied.
     */
    private static int databaseVersion = 1;

    /**
     * Serves both as the database name and as the name of the downloaded file in the files folder.
     * Changing it moves both paths together.
     */
    public static String DB_NAME = "StreanOTT.db";

    /**
     * Shared by every instance and overwritten by each query with the database from AppController.
     */
    private static SQLiteDatabase db;

    //var for EPG
    private static final String TABLE_TV_PROGRAM = "TVPROGRAM";
    /**
     * Column names used in the SELECT lists. The cursor reads use indices 0 to 7, so the order of
     * those lists must match the TvProgramDTO constructor arguments.
     */
    private static String TV_PROGRAM_ID = "ID";
    private static String TV_PROGRAM_TITLE = "TITLE";
    private static String TV_PROGRAM_DESCRIPTION = "DESCRIPTION";
    private static String TV_PROGRAM_START_DATE_TIME = "STARTDATETIME";
    private static String TV_PROGRAM_END_DATE_TIME = "ENDDATETIME";
    private static String TV_PROGRAM_PROGRAM_IMAGE_PATH = "IMAGE";
    private static String TV_PROGRAM_SERIES_ID = "SERIESID";
    private static String TV_PROGRAM_CAST_DIRECTOR = "CASTDIRECTOR";
    private static String TV_PROGRAM_CAST_ACTORS = "CASTACTORS";
    private static String TV_PROGRAM_CHANNEL = "CHANNELID";
    private static String TV_PROGRAM_IS_IN_USER_VIDEO_STORE = "INUSERVIDEOS";
    private static String TV_PROGRAM_IS_IN_REMINDER = "INREMINDER";


    /**
     * Constructor
     * Keeps a reference of the passed context.
     */
    public EpgDatabaseHelper(Context context) {
        super(context, DB_NAME, null, databaseVersion);
        this.context = context;
    }

    /**
     * Replaces the app database with the downloaded EPG database from the files folder, if present.
     */
    public static void importDatabase(Context cxt, long newEpgVersion) throws IOException {

        // Parent folder of the database path. It is created with mkdir, which makes a single
        // level, so that the output stream can open the target file.
        File sd = cxt.getDatabasePath(DB_NAME).getParentFile();

        if (!sd.exists()) {
            sd.mkdir();
        }

        // The same variable now points at the database file itself, the copy target.
        sd = cxt.getDatabasePath(DB_NAME);

        File downloadedDB = new File(cxt.getFilesDir(), DB_NAME);
        Logger.log("copyFile 1 downloadedDB.exists() " + downloadedDB.exists());
        // With no downloaded file, the current database and the stored EPG version stay unchanged.
        if (downloadedDB.exists()) {
            if (sd.exists()) {
                sd.delete();
            }
            copyFile(new FileInputStream(downloadedDB), new FileOutputStream(sd), newEpgVersion);

        }

    }


    /**
     * Copy errors are logged and rethrown as IOException, so importDatabase throws for them. The EPG
     * version is stored only if transferTo returns without an exception.
     */
    private static void copyFile(FileInputStream fromFile, FileOutputStream toFile, long newEpgVersion) throws IOException {
        FileChannel fromChannel = null;
        FileChannel toChannel = null;
        try {
            fromChannel = fromFile.getChannel();
            toChannel = toFile.getChannel();
            fromChannel.transferTo(0, fromChannel.size(), toChannel);
            SharedPreferencesHelper.putEpgVersion(newEpgVersion);

        } catch (Exception e) {
            Logger.logError("copyFile 1 ", e);
            throw new IOException(e);
        } finally {
            // The nested finally closes toChannel even when closing fromChannel throws. An
            // exception from closing toChannel is not caught, so it reaches the caller.
            try {
                if (fromChannel != null) {
                    fromChannel.close();
                }
            } catch (Exception e) {
                Logger.logError("copyFile 2 ", e);
            } finally {
                if (toChannel != null) {
                    toChannel.close();
                }
            }
        }
    }

    /**
     * Left empty, so no table is created here and queries depend on the imported file's schema.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }


    /**
     * Returns the channel's programs whose end time is strictly after a cutoff, sorted by start
     * time ascending. The cutoff is now, moved back by the publishing point's archive hours when
     * recording is available and hours are set. A program that ends exactly at the cutoff is left
     * out.
     */
    public List<TvProgramDTO> getProgramsForRightEPGByChannel(Channel currentChannel) {
        List<TvProgramDTO> programs = new ArrayList<>();
        try {
            Logger.log("getProgramsForRightEPGByChannel");
            db = AppController.getInstance().getEpgWritableDatabase();

            // Epoch milliseconds, bound as a string against STARTDATETIME and ENDDATETIME.
            long dateNow = new Date().getTime();

            // include archived programs when recording is available
            if (currentChannel.getPublishingPoint() != null) {
                if (currentChannel.getPublishingPoint().isRecordingAvailability()) {
                    if (currentChannel.getPublishingPoint().getRecordingArchiveHours() != null) {
                        dateNow = dateNow - DateTimeParser.millisecondsFromHours(currentChannel.getPublishingPoint().getRecordingArchiveHours());
                    }
                }
            }


            // The selection uses the channel id against CHANNELID, so a channel with a null id
            // finds no rows.
            Cursor cursor = db.query(TABLE_TV_PROGRAM, new String[]{TV_PROGRAM_ID, TV_PROGRAM_TITLE, TV_PROGRAM_START_DATE_TIME, TV_PROGRAM_END_DATE_TIME,

                            TV_PROGRAM_DESCRIPTION, TV_PROGRAM_CAST_DIRECTOR, TV_PROGRAM_CAST_ACTORS, TV_PROGRAM_PROGRAM_IMAGE_PATH},
                    TV_PROGRAM_END_DATE_TIME + ">? AND " + TV_PROGRAM_CHANNEL + "=? "
                    , new String[]{String.valueOf(dateNow), currentChannel.getId()}, null, null, TV_PROGRAM_START_DATE_TIME + " ASC", null);

            Logger.log("getProgramsForRightEPGByChannel " + cursor.getCount());
            // moveToFirst is false on an empty result, which leaves the list empty.
            if (cursor.moveToFirst()) {
                do {
                    TvProgramDTO tvProgram = new TvProgramDTO(cursor.getString(0), cursor.getString(1),
                            cursor.getLong(2), cursor.getLong(3),
                            cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7));

                    programs.add(tvProgram);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            Logger.logError("error in getProgramsForRightEPGByChannel ", e);
        }
        return programs;
    }

    /**
     * Finds the program airing now: start strictly before now and end strictly after it. When
     * several overlap, the one with the earliest start wins. Returns null when none matches or an
     * error occurs.
     */
    public TvProgramDTO getCurrentProgramsByChannel(Channel currentChannel) {
        TvProgramDTO tvProgram = null;
        try {
            Logger.log("getCurrentProgramsByChannel");
            db = AppController.getInstance().getEpgWritableDatabase();

            // A single Date is used so that both bounds compare against the same instant.
            final Date dateNow = new Date();

            Cursor cursor = db.query(TABLE_TV_PROGRAM, new String[]{TV_PROGRAM_ID, TV_PROGRAM_TITLE, TV_PROGRAM_START_DATE_TIME, TV_PROGRAM_END_DATE_TIME,
                            TV_PROGRAM_DESCRIPTION, TV_PROGRAM_CAST_DIRECTOR, TV_PROGRAM_CAST_ACTORS, TV_PROGRAM_PROGRAM_IMAGE_PATH},
                    TV_PROGRAM_START_DATE_TIME + "<? AND " + TV_PROGRAM_END_DATE_TIME + ">? AND " + TV_PROGRAM_CHANNEL + "=? "
                    , new String[]{String.valueOf(dateNow.getTime()), String.valueOf(dateNow.getTime()), currentChannel.getId()}, null, null, TV_PROGRAM_START_DATE_TIME + " ASC", null);

            Logger.log("getCurrentProgramsByChannel " + cursor.getCount());
            if (cursor.moveToFirst()) {
                tvProgram = new TvProgramDTO(cursor.getString(0), cursor.getString(1),
                        cursor.getLong(2), cursor.getLong(3),
                        cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7));
            }
            cursor.close();
        } catch (Exception e) {
            Logger.logError("error in getProgramsForRightEPGByChannel ", e);
        }
        return tvProgram;
    }
}
