/*
 * Stores and reads the app's local SQLite data in four tables: FCMTopic, Site, SiteItem and
 * FeedData. Each SiteItem points to a Site by SiteID, and each FeedData row points to a SiteItem
 * by SiteItemID and also carries a SiteID. One helper instance from getInstance owns the database
 * file, and every method opens it through getReadableDatabase or getWritableDatabase. Each method
 * then runs SQL and turns rows into model objects with parseSite, parserSiteItem, parseFeedData or
 * parseFCMTopic. Those parsers read columns by position, so each SELECT must list its columns in
 * the exact order its parser expects. The cleanup methods near the end delete or blank feed rows
 * by load time or by fixed SiteID and SiteItemID values.
 */
package com.fenrivik.canewspapers.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.fenrivik.canewspapers.Model.Constanst;
import com.fenrivik.canewspapers.Model.FCMTopic;
import com.fenrivik.canewspapers.Model.FeedData;
import com.fenrivik.canewspapers.Model.Site;
import com.fenrivik.canewspapers.Model.SiteItem;
import com.fenrivik.canewspapers.Model.Utitlites;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Extends SQLiteOpenHelper, which calls onCreate when the file has no tables yet and onUpgrade
 * when the stored version is below databaseVersion.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Column names of the Site table. siteID ("SiteID") also names the parent-key column in
     * SiteItem and FeedData, and isDefault, isFavorite and position hold the same strings as
     * several SiteItem and FeedData constants, so any join must qualify them with a table alias.
     */
    static final String siteID = "SiteID";
    static final String siteName = "SiteName";
    static final String siteURL = "SiteURL";
    static final String siteIconPath = "SiteIconPath";
    static final String isDefault = "IsDefault";
    static final String isFavorite = "IsFavorite";
    static final String position = "Position";
    static final String siteIconArray = "IconArray";
    static final String countryCode = "CountryCode";

    /**
     * Column names of the SiteItem table. siteItemPosition, siteItemIsDefault, siteItemIsFavorite
     * and siteItemLoadedTime repeat strings used in Site or FeedData. siteItemImageURL and
     * siteItemImageArray are the two columns onUpgrade adds for databases older than version 2.
     */
    static final String siteItemID = "SiteItemID";
    static final String siteItemName = "SiteItemName";
    static final String siteItemURL = "SiteItemURL";
    static final String siteItemNameBackup = "SiteItemNameBackup";
    static final String siteItemURLBackup = "SiteItemURLBackup";
    static final String siteItemPosition = "Position";
    static final String siteItemIsDefault = "IsDefault";
    static final String siteItemIsFavorite = "IsFavorite";
    static final String siteItemLoadedTime = "LoadedTime";
    static final String siteItemIsSync = "IsSync";
    static final String siteItemEncoding = "Encoding";
    static final String siteItemIsHide = "SiteItemIsHide";
    static final String siteItemImageURL = "siteItemImageURL";
    static final String siteItemImageArray = "siteItemImageArray";


    /**
     * Column names of the FeedData table. feedDataSiteItemID is the same "SiteItemID" string as
     * the SiteItem key, which is what DeleteSite's subquery and the per-item feed queries match
     * on.
     */
    static final String feedID = "FeedID";
    static final String feedDataSiteItemID = "SiteItemID";
    static final String feedDataIsRead = "IsRead";
    static final String feedDataIsFavorite = "IsFavorite";
    static final String feedDataTitle = "Title";
    static final String feedDataDescription = "Description";
    static final String feedDataLoadTime = "LoadedTime";
    static final String feedDataPubDateStr = "PubDateString";
    static final String feedDataLink = "Link";
    static final String feedDataLinkImage = "LinkImage";
    static final String feedDataImageArray = "ImageArray";


    /**
     * Name of the database file on the device.
     */
    static final String databaseName = "VietNamNewspapersDB";

    static final String feedDataTable = "FeedData";
    static final String siteTable = "Site";
    static final String siteItemTable = "SiteItem";
    static final String FCMTopicTable = "FCMTopic";

    static final String FCMTopicID = "ID";
    static final String FCMTopicName = "TopicName";
    static final String TopicCode = "TopicCode";
    static final String FCMURL = "URL";
    static final String FCMCountryCode = "CountryCode";
    static final String FCMIsSubscribe = "IsSubscribe";

    /**
     * Schema version handed to SQLiteOpenHelper. Raising it makes the helper run onUpgrade once
     * with the stored and new versions, so any schema change must be added there as well as in
     * onCreate.
     */
    public static final int databaseVersion = 5;

    /**
     * Opens no database yet, since SQLiteOpenHelper defers that to the first getReadableDatabase
     * or getWritableDatabase call. Passing null selects the default cursor factory.
     */
    public DatabaseHelper(Context context) {
        super(context, databaseName,null,databaseVersion);
    }

    /**
     * Process-wide instance, created lazily by getInstance.
     */
    private static DatabaseHelper instance;

    /**
     * One helper per process, bound to the application context.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        // Only the first caller's context is used; later calls return the same helper whatever
        // context they pass.
        if (instance == null)
            instance = new DatabaseHelper(context.getApplicationContext());
        return instance;
    }

    /**
     * Builds the full current schema for a fresh install, including the columns onUpgrade adds
     * step by step, so a new database never goes through onUpgrade. FCMTopic uses a plain INTEGER
     * PRIMARY KEY because InsertFCMTopic supplies the ID itself. The other three tables let SQLite
     * assign AUTOINCREMENT keys.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        String createFCMTopicTable ="CREATE TABLE " + FCMTopicTable + "("+FCMTopicID + " INTEGER PRIMARY KEY, "+FCMTopicName +" TEXT, "+TopicCode+" TEXT, "+FCMCountryCode+" TEXT, "+FCMURL+" TEXT, "+FCMIsSubscribe+" INTEGER"+")";


        // Site columns. No reader uses SELECT * on this table, so this declaration order may
        // differ from parseSite's index order without effect.
        String createSiteTable = "CREATE TABLE " + siteTable + "("
                + siteID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + siteName + " TEXT, "
                + siteURL + " TEXT, "
                + isFavorite + " Integer, "
                + position + " Integer, "
                + isDefault + " Integer, "
                + siteIconPath + " TEXT, "
                + countryCode + " TEXT, "
                + siteIconArray+" BLOB"
                +")";

        // SiteItem column order here differs from parserSiteItem's index order. Every reader lists
        // its columns explicitly, so a new column must also be added to those SELECT lists to be
        // read.
        String createSiteItemTable = "CREATE TABLE " + siteItemTable + "("
                + siteItemID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + siteItemName + " TEXT, "
                + siteItemURL + " TEXT, "
                + siteItemPosition + " Integer, "
                + siteItemNameBackup + " TEXT, "
                + siteItemURLBackup + " TEXT, "
                + siteItemImageURL + " TEXT,"
                + siteItemImageArray + " BLOB, "
                + siteID + " Integer, "
                + siteItemIsDefault + " Integer, "
                + siteItemIsFavorite + " Integer, "
                + siteItemLoadedTime + " Integer, "
                + siteItemIsSync + " Integer, "
                + siteItemEncoding  + " TEXT, "
                + siteItemIsHide  + " Integer"
                +")";

        // FeedData layout. LinkImage is declared without a type, which SQLite accepts; values keep
        // whatever storage class they are inserted with.
        String createFeedDataTable = "CREATE TABLE " + feedDataTable + "( "
                + feedID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + siteID + " Integer, "
                + feedDataSiteItemID + " Integer, "
                + feedDataIsRead + " Integer, "
                + feedDataIsFavorite + " Integer,"
                + feedDataTitle + " TEXT, "
                + feedDataDescription + " TEXT, "
                + feedDataLoadTime + " Integer, "
                + feedDataPubDateStr + " TEXT, "
                + feedDataLink + " TEXT, "
                + feedDataLinkImage + ", "
                + feedDataImageArray + " BLOB"
                +")";


        // The creation order does not matter here because no table declares a foreign key.
        db.execSQL(createFCMTopicTable);
        db.execSQL(createSiteTable);
        db.execSQL(createSiteItemTable);
        db.execSQL(createFeedDataTable);
    }

    /**
     * Runs once when the stored version is lower than databaseVersion. Only the ALTER block is
     * gated by version; the two deletes and the FCMTopic creation run on every upgrade. For
     * example, moving from 4 to 5 removes SiteItem rows with SiteID 888888 or 9999999 and creates
     * FCMTopic only if it does not exist yet.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.e("eeee", "Updating table from " + oldVersion + " to " + newVersion);

        // Databases created before version 2 lack the two image columns, and without them every
        // SiteItem insert, update and parserSiteItem query would fail on unknown columns. Example:
        // when upgrading from 1 to 5, both columns are added first and then the steps below run.
        if (oldVersion < 2) {
            db.execSQL("ALTER TABLE "
                    + siteItemTable
                    + " ADD COLUMN "
                    + siteItemImageURL
                    + " TEXT;");

            db.execSQL("ALTER TABLE "
                    + siteItemTable
                    + " ADD COLUMN "
                    + siteItemImageArray
                    + " BLOB;");

        }

        // These are the SiteID values that getAllSiteItemByTopic and getAllSiteItemByHotTrend
        // read, so after an upgrade those lists are empty until rows are inserted again. The
        // FeedData rows of these items are left in place.
        db.execSQL("Delete from SiteItem where SiteID = 888888");
        db.execSQL("Delete from SiteItem where SiteID = 9999999");
        // IF NOT EXISTS turns this into a no-op on databases that already have the table from
        // onCreate or an earlier upgrade, so repeating it on every upgrade raises no error.
        String createFCMTopicTable ="CREATE TABLE IF NOT EXISTS " + FCMTopicTable + "("+FCMTopicID + " INTEGER PRIMARY KEY, "+FCMTopicName +" TEXT, "+TopicCode+" TEXT, "+FCMCountryCode+" TEXT, "+FCMURL+" TEXT, "+FCMIsSubscribe+" INTEGER"+")";
        db.execSQL(createFCMTopicTable);

    }

    /********************************************** FCM Topic ********************************************/


    public FCMTopic InsertFCMTopic(FCMTopic data){
        // Inserts only when no row has the same ID; an existing row is neither updated nor
        // compared, and the passed object comes back unchanged either way. The ID is written
        // explicitly, so the stored key equals data.getID(). The database is closed only on the
        // insert branch.
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("Select * from "+ FCMTopicTable+" where "+ FCMTopicID+"=?", new String[] { String.valueOf(data.getID())});
        if(cursor.moveToFirst()){
            cursor.close();
            return data;
        }else {
            cursor.close();
            ContentValues values = new ContentValues();
            values.put(FCMTopicID, data.getID());
            values.put(FCMTopicName, data.getTopicName());
            values.put(TopicCode, data.getTopicCode());
            values.put(FCMCountryCode, data.getCountryCode());
            values.put(FCMURL, data.getURL());
            values.put(FCMIsSubscribe, data.getIsSubscribe());
            db.insert(FCMTopicTable, null, values);
            db.close();
            return data;
        }
    }


    /**
     * Rewrites every column except ID on the row whose ID matches and returns the number of rows
     * changed, so 0 means no topic with that ID exists.
     */
    public int UpdateFCMTopic(FCMTopic data){
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(FCMTopicName, data.getTopicName());
        values.put(TopicCode, data.getTopicCode());
        values.put(FCMURL, data.getURL());
        values.put(FCMCountryCode, data.getCountryCode());
        values.put(FCMIsSubscribe, data.getIsSubscribe());

        // updating row
        return db.update(FCMTopicTable, values, FCMTopicID + " = ?",
                new String[]{String.valueOf(data.getID())});
    }
    /**
     * Removes the row with the topic's ID. No other table refers to FCMTopic, so nothing else is
     * deleted.
     */
    public void DeleteFCMTopic(FCMTopic data){
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(FCMTopicTable, FCMTopicID + " = ?",
                new String[] { String.valueOf(data.getID()) });
        db.close();
    }

    /**
     * Returns the topic with this ID, or null when there is none or when the query throws, in
     * which case the error is logged. The ORDER BY has no effect here, since ID is the primary key
     * and matches at most one row.
     */
    public FCMTopic getFCMTopicByID(int ID) {
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(
                    "SELECT * FROM "+FCMTopicTable+" WHERE "+FCMTopicID+"=? "
                    +"  ORDER BY "+FCMTopicID+" DESC ", new String[]{String.valueOf(ID)});
            // parseFCMTopic reads the SELECT * columns by position, which relies on the FCMTopic
            // column order from CREATE TABLE: ID, TopicName, TopicCode, CountryCode, URL,
            // IsSubscribe.
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                FCMTopic topic = parseFCMTopic(cursor);
                cursor.close();
                return topic;
            }
            cursor.close();
        } catch (Exception ex) {
            Log.e(Constanst.TAG_ERROR, ex.getMessage());
        }
        return null;
    }

    /**
     * Returns topics with an exact CountryCode match, highest ID first. On error it logs and
     * returns whatever was read so far, which may be an empty list.
     */
    public ArrayList<FCMTopic> getFCMTopicByCountryCode(String countryCode) {
        ArrayList<FCMTopic> lst = new ArrayList<>();
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(
                    "SELECT * FROM "+FCMTopicTable+" WHERE "+FCMCountryCode+"=? "
                            +"  ORDER BY "+FCMTopicID+" DESC ", new String[]{String.valueOf(countryCode)});
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                FCMTopic feed = parseFCMTopic(cursor);
                lst.add(feed);
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception ex) {
            Log.e(Constanst.TAG_ERROR, ex.getMessage());
        }
        return lst;
    }

    /**
     * Returns every topic in the order SQLite yields them, since no ORDER BY is given. An error is
     * logged, and the rows read before the failure are returned.
     */
    public ArrayList<FCMTopic> getAllFCMTopic() {

        ArrayList<FCMTopic> list = new ArrayList<>();
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT * FROM " + FCMTopicTable, new String[]{});
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                FCMTopic grouprow = parseFCMTopic(cursor);
                list.add(grouprow);
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception ex) {
            Log.e(Constanst.TAG_ERROR, ex.getMessage());
        }
        return list;
    }


    /********************************************** Site ********************************************/


    public Site InsertSite(Site data) {

        // Treats SiteName as the uniqueness key: if any row has the same name, nothing is written
        // and data returns without its ID set. Otherwise insert returns the new SiteID, or -1 if
        // the insert failed, and that value is stored on data. Passing siteName as nullColumnHack
        // only matters when values is empty, which cannot happen here because eight keys are
        // always put.
        SQLiteDatabase db = this.getWritableDatabase();


        Cursor cursor = db.rawQuery("Select * from "+ siteTable+" where "+ siteName+"=?", new String[] { String.valueOf(data.GetSiteName()) });
        if(cursor.moveToFirst()){
            cursor.close();
            return data;
        }else {
            cursor.close();
            ContentValues values = new ContentValues();
            values.put(siteName, data.GetSiteName());
            values.put(siteURL, data.GetSiteURL());
            values.put(siteIconPath, data.GetSiteIconPath());
            values.put(isDefault, data.GetIsDefault());
            values.put(isFavorite, data.GetIsFavorite());
            values.put(position, data.GetPosition());
            values.put(siteIconArray, data.GetIconArray());
            values.put(countryCode, data.getCountryCode());

            // Inserting Row & Get Last ID
            long lastID = db.insert(siteTable,  siteName, values);
            data.setId((int) lastID);
            db.close();
            return data;
        }
    }

    /**
     * Performs the same SiteName lookup as InsertSite but without the insert, so callers can test
     * for a duplicate first. The URL and other fields are not compared.
     */
    public boolean checkSiteExist(Site data){

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("Select * from "+ siteTable+" where "+ siteName+"=?", new String[] { String.valueOf(data.GetSiteName()) });
        if(cursor.moveToFirst()){
            cursor.close();
            return true;
        }else{
            cursor.close();
            return false;
        }
    }


    /**
     * Overwrites all columns of the row with site.getID() and returns how many rows changed. A
     * Site whose ID is unset or absent from the table changes nothing and returns 0.
     */
    public int UpdateSite(Site site) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(siteName, site.GetSiteName());
        values.put(siteURL, site.GetSiteURL());
        values.put(siteIconPath, site.GetSiteIconPath());
        values.put(isDefault, site.GetIsDefault());
        values.put(isFavorite, site.GetIsFavorite());
        values.put(position, site.GetPosition());
        values.put(siteIconArray, site.GetIconArray());
        values.put(countryCode, site.getCountryCode());

        // updating row
        return db.update(siteTable, values, siteID + " = ?",
                new String[]{String.valueOf(site.getID())});
    }

    /**
     * Deletes in three steps whose order matters. FeedData rows go first, found through a subquery
     * on the site's SiteItem IDs, then those SiteItems, then the Site. Removing the items first
     * would leave the subquery empty and strand their feeds. Example: deleting site 4 with items
     * 10 and 11 removes feeds with SiteItemID 10 or 11, then items 10 and 11, then site 4.
     */
    public void DeleteSite(Site site) {

        SQLiteDatabase db = this.getWritableDatabase();

        String deleteFeedsSql = "Delete from "+feedDataTable+" where "+ feedDataSiteItemID+" in (Select "+siteItemID+" from "+siteItemTable+" where "+siteID+"="+site.getID()+")";
        String deleteSiteItemsSql = "Delete from "+siteItemTable+" where "+siteID+"="+site.getID()+"";
        String deleteSiteSql = "Delete from "+siteTable+" where "+ siteID+"="+site.getID();
        this.getWritableDatabase().execSQL(deleteFeedsSql);
        this.getWritableDatabase().execSQL(deleteSiteItemsSql);
        this.getWritableDatabase().execSQL(deleteSiteSql);
        db.close();
    }

    /**
     * Returns all sites ordered by Position. SiteID is aliased to _id, and the selected columns
     * follow parseSite's index order. On error the exception is logged and the rows read so far
     * are returned.
     */
    public ArrayList<Site> getAllSite() {

        ArrayList<Site> list = new ArrayList<>();
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT "
                    + siteID + " as _id," + siteName + ", " + siteURL + ", " + siteIconPath + ","+isDefault+","+isFavorite+","+position+","+siteIconArray+", "+countryCode+" from "
                    + siteTable+" order by "+position
                    , new String[]{});
            cursor.moveToFirst(); // move to first record
            while (!cursor.isAfterLast()) {
                Site grouprow = parseSite(cursor);
                list.add(grouprow);
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception ex) {
            Log.e(Constanst.TAG_ERROR, ex.getMessage());
        }
        return list;
    }

    /**
     * Works like getAllSite but keeps only rows with IsDefault = 1. Unlike getAllSite it has no
     * try/catch, so query errors reach the caller.
     */
    public ArrayList<Site> getAllSiteUserAdded() {

        ArrayList<Site> list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT "
                + siteID + " as _id," + siteName + ", " + siteURL + ", " + siteIconPath + ","+isDefault+","+isFavorite+","+position+","+siteIconArray+", "+countryCode+" from "
                + siteTable+" where "+ isDefault+" =1 order by "+position
                , new String[]{});
        cursor.moveToFirst(); // move to first record
        while (!cursor.isAfterLast()) {
            Site grouprow = parseSite(cursor);
            list.add(grouprow);
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * Returns a blank Site, not null, when the ID is missing, so callers must check the returned
     * ID or fields to detect that nothing matched.
     */
    public Site getSiteByID(int ID) {
        Site site = new Site();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT "
                        + siteID + " as _id," + siteName + ", " +
                        siteURL + ", " + siteIconPath + ","+isDefault+","+isFavorite+","+position+","+siteIconArray+", "+countryCode+" " +
                        "FROM " + siteTable + " " +
                        "WHERE "+siteID+"=?"
                , new String[]{String.valueOf(ID)});

        if (cursor.moveToFirst()) {
            site = parseSite(cursor);
        }
        cursor.close();
        return site;
    }

    /**
     * Matches SiteURL exactly. With several matching rows the first one SQLite returns is used,
     * and with none a blank Site comes back.
     */
    public Site getSiteByURL(String URL) {
        Site site = new Site();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT "
                        + siteID + " as _id," + siteName + ", " +
                        siteURL + ", " + siteIconPath + ","+isDefault+","+isFavorite+","+position+","+siteIconArray+", "+countryCode+" " +
                        "FROM " + siteTable + " " +
                        "WHERE "+siteURL+"=?"
                , new String[]{String.valueOf(URL)});

        if (cursor.moveToFirst()) {
            site = parseSite(cursor);
        }
        cursor.close();
        return site;
    }

    /**
     * Reads columns 0 to 8 by position: _id, SiteName, SiteURL, SiteIconPath, IsDefault,
     * IsFavorite, Position, IconArray, CountryCode. Any query passed here must select them in this
     * order, as every Site query above does explicitly.
     */
    public Site parseSite(Cursor cursor) {
        Site site = new Site();
        site.setId(cursor.getInt(0));
        site.SetSiteName(cursor.getString(1));
        site.SetSiteURL(cursor.getString(2));
        site.SetSiteIconPath(cursor.getString(3));
        site.SetIsDefault(cursor.getInt(4));
        site.SetIsFavorite(cursor.getInt(5));
        site.SetPosition(cursor.getInt(6));
        site.SetIconArray(cursor.getBlob(7));
        site.setCountryCode(cursor.getString(8));
        return site;
    }

    /**
     * Returns the highest Position among sites. MAX over an empty table still yields one row
     * holding NULL, so the count check passes; on error the result stays 0.
     */
    public int GetMaxSitePosition() {
        int count = 0;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT Max(Position)from "+siteTable, new String[]{});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                count = cursor.getInt(0);
            }
            cursor.close();

        } catch (Exception ex) {
            Log.e(Constanst.TAG_ERROR, ex.getMessage());
        }
        return count;
    }

    /********************************************** Site Item ********************************************/

    public SiteItem InsertSiteItem(SiteItem data) {
        // Uses SiteItemURL as the uniqueness key across all sites. An item whose URL already
        // exists anywhere is not inserted, and data comes back without a new ID. Otherwise every
        // column is written, and the generated SiteItemID (or -1 on failure) is set on data.
        String itemURL = data.getSiteItemURL();
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery("Select * from "+ siteItemTable+" where "+ siteItemURL+"=?", new String[] { String.valueOf(itemURL) });
        if(cursor.moveToFirst()){
            cursor.close();
            return data;
        }else {
            cursor.close();
            ContentValues values = new ContentValues();
            values.put(siteItemName, data.getSiteItemName());
            values.put(siteItemURL, data.getSiteItemURL());
            values.put(siteItemNameBackup, data.getSiteItemNameBackup());
            values.put(siteItemURLBackup, data.getSiteItemURLBackup());
            values.put(siteItemPosition, data.getPosition());
            values.put(siteID, data.getSiteID());
            values.put(siteItemIsDefault, data.getIsDefault());
            values.put(siteItemIsFavorite, data.getIsFavorite());
            values.put(siteItemLoadedTime, data.getLoadedTime());
            values.put(siteItemIsSync, data.getIsSync());
            values.put(siteItemEncoding, data.getEncoding());
            values.put(siteItemIsHide, data.getIsHide());
            values.put(siteItemImageURL, data.getSiteItemImageURL());
            values.put(siteItemImageArray, data.getSiteItemImageArray());


            // Inserting Row & Get Last ID
            long lastID =  db.insert(siteItemTable, siteItemName, values);
            data.setId((int) lastID);
            db.close();
            return data;
        }
    }

    /**
     * Performs the same URL lookup that InsertSiteItem uses; the name and SiteID are not compared.
     */
    public boolean checkSiteItemExist(SiteItem data){

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("Select * from "+ siteItemTable+" where "+ siteItemURL+"=?", new String[] { String.valueOf(data.getSiteItemURL()) });
        if(cursor.moveToFirst()){
            cursor.close();
            return true;
        }else{
            cursor.close();
            return false;
        }
    }


    /**
     * Overwrites all columns, including SiteID, on the row matching data.getID() and returns the
     * count of changed rows, so this can move an item to another site.
     */
    public int UpdateSiteItem(SiteItem data) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(siteItemName, data.getSiteItemName());
        values.put(siteItemURL, data.getSiteItemURL());
        values.put(siteItemNameBackup, data.getSiteItemNameBackup());
        values.put(siteItemURLBackup, data.getSiteItemURLBackup());
        values.put(siteItemPosition, data.getPosition());
        values.put(siteID, data.getSiteID());
        values.put(siteItemIsDefault, data.getIsDefault());
        values.put(siteItemIsFavorite, data.getIsFavorite());
        values.put(siteItemLoadedTime, data.getLoadedTime());
        values.put(siteItemIsSync, data.getIsSync());
        values.put(siteItemEncoding, data.getEncoding());
        values.put(siteItemIsHide, data.getIsHide());
        values.put(siteItemImageURL, data.getSiteItemImageURL());
        values.put(siteItemImageArray, data.getSiteItemImageArray());

        // updating row
        return db.update(siteItemTable, values, siteItemID + " = ?",
                new String[]{String.valueOf(data.getID())});
    }
    /**
     * Deletes the item's feeds before the item so that no FeedData row is left pointing at a
     * removed SiteItemID. The Site row is untouched even if this was its last item.
     */
    public void DeleteSiteItem(SiteItem data) {

        SQLiteDatabase db = this.getWritableDatabase();

        String deleteFeedsSql = "Delete from "+feedDataTable+" where "+ feedDataSiteItemID+" = "+data.getID();
        String deleteSiteItemSql = "Delete from "+siteItemTable+" where "+ siteItemID+"="+data.getID();
        this.getWritableDatabase().execSQL(deleteFeedsSql);
        this.getWritableDatabase().execSQL(deleteSiteItemSql);
        db.close();
    }

    /**
     * Returns every item with SiteItemIsHide = 0 across all sites, in no particular order. The
     * column list, with SiteItemID aliased to _id, matches parserSiteItem's index order, as every
     * SiteItem query below does.
     */
    public List<SiteItem> getAllSiteItem() {

        List<SiteItem> list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT "
                + siteItemID + " as _id," + siteItemName + ", " + siteItemURL + ", "
                + siteItemNameBackup + ", " + siteItemURLBackup + ", "
                + siteItemPosition + ","+siteID+","+siteItemIsDefault+","+siteItemIsFavorite+","+siteItemLoadedTime+","+siteItemIsSync+" ,"+siteItemEncoding+" ,"+siteItemIsHide+" , "+ siteItemImageURL+" ,"+ siteItemImageArray+" from "
                + siteItemTable+" where "+ siteItemIsHide+"=0"
                , new String[]{});
        cursor.moveToFirst(); // move to first record
        while (!cursor.isAfterLast()) {
            SiteItem grouprow = parserSiteItem(cursor);
            list.add(grouprow);
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * Returns up to 150 items with SiteID 888888 and SiteItemIsHide = 0. They are sorted by
     * IsDefault descending, then Encoding descending as text, then Position ascending. Example:
     * rows (IsDefault 1, Encoding "b"), (1, "a") and (0, "z") come back in that order.
     */
    public List<SiteItem> getAllSiteItemByTopic() {

        List<SiteItem> list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT "
                + siteItemID + " as _id," + siteItemName + ", " + siteItemURL + ", "
                + siteItemNameBackup + ", " + siteItemURLBackup + ", "
                + siteItemPosition + ","+siteID+","+siteItemIsDefault+","+siteItemIsFavorite+","+siteItemLoadedTime+","+siteItemIsSync+" ,"+siteItemEncoding+" ,"+siteItemIsHide+" , "+ siteItemImageURL+" ,"+ siteItemImageArray+" from "
                + siteItemTable+" where "+ siteID+"=888888 and "+siteItemIsHide+"=0"+ " order by "+siteItemIsDefault+" DESC , "+siteItemEncoding+" DESC , "+siteItemPosition +" limit 150"
                , new String[]{});
        cursor.moveToFirst(); // move to first record
        while (!cursor.isAfterLast()) {
            SiteItem grouprow = parserSiteItem(cursor);
            list.add(grouprow);
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * Returns items with SiteID 9999999, sorted by Encoding descending and then Position. Unlike
     * the 888888 list it has no row limit and no SiteItemIsHide filter, so rows with any
     * SiteItemIsHide value are included.
     */
    public List<SiteItem> getAllSiteItemByHotTrend() {

        List<SiteItem> list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT "
                + siteItemID + " as _id," + siteItemName + ", " + siteItemURL + ", "
                + siteItemNameBackup + ", " + siteItemURLBackup + ", "
                + siteItemPosition + ","+siteID+","+siteItemIsDefault+","+siteItemIsFavorite+","+siteItemLoadedTime+","+siteItemIsSync+" ,"+siteItemEncoding+" ,"+siteItemIsHide+" , "+ siteItemImageURL+" ,"+ siteItemImageArray+" from "
                + siteItemTable+" where "+ siteID+"=9999999"+ " order by "+siteItemEncoding+" DESC , "+siteItemPosition
                , new String[]{});
        cursor.moveToFirst(); // move to first record
        while (!cursor.isAfterLast()) {
            SiteItem grouprow = parserSiteItem(cursor);
            list.add(grouprow);
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * Returns one site's items with SiteItemIsHide = 0, ordered by Position.
     */
    public ArrayList<SiteItem> getSiteItemsBySiteID(int ID) {
        ArrayList<SiteItem> list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT "
                        + siteItemID + " as _id," + siteItemName + ", " + siteItemURL + ", "
                        + siteItemNameBackup + ", " + siteItemURLBackup + ", "
                        + siteItemPosition + ","+siteID+","+siteItemIsDefault+","+siteItemIsFavorite+","+siteItemLoadedTime+","+siteItemIsSync+
                        " , "+siteItemEncoding+" ,"+siteItemIsHide+" , "+ siteItemImageURL+" ,"+ siteItemImageArray+" from "
                        + siteItemTable+ " where "+ siteID+" =? and "+siteItemIsHide+"=0 order by "+siteItemPosition
                , new String[]{String.valueOf(ID)});

        cursor.moveToFirst(); // move to first record
        while (!cursor.isAfterLast()) {
            SiteItem grouprow = parserSiteItem(cursor);
            list.add(grouprow);
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * Returns items with SiteItemIsHide = 0 whose name and URL both match exactly, ordered by
     * Position. Rows added only through InsertSiteItem, which rejects duplicate URLs, give at most
     * one match.
     */
    public ArrayList<SiteItem> getSiteItemsByNameAndURL(String Name,String URL) {
        ArrayList<SiteItem> list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT "
                        + siteItemID + " as _id," + siteItemName + ", " + siteItemURL + ", "
                        + siteItemNameBackup + ", " + siteItemURLBackup + ", "
                        + siteItemPosition + ","+siteID+","+siteItemIsDefault+","+siteItemIsFavorite+","+siteItemLoadedTime+","+siteItemIsSync+
                        " , "+siteItemEncoding+" ,"+siteItemIsHide+" , "+ siteItemImageURL+" ,"+ siteItemImageArray+" from "
                        + siteItemTable+ " where "+ siteItemName+" =? and "+siteItemURL+" =? and "+siteItemIsHide+"=0 order by "+siteItemPosition
                , new String[]{String.valueOf(Name),String.valueOf(URL)});

        cursor.moveToFirst(); // move to first record
        while (!cursor.isAfterLast()) {
            SiteItem grouprow = parserSiteItem(cursor);
            list.add(grouprow);
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * Works like getSiteItemsBySiteID but includes rows of every SiteItemIsHide value and applies
     * no ordering.
     */
    public List<SiteItem> getAllSiteItemsBySiteID(int ID) {
        List<SiteItem> list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT "
                        + siteItemID + " as _id," + siteItemName + ", " + siteItemURL + ", "
                        + siteItemNameBackup + ", " + siteItemURLBackup + ", "
                        + siteItemPosition + ","+siteID+","+siteItemIsDefault+","+siteItemIsFavorite+","+siteItemLoadedTime+","+siteItemIsSync+
                        " , "+siteItemEncoding+" ,"+siteItemIsHide+" , "+ siteItemImageURL+" ,"+ siteItemImageArray+" from "
                        + siteItemTable+ " where "+ siteID+" =? "
                , new String[]{String.valueOf(ID)});

        cursor.moveToFirst(); // move to first record
        while (!cursor.isAfterLast()) {
            SiteItem grouprow = parserSiteItem(cursor);
            list.add(grouprow);
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    // One item per site: the site's first item, shown under the site's name
    public List<SiteItem> GetAllSiteCompactItem(){
        // The subquery groups SiteItem by SiteID and keeps the lowest SiteItemID of each group.
        // Joining back on that ID fetches the full row, and joining Site supplies the name and the
        // sort order. Columns shared by both tables carry the i. or site. prefix, and SiteName is
        // aliased so parserSiteItem reads it as column 1. Example: site 3 with items 10, 11 and 12
        // yields one row for item 10 carrying site 3's name. Items whose SiteID has no Site row
        // drop out of the inner join.
        List<SiteItem> list = new ArrayList<>();
        try{
            SQLiteDatabase db = this.getReadableDatabase();
            String query = "SELECT " + siteItemID + "," +
                    "site." + siteName + " as " + siteItemName + ", " +
                    "i." + siteItemURL + ", " +
                    "i." + siteItemNameBackup + ", " +
                    "i." + siteItemURLBackup + ", " +
                    "i." + siteItemPosition + ","+
                    "i." + siteID + ","+
                    "i." + siteItemIsDefault + ","+
                    "i." + siteItemIsFavorite + ","+
                    "i." + siteItemLoadedTime + ","+
                    "i." + siteItemIsSync + " , "+
                    "i." + siteItemEncoding + ", "+
                    "i." + siteItemIsHide + " , "+
                    "i." + siteItemImageURL + " ,"+
                    "i." + siteItemImageArray + " "+
                    "from(" +
                    "Select " + siteID + ",MIN(" + siteItemID + ")as MinOfSiteItemID from " + siteItemTable + " group by " + siteID + ") "+
                    "as map "+
                    "inner join " + siteItemTable + " as i on " + siteItemID + "=map.MinOfSiteItemID "+
                    "inner join " + siteTable + " as site on site." + siteID + "=i." + siteID + "   "+
                    "order by site." + position;

            Cursor cursor = db.rawQuery(query, new String[]{});
            cursor.moveToFirst(); // move to first record
            while (!cursor.isAfterLast()) {
                SiteItem grouprow = parserSiteItem(cursor);
                list.add(grouprow);
                cursor.moveToNext();
            }
            cursor.close();

        } catch (Exception ex) {
            Log.e(Constanst.TAG_ERROR, ex.getMessage());
        }

        return list;
    }

    /**
     * Expects the ID of an existing row with SiteItemIsHide = 0. The cursor is parsed without
     * checking moveToFirst, so on an empty cursor the first column read throws
     * CursorIndexOutOfBoundsException to the caller.
     */
    public SiteItem getSiteItemsByID(int ID) {

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT "
                        + siteItemID + " as _id," + siteItemName + ", " + siteItemURL + ", "
                        + siteItemNameBackup + ", " + siteItemURLBackup + ", "
                        + siteItemPosition + ","+siteID+","+siteItemIsDefault+","+siteItemIsFavorite+","+siteItemLoadedTime+","+siteItemIsSync+
                        " , "+siteItemEncoding+" ,"+siteItemIsHide+" , "+ siteItemImageURL+" ,"+ siteItemImageArray+" from "
                        + siteItemTable+ " where "+ siteItemID+" =? and "+siteItemIsHide+"=0 order by "+siteItemPosition
                , new String[]{String.valueOf(ID)});

        cursor.moveToFirst(); // move to first record
        SiteItem grouprow = parserSiteItem(cursor);
        cursor.close();
        return grouprow;
    }
    /**
     * Returns the first item with SiteID 888888 and SiteItemIsHide = 0, by Position, whose name
     * contains the given text anywhere. LIKE ignores case for ASCII letters, and % or _ inside
     * name act as wildcards. Returns null when nothing matches or the query fails.
     */
    public SiteItem getSiteItemsByNameByTopic(String name) {
        SiteItem topicItem = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT "
                            + siteItemID + " as _id," + siteItemName + ", " + siteItemURL + ", "
                            + siteItemNameBackup + ", " + siteItemURLBackup + ", "
                            + siteItemPosition + ","+siteID+","+siteItemIsDefault+","+siteItemIsFavorite+","+siteItemLoadedTime+","+siteItemIsSync+
                            " , "+siteItemEncoding+" ,"+siteItemIsHide+" , "+ siteItemImageURL+" ,"+ siteItemImageArray+" from "
                            + siteItemTable+ " where "+ siteID+"=888888 and "+siteItemName+" like ? and "+siteItemIsHide+"=0"+" order by "+siteItemPosition
                    , new String[]{"%" + name + "%"});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    topicItem = parserSiteItem(cursor);
                }
                cursor.close();
            }
        } catch (SQLiteException ex) {
            Log.e(Constanst.TAG_ERROR, ex.getMessage());
        } catch (Exception ex) {
            Log.e(Constanst.TAG_ERROR, ex.getMessage());
        }
        return topicItem;
    }

    /**
     * Runs the same search as getSiteItemsByNameByTopic but over rows with SiteID 9999999. A null
     * result means either no match or an error that was logged.
     */
    public SiteItem getSiteItemsByNameByHotrend(String name) {
        SiteItem trendItem = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT "
                            + siteItemID + " as _id," + siteItemName + ", " + siteItemURL + ", "
                            + siteItemNameBackup + ", " + siteItemURLBackup + ", "
                            + siteItemPosition + ","+siteID+","+siteItemIsDefault+","+siteItemIsFavorite+","+siteItemLoadedTime+","+siteItemIsSync+
                            " , "+siteItemEncoding+" ,"+siteItemIsHide+" , "+ siteItemImageURL+" ,"+ siteItemImageArray+" from "
                            + siteItemTable+ " where "+ siteID+"=9999999 and "+siteItemName+" like ? and "+siteItemIsHide+"=0"+" order by "+siteItemPosition
                    , new String[]{"%" + name + "%"});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    trendItem = parserSiteItem(cursor);
                }
                cursor.close();
            }
        } catch (SQLiteException ex) {
            Log.e(Constanst.TAG_ERROR, ex.getMessage());
        } catch (Exception ex) {
            Log.e(Constanst.TAG_ERROR, ex.getMessage());
        }
        return trendItem;
    }
    /**
     * Returns items whose SiteItemIsHide is 0 and IsSync is 1, in no particular order.
     */
    public List<SiteItem> getAllSiteItemByIsSync() {

        List<SiteItem> list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT "
                + siteItemID + " as _id," + siteItemName + ", " + siteItemURL + ", "
                + siteItemNameBackup + ", " + siteItemURLBackup + ", "
                + siteItemPosition + ","+siteID+","+siteItemIsDefault+","+siteItemIsFavorite+","+siteItemLoadedTime+","+siteItemIsSync+" ,"+siteItemEncoding+" ,"+siteItemIsHide+" , "+ siteItemImageURL+" ,"+ siteItemImageArray+" from "
                + siteItemTable+" where "+siteItemIsHide+"=0 and "+siteItemIsSync+"=1 "
                , new String[]{});
        cursor.moveToFirst(); // move to first record
        while (!cursor.isAfterLast()) {
            SiteItem grouprow = parserSiteItem(cursor);
            list.add(grouprow);
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * Reads columns 0 to 14 by position, from _id through siteItemImageArray, with LoadedTime read
     * as a long. Any query fed to it must keep that order. GetAllSiteCompactItem puts the site's
     * name in column 1 instead of the item's.
     */
    public SiteItem parserSiteItem(Cursor cursor) {
        SiteItem item = new SiteItem();
        item.setId(cursor.getInt(0));
        item.setSiteItemName(cursor.getString(1));
        item.setSiteItemURL(cursor.getString(2));
        item.setSiteItemNameBackup(cursor.getString(3));
        item.setSiteItemURLBackup(cursor.getString(4));
        item.setPosition(cursor.getInt(5));
        item.setSiteID(cursor.getInt(6));
        item.setIsDefault(cursor.getInt(7));
        item.setIsFavorite(cursor.getInt(8));
        item.setLoadedTime(cursor.getLong(9));
        item.setIsSync(cursor.getInt(10));
        item.setEncoding(cursor.getString(11));
        item.setIsHide(cursor.getInt(12));
        item.setSiteItemImageURL(cursor.getString(13));
        item.setSiteItemImageArray(cursor.getBlob(14));
        return item;
    }


    /********************************************** FeedData ********************************************/


    public FeedData InsertFeedData(FeedData data) {

        // Inserts without any duplicate check, so callers that want one row per link must call
        // CheckFeedExists or getFeedDatabySiteItemIDAndUrl first. The new FeedID, or -1 when the
        // insert fails, is set on data. If an exception occurs it is logged, and data returns with
        // its old ID.
        try{
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(siteID, data.getSiteID());
            values.put(feedDataSiteItemID, data.getSiteItemID());
            values.put(feedDataIsRead, data.getIsRead());
            values.put(feedDataIsFavorite, data.getIsFavorite());
            values.put(feedDataTitle, data.getTitle());
            values.put(feedDataDescription, data.getDescription());
            values.put(feedDataLoadTime, data.getLoadTime());
            values.put(feedDataPubDateStr, data.getPubDateString());
            values.put(feedDataLink, data.getLink());
            values.put(feedDataLinkImage, data.getLinkImage());
            values.put(feedDataImageArray, data.getImageArray());

            // Inserting Row & Get Last ID
            long lastID = db.insert(feedDataTable, feedDataLink, values);
            data.setId((int) lastID);
            db.close();
        }catch (Exception ex){
            Log.e(Constanst.TAG_ERROR, ex.getMessage());
        }
        return data;
    }

    /**
     * Rewrites every column of the row with data.getID() and returns the changed row count. It
     * returns 0 when the database handle is not open or a SQLiteDatabaseLockedException occurs;
     * other exceptions reach the caller.
     */
    public int UpdateFeedData(FeedData data) {

        try{
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(siteID, data.getSiteID());
            values.put(feedDataSiteItemID, data.getSiteItemID());
            values.put(feedDataIsRead, data.getIsRead());
            values.put(feedDataIsFavorite, data.getIsFavorite());
            values.put(feedDataTitle, data.getTitle());
            values.put(feedDataDescription, data.getDescription());
            values.put(feedDataLoadTime, data.getLoadTime());
            values.put(feedDataPubDateStr, data.getPubDateString());
            values.put(feedDataLink, data.getLink());
            values.put(feedDataLinkImage, data.getLinkImage());
            values.put(feedDataImageArray, data.getImageArray());

            // updating row
            if(db.isOpen()){
                return db.update(feedDataTable, values, feedID + " = ?",
                        new String[] { String.valueOf(data.getID()) });
            }
        }catch (SQLiteDatabaseLockedException ex){};

        return 0;
    }

    /**
     * Deletes the single feed row with this FeedID and closes the database; the next
     * getReadableDatabase or getWritableDatabase call opens it again.
     */
    public void DeleteFeedData(FeedData data) {
        SQLiteDatabase db = this.getWritableDatabase();

        db.delete(feedDataTable, feedID + " = ?",
                new String[] { String.valueOf(data.getID()) });
        db.close();
    }
    /**
     * Returns every FeedData row, unordered and unfiltered. The columns follow parseFeedData's
     * index order, with FeedID aliased to _id.
     */
    public List<FeedData> getAllFeedData() {

        List<FeedData> list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT "
                        + feedID + " as _id," + siteID + ", " + feedDataSiteItemID + ", "
                        + feedDataIsRead + ", " + feedDataIsFavorite + ", "
                        + feedDataTitle + ", " + feedDataDescription + ", " + feedDataLoadTime
                        + ", " + feedDataPubDateStr + ", " + feedDataLink
                        + ", " + feedDataLinkImage + ", "+ feedDataImageArray
                        +" from "
                        + feedDataTable
                , new String[]{});

        cursor.moveToFirst(); // move to first record
        while (!cursor.isAfterLast()) {
            FeedData grouprow = parseFeedData(cursor);
            list.add(grouprow);
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * Returns at most the 500 newest feeds of one item, newest first by FeedID. Errors are logged,
     * and the rows read so far come back.
     */
    public ArrayList<FeedData> getFeedDatabySiteItemID(int siteItemID) {

        ArrayList<FeedData> list = new ArrayList<>();
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT "
                            + feedID + " as _id," + siteID + ", " + feedDataSiteItemID + ", "
                            + feedDataIsRead + ", " + feedDataIsFavorite + ", "
                            + feedDataTitle + ", " + feedDataDescription + ", " + feedDataLoadTime
                            + ", " + feedDataPubDateStr + ", " + feedDataLink
                            + ", " + feedDataLinkImage + ", "+ feedDataImageArray
                            +" FROM " + feedDataTable + " "
                            + "WHERE "+feedDataSiteItemID+"=? ORDER BY "+feedID+" DESC limit 500"
                    , new String[]{String.valueOf(siteItemID)});

            cursor.moveToFirst(); // move to first record
            while (!cursor.isAfterLast()) {
                FeedData grouprow = parseFeedData(cursor);
                list.add(grouprow);
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception ex) {
            Log.e(Constanst.TAG_ERROR, ex.getMessage());
        }
        return list;
    }
    /**
     * Returns the newest feed for this item whose Link matches exactly, or null when none exists
     * or the query fails.
     */
    public FeedData getFeedDatabySiteItemIDAndUrl(int siteItemID, String url) {
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT "
                            + feedID + " as _id," + siteID + ", " + feedDataSiteItemID + ", "
                            + feedDataIsRead + ", " + feedDataIsFavorite + ", "
                            + feedDataTitle + ", " + feedDataDescription + ", " + feedDataLoadTime
                            + ", " + feedDataPubDateStr + ", " + feedDataLink
                            + ", " + feedDataLinkImage + ", "+ feedDataImageArray
                            +" FROM " + feedDataTable + " "
                            + "WHERE "+feedDataSiteItemID+"=? and "+feedDataLink+"=? "+" ORDER BY "+feedID+" DESC "
                    , new String[]{String.valueOf(siteItemID),String.valueOf(url)});

            cursor.moveToFirst(); // move to first record
            if (!cursor.isAfterLast()) {
                FeedData feed = parseFeedData(cursor);
                cursor.close();
                return feed;
            }
            cursor.close();
        } catch (Exception ex) {
            Log.e(Constanst.TAG_ERROR, ex.getMessage());
        }
        return null;
    }
    /**
     * Runs two LIKE searches, first on Title and then on Description. Description matches whose
     * Link equals a title match's Link are dropped before being appended, so title hits come first
     * and each group is newest first. Example: title hits with links A and B plus description hits
     * with links B and C give A, B, C.
     */
    public ArrayList<FeedData> getFeedDatabySearchKeyword(String keyword) {

        ArrayList<FeedData> list = new ArrayList<>();
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT "
                            + feedID + " as _id," + siteID + ", " + feedDataSiteItemID + ", "
                            + feedDataIsRead + ", " + feedDataIsFavorite + ", "
                            + feedDataTitle + ", " + feedDataDescription + ", " + feedDataLoadTime
                            + ", " + feedDataPubDateStr + ", " + feedDataLink
                            + ", " + feedDataLinkImage + ", "+ feedDataImageArray
                            +" FROM " + feedDataTable + " "
                            + "WHERE "+feedDataTitle+ " like ? "+"ORDER BY "+feedID+" DESC "
                    , new String[]{"%" + keyword + "%"});

            cursor.moveToFirst(); // move to first record
            while (!cursor.isAfterLast()) {
                FeedData grouprow = parseFeedData(cursor);
                list.add(grouprow);
                cursor.moveToNext();
            }
            cursor.close();
            Cursor cursor2 = db.rawQuery("SELECT "
                            + feedID + " as _id," + siteID + ", " + feedDataSiteItemID + ", "
                            + feedDataIsRead + ", " + feedDataIsFavorite + ", "
                            + feedDataTitle + ", " + feedDataDescription + ", " + feedDataLoadTime
                            + ", " + feedDataPubDateStr + ", " + feedDataLink
                            + ", " + feedDataLinkImage + ", "+ feedDataImageArray
                            +" FROM " + feedDataTable + " "
                            + "WHERE "+feedDataDescription+ " like ? "+"ORDER BY "+feedID+" DESC "
                    , new String[]{"%" + keyword + "%"});

            cursor2.moveToFirst(); // move to first record
            ArrayList<FeedData> list2 = new ArrayList<>();
            while (!cursor2.isAfterLast()) {
                FeedData grouprow = parseFeedData(cursor2);
                list2.add(grouprow);
                cursor2.moveToNext();
            }
            cursor2.close();
            // Collects the description rows whose link already appears among the title rows. The
            // nested loop compares every pair, so its cost grows with the product of the two list
            // sizes. A null Link in a title row throws here, and the catch then returns only the
            // title matches.
            ArrayList<FeedData> temp = new ArrayList<>();
            for (FeedData newData: list
            ) {
                for (FeedData oldData: list2
                ) {
                    if(newData.getLink().equals(oldData.getLink())){
                        temp.add(oldData);
                    }
                }
            }

            // temp holds the same objects taken from list2, so removeAll takes each of them out.
            list2.removeAll(temp);

            list.addAll(list2);
        } catch (Exception ex) {
            Log.e(Constanst.TAG_ERROR, ex.getMessage());
        }
        return list;
    }
    /**
     * Uses the same title-then-description merge as getFeedDatabySearchKeyword, limited to rows
     * with IsFavorite = 1.
     */
    public ArrayList<FeedData> getFeedDataFavoriteBySearchKeyword(String keyword) {

        ArrayList<FeedData> list = new ArrayList<>();
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT "
                            + feedID + " as _id," + siteID + ", " + feedDataSiteItemID + ", "
                            + feedDataIsRead + ", " + feedDataIsFavorite + ", "
                            + feedDataTitle + ", " + feedDataDescription + ", " + feedDataLoadTime
                            + ", " + feedDataPubDateStr + ", " + feedDataLink
                            + ", " + feedDataLinkImage + ", "+ feedDataImageArray
                            +" FROM " + feedDataTable + " "
                            + "WHERE "+feedDataIsFavorite+"=1 and "+feedDataTitle+ " like ? "+"ORDER BY "+feedID+" DESC "
                    , new String[]{"%" + keyword + "%"});

            cursor.moveToFirst(); // move to first record
            while (!cursor.isAfterLast()) {
                FeedData grouprow = parseFeedData(cursor);
                list.add(grouprow);
                cursor.moveToNext();
            }
            cursor.close();

            Cursor cursor2 = db.rawQuery("SELECT "
                            + feedID + " as _id," + siteID + ", " + feedDataSiteItemID + ", "
                            + feedDataIsRead + ", " + feedDataIsFavorite + ", "
                            + feedDataTitle + ", " + feedDataDescription + ", " + feedDataLoadTime
                            + ", " + feedDataPubDateStr + ", " + feedDataLink
                            + ", " + feedDataLinkImage + ", "+ feedDataImageArray
                            +" FROM " + feedDataTable + " "
                            + "WHERE "+feedDataIsFavorite+"=1 and "+feedDataDescription+ " like ? "+"ORDER BY "+feedID+" DESC "
                    , new String[]{"%" + keyword + "%"});
            cursor2.moveToFirst(); // move to first record
            ArrayList<FeedData> list2 = new ArrayList<>();
            while (!cursor2.isAfterLast()) {
                FeedData grouprow = parseFeedData(cursor2);
                list2.add(grouprow);
                cursor2.moveToNext();
            }
            cursor2.close();
            ArrayList<FeedData> temp = new ArrayList<>();
            for (FeedData newData: list
            ) {
                for (FeedData oldData: list2
                ) {
                    if(newData.getLink().equals(oldData.getLink())){
                        temp.add(oldData);
                    }
                }
            }

            list2.removeAll(temp);

            list.addAll(list2);
        } catch (Exception ex) {
            Log.e(Constanst.TAG_ERROR, ex.getMessage());
        }
        return list;
    }
    /**
     * LIMIT ?,? is offset then count. For example, offset = 20 and limit = 10 returns the 21st to 30th
     * rows, newest first.
     */
    public List<FeedData> getFeedDatabySiteItemID(int siteItemID,int offset, int limit) {

        // All three arguments are bound as text, and SQLite converts the offset and count to
        // integers for LIMIT. A negative count means no upper bound. Errors are logged and yield
        // the rows read so far.
        List<FeedData> list = new ArrayList<>();
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT "
                            + feedID + " as _id," + siteID + ", " + feedDataSiteItemID + ", "
                            + feedDataIsRead + ", " + feedDataIsFavorite + ", "
                            + feedDataTitle + ", " + feedDataDescription + ", " + feedDataLoadTime
                            + ", " + feedDataPubDateStr + ", " + feedDataLink
                            + ", " + feedDataLinkImage + ", "+ feedDataImageArray
                            +" FROM " + feedDataTable + " WHERE "+feedDataSiteItemID+"=? ORDER BY "+feedID+" DESC limit ?,?"
                    , new String[]{String.valueOf(siteItemID),String.valueOf(offset),String.valueOf(limit)});

            cursor.moveToFirst(); // move to first record
            while (!cursor.isAfterLast()) {
                FeedData grouprow = parseFeedData(cursor);
                list.add(grouprow);
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception ex) {
            Log.e(Constanst.TAG_ERROR, ex.getMessage());
        }
        return list;
    }
    /**
     * Returns "unread/total" for one item, counting as read only the rows with IsRead = 1.
     * Example: 10 rows, of which 4 have IsRead = 1, give "6/10". Each count loads all matching
     * rows and takes getCount instead of running SQL COUNT.
     */
    public String getFeedStatusBySiteItem(int siteItemID) {

        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT  * FROM " + feedDataTable + " WHERE "+feedDataSiteItemID+"=?" ;
        Cursor allcursor = db.rawQuery(selectQuery, new String[]{String.valueOf(siteItemID)});
        int allCount = allcursor.getCount();
        allcursor.close();
        String selectReadQuery = "SELECT  * FROM " + feedDataTable + " WHERE "+feedDataIsRead+"=? and "+feedDataSiteItemID+"=?";
        // Both arguments are bound as text; the INTEGER affinity of the IsRead and SiteItemID
        // columns converts them before the comparison.
        Cursor readcursor = db.rawQuery(selectReadQuery, new String[]{String.valueOf(1),String.valueOf(siteItemID)});
        int readCount = readcursor.getCount();
        readcursor.close();
        return String.format("%d/%d",allCount-readCount,allCount);
    }
    /**
     * Returns feeds with the given IsFavorite value, newest first. The contains check relies on
     * FeedData.equals, so a row is skipped only when an equal object is already in the list, and
     * each check scans the list built so far.
     */
    public ArrayList<FeedData> getFeedDatabyIsFavorite(int isFavorite) {

        ArrayList<FeedData> list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT "
                        + feedID + " as _id," + siteID + ", " + feedDataSiteItemID + ", "
                        + feedDataIsRead + ", " + feedDataIsFavorite + ", "
                        + feedDataTitle + ", " + feedDataDescription + ", " + feedDataLoadTime
                        + ", " + feedDataPubDateStr + ", " + feedDataLink
                        + ", " + feedDataLinkImage + ", "+ feedDataImageArray
                        +" FROM " + feedDataTable + "  WHERE "+feedDataIsFavorite+"=?"+" Order by "+feedID+" Desc"
                , new String[]{String.valueOf(isFavorite)});

        cursor.moveToFirst(); // move to first record
        while (!cursor.isAfterLast()) {
            FeedData grouprow = parseFeedData(cursor);
            if(!list.contains(grouprow))
                list.add(grouprow);
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * Counts the rows for this item whose IsRead is exactly 0; rows holding other values or NULL
     * are not counted. COUNT(*) returns one row whenever the query runs, so the getCount check
     * passes then. The database is closed afterwards.
     */
    public int CountFeedDataUnRead(int siteItemID) {
        int count = 0;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String selectQuery = "SELECT COUNT (*) FROM " + feedDataTable + " WHERE "+feedDataIsRead+"=0 and "+feedDataSiteItemID+"=? ";
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(siteItemID)});

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                count = cursor.getInt(0);
            }
            cursor.close();
            db.close();
        } catch (Exception ex) {
            Log.e(Constanst.TAG_ERROR, ex.getMessage());
        }
        return count;
    }

    /**
     * Returns how many feeds of this item have exactly this Link. A result of 0 means the link is
     * absent, and a value above 1 means it was stored more than once, which InsertFeedData does
     * not prevent.
     */
    public int CheckFeedExists(String Link,int siteItemID) {
        int count = 0;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String selectQuery = "SELECT COUNT (*) FROM " + feedDataTable + " WHERE "+feedDataLink+"=? and "+ feedDataSiteItemID+"=? ";
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(Link),String.valueOf(siteItemID)});

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                count = cursor.getInt(0);
            }
            cursor.close();
            db.close();
        } catch (Exception ex) {
            Log.e(Constanst.TAG_ERROR, ex.getMessage());
        }
        return count;
    }


    /**
     * Returns the total number of FeedData rows across all items; the result is also 0 when the
     * query fails.
     */
    public int GetCountFeed() {
        int count = 0;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String selectQuery = "SELECT COUNT (*) FROM " + feedDataTable;

            Cursor cursor = db.rawQuery(selectQuery, new String[]{});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                count = cursor.getInt(0);
            }
            cursor.close();

        } catch (Exception ex) {
            Log.e(Constanst.TAG_ERROR, ex.getMessage());
        }
        return count;
    }

    /**
     * Returns the 50 newest rows with IsRead = 0 across all items, newest first by FeedID.
     */
    public List<FeedData> getFeedForSplashScreen() {

        List<FeedData> list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT "
                        + feedID + " as _id," + siteID + ", " + feedDataSiteItemID + ", "
                        + feedDataIsRead + ", " + feedDataIsFavorite + ", "
                        + feedDataTitle + ", " + feedDataDescription + ", " + feedDataLoadTime
                        + ", " + feedDataPubDateStr + ", " + feedDataLink
                        + ", " + feedDataLinkImage + ", "+ feedDataImageArray
                        +" from "
                        + feedDataTable+" where "+feedDataIsRead+"=0 "
                        +" ORDER BY "+feedID+" DESC  limit 50 "
                , new String[]{});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            FeedData grouprow = parseFeedData(cursor);
            list.add(grouprow);
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * currentSize becomes the offset and limit the row count. For example, (5, 40, 20)
     * skips the 40 newest rows for item 5 and returns the next 20.
     */
    public List<FeedData> getNextFeedDataPage(int SiteItemID, int currentSize, int limit){
        return getFeedDatabySiteItemID(SiteItemID, currentSize, limit);
    }

    /**
     * Reads columns 0 to 11 by position: _id, SiteID, SiteItemID, IsRead, IsFavorite, Title,
     * Description, LoadedTime as a long, PubDateString, Link, LinkImage, ImageArray. Every
     * FeedData query in this class selects exactly this order.
     */
    public FeedData parseFeedData(Cursor cursor){
        FeedData data = new FeedData();
        data.setId(cursor.getInt(0));
        data.setSiteID(cursor.getInt(1));
        data.setSiteItemID(cursor.getInt(2));
        data.setIsRead(cursor.getInt(3));
        data.setIsFavorite(cursor.getInt(4));
        data.setTitle(cursor.getString(5));
        data.setDescription(cursor.getString(6));
        data.setLoadTime(cursor.getLong(7));
        data.setPubDateString(cursor.getString(8));
        data.setLink(cursor.getString(9));
        data.setLinkImage(cursor.getString(10));
        data.setImageArray(cursor.getBlob(11));
        return data;
    }
    /**
     * Maps FCMTopic columns by position in table order. It is only used with SELECT * on FCMTopic,
     * which returns columns in CREATE TABLE order.
     */
    public FCMTopic parseFCMTopic(Cursor cursor){
        FCMTopic data = new FCMTopic();
        data.setID(cursor.getInt(0));
        data.setTopicName(cursor.getString(1));
        data.setTopicCode(cursor.getString(2));
        data.setCountryCode(cursor.getString(3));
        data.setURL(cursor.getString(4));
        data.setIsSubscribe(cursor.getInt(5));
        return data;
    }


    /********************************************** All Data ********************************************/


    public void DeleteAllFeeds(){
        // Removes every feed row, favourites included; sites, items and topics stay.
        this.getWritableDatabase().execSQL("Delete from "+ feedDataTable);
    }

    /**
     * Clears only the ImageArray blob of old rows and keeps the rows themselves. The cutoff
     * subtracts Day × 1,000,000 from Utitlites.ConvertDateToLong of the current time, so
     * LoadedTime must hold values on that same scale for the comparison to select the intended
     * rows. Example: Day = 2 subtracts 2,000,000, and rows with LoadedTime below the resulting
     * cutoff lose their image bytes.
     */
    public void DeleteImageFeedsAfterDay(int Day) {
        Date date = new Date();
        long currentDate = Utitlites.ConvertDateToLong(date);
        // Day * 1000000 is computed in int arithmetic and then widened to long for the
        // subtraction.
        long distanceDate = Day * 1000000;
        long dateLong = currentDate - distanceDate;

        String sql = "Update "+ feedDataTable+" set "+feedDataImageArray+" =null Where "+ feedDataLoadTime+"<"+ dateLong;
        this.getWritableDatabase().execSQL(sql);
    }

    /**
     * Applies the same cutoff rule as DeleteImageFeedsAfterDay, but deletes whole FeedData rows
     * whose SiteID is 9999999 and whose LoadedTime is below the cutoff.
     */
    public void DeleteHotTrendsFeedsAfterDay(int Day) {
        Date date = new Date();
        long currentDate = Utitlites.ConvertDateToLong(date);
        long distanceDate = Day * 1000000;
        long dateLong = currentDate - distanceDate;

        String sql = "Delete from "+ feedDataTable+" "+" Where "+siteID+" = 9999999"+" and "+ feedDataLoadTime+"<"+ dateLong;
        this.getWritableDatabase().execSQL(sql);
    }

    /**
     * Deletes every feed older than the cutoff regardless of site, item, read or favourite state;
     * the cutoff is computed as in DeleteImageFeedsAfterDay.
     */
    public void DeleteFeedsAfterDay(int Day) {
        Date date = new Date();
        long currentDate = Utitlites.ConvertDateToLong(date);
        long distanceDate = Day * 1000000;
        long dateLong = currentDate - distanceDate;

        String sql = "Delete from "+ feedDataTable+" "+" Where "+ feedDataLoadTime+"<"+ dateLong;
        this.getWritableDatabase().execSQL(sql);
    }

    /**
     * Sets IsRead = 1 on all feeds with SiteItemID 7777777, so CountFeedDataUnRead returns 0 for
     * that item afterwards.
     */
    public void MarkAllNotifyToRead( ){
        String sql = "Update "+ feedDataTable+" set "+feedDataIsRead+" =1 Where "+ feedDataSiteItemID+"=7777777";
        this.getWritableDatabase().execSQL(sql);
    }

    /**
     * Deletes every feed with SiteItemID 7777777, the same rows MarkAllNotifyToRead updates, with
     * no age check.
     */
    public void DeleteAllNotification( ){
        String sql = "Delete from "+ feedDataTable+"  Where "+ feedDataSiteItemID+" = 7777777";
        this.getWritableDatabase().execSQL(sql);
    }

    /**
     * Deletes feeds with SiteID 888888 that are older than the cutoff computed as in
     * DeleteImageFeedsAfterDay.
     */
    public void DeleteHotTopicsFeedsAfterDay(int Day) {
        Date date = new Date();
        long currentDate = Utitlites.ConvertDateToLong(date);
        long distanceDate = Day * 1000000;
        long dateLong = currentDate - distanceDate;

        String sql = "Delete from "+ feedDataTable+" "+" Where "+siteID+" = 888888"+" and "+feedDataLoadTime+"<"+ dateLong;
        this.getWritableDatabase().execSQL(sql);
    }

    /**
     * Deletes feeds with SiteItemID 7777777 that are older than the cutoff. Unlike the hot-trend
     * and hot-topic cleanups, this one filters on SiteItemID rather than SiteID.
     */
    public void DeleteNotificationFeedsAfterDay(int Day) {
        Date date = new Date();
        long currentDate = Utitlites.ConvertDateToLong(date);
        long distanceDate = Day * 1000000;
        long dateLong = currentDate - distanceDate;

        String sql = "Delete from "+ feedDataTable+" "+" Where "+ feedDataSiteItemID+" = 7777777"+" and "+ feedDataLoadTime+"<"+ dateLong;
        this.getWritableDatabase().execSQL(sql);
    }

    /**
     * Sets ImageArray to NULL on every feed row, keeping titles, links and flags.
     */
    public void DeleteAllImageFeeds(){
        String sql = "Update "+ feedDataTable+" set "+feedDataImageArray+" =null";
        this.getWritableDatabase().execSQL(sql);
    }

    /**
     * Deletes feeds whose IsFavorite is exactly 0; rows holding 1 or NULL stay.
     */
    public void DeleteAllExcludeFavoriteFeeds(){
        String sql = "Delete from "+ feedDataTable+" where "+feedDataIsFavorite+"=0";
        this.getWritableDatabase().execSQL(sql);
    }

    /**
     * Empties FeedData, SiteItem and Site in child-to-parent order, leaving FCMTopic and the
     * schema intact. AUTOINCREMENT counters in sqlite_sequence are not reset, so new rows keep
     * receiving higher IDs than before.
     */
    public void DeleteDatabase(){
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("Delete from "+ feedDataTable);
        db.execSQL("Delete from "+ siteItemTable);
        db.execSQL("Delete from "+ siteTable);
    }
}
