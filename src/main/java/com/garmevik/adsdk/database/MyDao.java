/*
 * Keeps one writable SQLite connection shared across the process and reads and writes its tables
 * through it. getInstance builds the single instance lazily, and the constructor opens the
 * database through MyDatabaseHelper; every other method uses that same handle. getAd1 and getAd2
 * turn table rows into GamePackage objects, capped by counts stored in the "adsdk" preferences.
 * The StockMarket methods look up, insert, update and delete rows keyed by userId.
 */
package com.garmevik.adsdk.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.util.Log;

import com.garmevik.adsdk.AdSDK;
import com.garmevik.adsdk.model.GamePackage;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>广告数据的查询以及用户的增删改查方法</p>
 */
@SuppressWarnings("deprecation")
public class MyDao {
    private static int DB_VERSION = 1;
    private String DB_NAME = "my.db";

    private SQLiteDatabase db = null;
    private MyDatabaseHelper dbHelper = null;
    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile MyDao myDao;

    /**
     * Opens the database named by DB_NAME at DB_VERSION once, when the single instance is created;
     * on a new object both fields start null, so both branches run.
     */
    private MyDao(Context context) {
        if (dbHelper == null)
            dbHelper = new MyDatabaseHelper(context, DB_NAME, null, DB_VERSION);
        if (db == null)
            db = dbHelper.getWritableDatabase();
    }

    /**
     * The context is only used by the first call that creates the instance; later calls return the
     * same object whatever context they pass.
     */
    public static MyDao getInstance(Context context) {
        if (myDao == null) {
            synchronized (MyDao.class) {
                if (myDao == null) {
                    myDao = new MyDao(context);
                }
            }
        }
        return myDao;
    }

    public SQLiteDatabase getDb() {
        return db;
    }


    /**
     * @return Ad2广告的数据
     */
    public List<GamePackage> getAd2() {
        List<GamePackage> gamePackages = new ArrayList<GamePackage>();
        SQLiteDatabase db = getDb();
        // Reads every row with no ORDER BY, so which rows fall under the cap depends on the order
        // SQLite returns them.
        Cursor cursor = db.query("Ad2", null, null, null, null, null, null);
        int i = 0;
        SharedPreferences preferences = AdSDK.getContext().getSharedPreferences("adsdk", Context.MODE_PRIVATE);
        // The cap defaults to 0 when "ad2_size" was never stored, which yields an empty list. For
        // example, with a cap of 3 and 5 rows, only the first 3 rows become models.
        int numb = preferences.getInt("ad2_size", 0);
        if (cursor != null) {
            if (cursor.getCount() != 0) {
                while (cursor.moveToNext()) {
                    // The check comes before the increment, so exactly min(numb, row count) models
                    // are added.
                    if(i >= numb){
                        break;
                    }
                    i++;
                    GamePackage model = new GamePackage();
                    model.setResId(cursor.getInt(cursor.getColumnIndex("id")));
                    model.setPackageName(cursor.getString(cursor.getColumnIndex("packageName")));
                    model.setImageUrl(cursor.getString(cursor.getColumnIndex("imageUrl")));
                    model.setAppName(cursor.getString(cursor.getColumnIndex("appName")));
                    model.setIsNewHot(cursor.getInt(cursor.getColumnIndex("isNewHot")));
                    model.setImageWidth(cursor.getInt(cursor.getColumnIndex("imageWidth")));
                    model.setImageHeight(cursor.getInt(cursor.getColumnIndex("imageHeight")));
                    model.setPriority(cursor.getInt(cursor.getColumnIndex("priority")));
                    gamePackages.add(model);
                }
            }
        }
        cursor.close();
        return gamePackages;
    }

    /**
     * @return Ad1广告的数据
     */
    public List<GamePackage> getAd1() {
        // Works like getAd2 but reads the GamePackage table and the "ad1_size" cap. It fills only
        // id, package name, image URL, app name and the new/hot flag, and leaves image size and
        // priority unset.
        List<GamePackage> gamePackages = new ArrayList<GamePackage>();
        SQLiteDatabase db = getDb();
        Cursor cursor = db.query("GamePackage", null, null, null, null, null, null);
        int i = 0;
        SharedPreferences preferences = AdSDK.getContext().getSharedPreferences("adsdk", Context.MODE_PRIVATE);
        int numb = preferences.getInt("ad1_size", 0);
        if (cursor != null) {
            if (cursor.getCount() != 0) {
                while (cursor.moveToNext()) {
                    if(i >= numb){
                        break;
                    }
                    i++;
                    GamePackage model = new GamePackage();
                    model.setResId(cursor.getInt(cursor.getColumnIndex("id")));
                    model.setPackageName(cursor.getString(cursor.getColumnIndex("packageName")));
                    model.setImageUrl(cursor.getString(cursor.getColumnIndex("imageUrl")));
                    model.setAppName(cursor.getString(cursor.getColumnIndex("appName")));
                    model.setIsNewHot(cursor.getInt(cursor.getColumnIndex("isNewHot")));
                    gamePackages.add(model);
                }
            }
        }
        cursor.close();
        return gamePackages;
    }

