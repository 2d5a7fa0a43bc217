/*
 * Creates the local SQLite database appwall.db at version 1 with three tables for the app wall:
 * DownloadTable and InstallTable hold package rows with a resubmitCount for report retries, and
 * AllTable holds each app's id, package, name and download URL.
 */
package com.galriria.app.wall;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
    /**
     * 数据库的名称和版本
     */
    private static String databaseName = "appwall.db";
    private static int versionName = 1;
    /**
     * The create statements spell these names out instead of using the constants, so changing a
     * constant alone does not rename a table.
     */
    public static String DOWNLOAD_TABLE = "DownloadTable";
    public static String INSTALL_TABLE = "InstallTable";
    public static String ALL_TABLE = "AllTable";

    public DBHelper(Context context) {
        super(context, databaseName, null, versionName);
    }

    public void onCreate(SQLiteDatabase db) {
        String sqlDownloadTable = "create table DownloadTable(_id Integer primary key autoincrement,appId Integer,"
                + "packageName varchar,resubmitCount Integer)";

        String sqlIntall = "create table InstallTable(_id Integer primary key autoincrement,packageName varchar,"
        +"resubmitCount Integer)";
        String sqlAll = "create table AllTable(_id Integer primary key autoincrement,appId Integer," +
        		"packageName varchar,appName varchar,downUrl varchar)";
        
        db.execSQL(sqlDownloadTable);
        db.execSQL(sqlIntall);
        db.execSQL(sqlAll);
    }

    /**
     * Raising versionName makes this run on existing databases, but with an empty body their
     * tables stay as they are.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
