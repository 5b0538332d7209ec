/*
 * A call to getNetWorkDate reads the URL and version, then on a new thread downloads the body,
 * parses it and hands it to save. save writes its preference edits, replaces both ad tables in one
 * database transaction, and commits the preferences only after the rows are in. The single
 * instance holds no state between calls.
 */
package com.garmevik.adsdk.network;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import com.garmevik.adsdk.AdSDK;
import com.garmevik.adsdk.database.MyDao;
import com.garmevik.adsdk.utils.AdLog;
import com.garmevik.adsdk.utils.AdSDKTools;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the ad list from AdSDK.res_url, replaces the GamePackage (ad1) and Ad2 (ad2) rows with
 * it, and stores the list sizes, the settings it carries and the version in the "adsdk"
 * preferences. A failed download or parse stores nothing, so the next init tries again.
 */
public class NetWorkApi {
    /**
     * Optional keys stored as longs; a key absent from the JSON leaves any earlier stored value as
     * it is.
     */
    private static final String[] LONG_SETTINGS = {"animImage1_showTime", "animImage1_hideTime",
            "animImage2_showTime", "animImage2_hideTime"};
    /**
     * Optional keys stored as strings, with the same absent-key rule as above.
     */
    private static final String[] STRING_SETTINGS = {"animImage1_event", "animImage2_event", "ad1_event",
            "ad2_event", "animImage1_animImageUrl", "animImage2_animImageUrl"};
    private static NetWorkApi instance;

    /**
     * Lazy singleton; synchronized so that two threads calling at once receive the same object.
     */
    public static synchronized NetWorkApi get() {
        if (instance == null) {
            instance = new NetWorkApi();
        }
        return instance;
    }

    public void getNetWorkDate() {
        // Both are read on the calling thread, so later changes to AdSDK.res_url or AdSDK.version
        // do not affect a fetch that has already started.
        final String url = AdSDK.res_url;
        final String version = AdSDK.version;
        AdSDKTools.runOnBgThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any failure is only logged: a network error, a non-200 status, bad JSON or a
                    // database error.
                    save(new JSONObject(download(url)), version);
                } catch (Exception e) {
                    AdLog.e(NetWorkApi.class, "getNetWorkDate(): " + e.toString());
                }
            }
        });
    }

    private String download(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Ten-second limits for the connect stage and for each read, so a stalled server
            // cannot hold the thread forever.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Any status other than 200 becomes an IOException, so an error page is never parsed
            // as the list.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            InputStream is = connection.getInputStream();
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = is.read(buffer)) != -1) {
                os.write(buffer, 0, read);
            }
            // The body is decoded once at the end, so a multibyte UTF-8 character split across two
            // 8192-byte reads is not corrupted.
            return os.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    private void save(JSONObject json, String version) throws Exception {
        // Both arrays are required: getJSONArray throws when either key is missing, before
        // anything is written.
        JSONArray ad1 = json.getJSONArray("ad1");
        JSONArray ad2 = json.getJSONArray("ad2");
        // Edits are only staged here. An exception later leaves the preferences unchanged, because
        // commit is never reached.
        SharedPreferences.Editor edit = AdSDK.getContext().getSharedPreferences("adsdk", Context.MODE_PRIVATE).edit();
        edit.putInt("ad1_size", ad1.length());
        edit.putInt("ad2_size", ad2.length());
        for (String key : LONG_SETTINGS) {
            if (json.has(key)) {
                edit.putLong(key, json.getLong(key));
            }
        }
        for (String key : STRING_SETTINGS) {
            if (json.has(key)) {
                edit.putString(key, json.getString(key));
            }
        }
        SQLiteDatabase db = MyDao.getInstance(AdSDK.getContext()).getDb();
        // The deletes and every insert commit together. A throwing insertOrThrow, or a JSON
        // element that fails, skips setTransactionSuccessful, so endTransaction rolls back and the
        // old rows stay.
        db.beginTransaction();
        try {
            db.delete("GamePackage", null, null);
            db.delete("Ad2", null, null);
            for (int i = 0; i < ad1.length(); i++) {
                db.insertOrThrow("GamePackage", null, gameValues(ad1.getJSONObject(i)));
            }
            for (int i = 0; i < ad2.length(); i++) {
                JSONObject game = ad2.getJSONObject(i);
                ContentValues values = gameValues(game);
                // Ad2 entries must also carry these three ints; one missing field throws and rolls
                // back the whole list.
                values.put("imageWidth", game.getInt("imageWidth"));
                values.put("imageHeight", game.getInt("imageHeight"));
                values.put("priority", game.getInt("priority"));
                db.insertOrThrow("Ad2", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        // The version is written last, after the rows are stored, so its presence in the
        // preferences shows that a save has completed.
        edit.putString("version", version);
        edit.commit();
        AdLog.i(NetWorkApi.class, "saved ad1:" + ad1.length() + " ad2:" + ad2.length() + " version:" + version);
    }

    /**
     * getString and getInt throw on a missing key, so every game in either array must carry all
     * four fields.
     */
    private ContentValues gameValues(JSONObject game) throws Exception {
        ContentValues values = new ContentValues();
        values.put("packageName", game.getString("packageName"));
        values.put("imageUrl", game.getString("imageUrl"));
        values.put("appName", game.getString("appName"));
        values.put("isNewHot", game.getInt("isNewHot"));
        return values;
    }
}
