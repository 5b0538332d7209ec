/*
 * Creates three tables the first time the database file is opened. GamePackage and Ad2 share a key
 * and the columns packageName, imageUrl, appName and isNewHot, and Ad2 adds image size and
 * priority. The name, cursor factory and version are passed unchanged to SQLiteOpenHelper.
 */
package com.garmevik.adsdk.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * <p>建表: GamePackage (Ad1), Ad2 和用户表 StockMarket</p>
 */
public class MyDatabaseHelper extends SQLiteOpenHelper {

    public MyDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // NetWorkApi fills these columns from the same JSON fields for both ad tables, so renaming
        // one here also means changing gameValues there.
        db.execSQL("CREATE TABLE GamePackage (id INTEGER PRIMARY KEY AUTOINCREMENT, packageName TEXT,"
                + " imageUrl TEXT, appName TEXT, isNewHot INTEGER)");
        db.execSQL("CREATE TABLE Ad2 (id INTEGER PRIMARY KEY AUTOINCREMENT, packageName TEXT, imageUrl TEXT,"
                + " appName TEXT, isNewHot INTEGER, imageWidth INTEGER, imageHeight INTEGER, priority INTEGER)");
        db.execSQL("CREATE TABLE StockMarket (_id INTEGER PRIMARY KEY AUTOINCREMENT, userId TEXT, userName TEXT,"
                + " userIcon BLOB, token TEXT, tokenSecret TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
