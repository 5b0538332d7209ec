/*
 * Checks MyDao's user records in the StockMarket table: saving, lookup by userId, both update
 * forms and deletion, plus the name search over a plain list. Each test first restores the SDK's
 * static state, so getInstance opens the database again and does not reuse an instance kept from
 * an earlier test.
 */
package com.garmevik.adsdk.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.graphics.Bitmap;

import com.garmevik.adsdk.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** User records in the StockMarket table. */
@RunWith(RobolectricTestRunner.class)
public class MyDaoTest {
    private MyDao dao;

    @Before
    public void setUp() throws Exception {
        // resetSdk closes any open MyDao and puts its static fields back to their first values, so
        // the next line builds a new one.
        TestSupport.resetSdk();
        dao = MyDao.getInstance(TestSupport.context());
    }

    private static UserInfo user(String id, String name, String token) {
        UserInfo user = new UserInfo();
        user.setUserId(id);
        user.setUserName(name);
        user.setToken(token);
        user.setTokenSecret(token + "-secret");
        return user;
    }

    /**
     * Reads one column of this userId's row straight from the table; a blob column gives "blob",
     * since only its type is checked, not its bytes.
     */
    private String column(String userId, String column) {
        try (Cursor c = dao.getDb().query("StockMarket", new String[] {column}, "userId=?", new String[] {userId},
                null, null, null)) {
            c.moveToFirst();
            return c.getType(0) == Cursor.FIELD_TYPE_BLOB ? "blob" : c.getString(0);
        }
    }

    @Test
    public void userRecordsAreSavedFoundUpdatedAndDeleted() {
        // Both save forms return a positive value when a row is inserted; the first also stores
        // icon bytes.
        assertTrue(dao.SaveUserInfo(user("7", "ann", "t1"), new byte[] {1}) > 0);
        assertTrue(dao.SaveUserInfo(user("8", "bob", "t2")) > 0);
        assertTrue(dao.HaveUserInfo("7"));
        assertEquals("t1-secret", column("7", "tokenSecret"));

        // The bitmap form changes the name and icon of the row with this userId and returns the
        // number of rows changed, here 1.
        assertEquals(1, dao.UpdateUserInfo("anna", Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888), "7"));
        assertEquals("anna", column("7", "userName"));
        assertEquals("blob", column("7", "userIcon"));
        assertEquals(1, dao.UpdateUserInfo(user("8", "bob", "t3")));
        assertEquals("t3", column("8", "token"));

        assertEquals(1, dao.DelUserInfo("7"));
        assertFalse(dao.HaveUserInfo("7"));
        assertTrue(dao.HaveUserInfo("8"));
    }

    @Test
    public void aMissingUserIsNotFoundAndChangesNoRow() {
        assertFalse(dao.HaveUserInfo("9"));
        assertEquals(0, dao.UpdateUserInfo(user("9", "x", "t")));
        assertEquals(0, dao.DelUserInfo("9"));
        assertNull(MyDao.getUserByName("x", Arrays.asList(user("1", "ann", "t"))));
    }

    @Test
    public void getUserByNameTakesTheFirstMatch() {
        UserInfo first = user("1", "ann", "t");
        // Two entries are named "ann"; the earlier one in the list is returned as the same object.
        assertSame(first, MyDao.getUserByName("ann", Arrays.asList(user("0", "bob", "t"), first, user("2", "ann", "t"))));
    }
}