    /**
     * 关闭数据库
     */
    public void Close() {
        // Closes the database handle and then the helper. The cached instance keeps these closed
        // objects.
        db.close();
        dbHelper.close();
    }

    /**
     * Returns true only if at least one StockMarket row has this userId, because moveToFirst fails
     * on an empty cursor.
     */
    public Boolean HaveUserInfo(String UserId) {
        Boolean BHaveUser = false;
        Cursor c = db.query("StockMarket", null, "userId=?", new String[]{UserId}, null, null, null);
        BHaveUser = c.moveToFirst();
        Log.e("HaveUserInfo", BHaveUser.toString());
        c.close();
        return BHaveUser;
    }

    /**
     * 更新用户名称和头像
     */
    public int UpdateUserInfo(String userName, Bitmap userIcon, String UserId) {
        // Returns the number of rows changed, which is 0 when no row has this userId.
        ContentValues values = new ContentValues();
        values.put("userName", userName);
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // The icon is stored as a lossless PNG byte blob in userIcon.
        userIcon.compress(Bitmap.CompressFormat.PNG, 100, os);
        values.put("userIcon", os.toByteArray());
        int i = db.update("StockMarket", values, "userId=?", new String[]{UserId});
        Log.e("UpdateUserInfo2", i + "");
        return i;
    }

    /**
     * 更新用户
     */
    public int UpdateUserInfo(UserInfo user) {
        // Matches on the user's own id, so the userId column is written back with the same value.
        // Only the token fields actually change.
        ContentValues values = new ContentValues();
        values.put("userId", user.getUserId());
        values.put("token", user.getToken());
        values.put("tokenSecret", user.getTokenSecret());
        int i = db.update("StockMarket", values, "userId=?", new String[]{String.valueOf(user.getUserId())});
        Log.e("UpdateUserInfo", i + "");
        return i;
    }

    /**
     * db.insert returns the new row id, or -1 if the insert fails. "_id" is the column SQLite
     * fills with NULL if the values were ever empty.
     */
    public Long SaveUserInfo(UserInfo user) {
        ContentValues values = new ContentValues();
        values.put("userId", user.getUserId());
        values.put("token", user.getToken());
        values.put("tokenSecret", user.getTokenSecret());
        Long uid = db.insert("StockMarket", "_id", values);
        Log.e("SaveUserInfo", uid + "");
        return uid;
    }

    /**
     * Same as the other SaveUserInfo overload, but it also stores userName and an optional icon.
     */
    public Long SaveUserInfo(UserInfo user, byte[] icon) {
        ContentValues values = new ContentValues();
        values.put("userId", user.getUserId());
        values.put("userName", user.getUserName());
        values.put("token", user.getToken());
        values.put("tokenSecret", user.getTokenSecret());
        // With a null icon, userIcon is left out of the insert, so the column gets its table
        // default.
        if(icon != null){
            values.put("userIcon", icon);
        }
        Long uid = db.insert("StockMarket", "_id", values);
        Log.e("SaveUserInfo", uid + "");
        return uid;
    }

    /**
     * 删除用户信息
     */
    public int DelUserInfo(String UserId) {
        // Returns how many rows were deleted, which is 0 if the userId is absent.
        int i = db.delete("StockMarket", "userId=?", new String[]{UserId});
        Log.e("DelUserInfo", i + "");
        return i;
    }

    /**
     * 按照昵称获取用户模型
     */
    public static UserInfo getUserByName(String userName, List<UserInfo> userList) {
        // Scans the list in order and returns the first user whose name equals userName, or null
        // if none matches. A null userName throws NullPointerException if the list is not empty.
        UserInfo userInfo = null;
        int size = userList.size();
        for (int i = 0; i < size; i++) {
            if (userName.equals(userList.get(i).getUserName())) {
                userInfo = userList.get(i);
                break;
            }
        }
        return userInfo;
    }


}
