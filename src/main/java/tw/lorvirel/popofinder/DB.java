/*
 * Wraps a SQLite database with a doctor table (popo2) and a hospital table (H_table), linked by
 * the doctor's H_id matching the hospital's _id. open builds a DBHelper, whose onCreate makes both
 * tables when the database file is new. Every query method needs open to have run and close not
 * yet to have run. The two download methods fetch an .xls workbook over a URL connection, read its
 * first sheet with jxl and replace one table's rows inside a transaction. Each query returns a
 * Cursor already moved to its first row, which the caller reads and then closes.
 */
package tw.lorvirel.popofinder;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;

public class DB {
    public static final String PREFS_NAME = "MyPrefFile";

    public static final String PREFS_LAUNCHER_NUMBER = "launcher_number";
    private final String tag = "PopoFinder";
    private static final String DATABASE_NAME = "popo_database";
    private static final String TABLE_NAME = "popo";
    private static final String TABLE_NAME2 = "popo2";
    private static final String TABLE_NAME_HOS = "H_table";
    /**
     * SQLiteOpenHelper compares this number with the version stored in the file, and it runs
     * onCreate only when the file is new.
     */
    private static final int DATABASE_VERSION = 2;
    /**
     * Schema of popo2; H_id holds the _id of a hospital row and is the join key in getOneInfo and
     * getDocByHos.
     */
    private static final String DB_CREATE_MAIN_TABLE = "create table " + TABLE_NAME2 + " ("
            + MainSchema.ID + " integer primary key, "
            + MainSchema.Name + " text, "
            + MainSchema.County + " text, "
            + MainSchema.Hospital + " integer, "
            + MainSchema.Type + " text, "
            + MainSchema.College + " text, "
            + MainSchema.Remark + " text);";

    /**
     * getHosInfo's select * returns the columns in this order, and SecondTab reads them by
     * position: 1 region, 2 name, 3 longitude, 4 latitude.
     */
    private static final String DB_CREATE_HOSPITAL_TABLE = "create table " + TABLE_NAME_HOS + " ("
            + HospitalSchema.ID + " integer primary key, "
            + HospitalSchema.Region + " text, "
            + HospitalSchema.Name + " text, "
            + HospitalSchema.Longitude + " real, "
            + HospitalSchema.Latitude + " real"
            + ");";

    private static final String DB_CREATE_TABLE = "create table " + TABLE_NAME + " ("
            + MainSchema.ID + " integer primary key, "
            + MainSchema.Name + " text, "
            + MainSchema.County + " text, "
            + MainSchema.Hospital + " integer, "
            + MainSchema.Type + " text, "
            + MainSchema.College + " text, "
            + MainSchema.Remark + " text);";

    /**
     * Column names of popo2, shared by the create statement, the queries and the ContentValues
     * keys in downloadPopo.
     */
    public interface MainSchema {
        String ID = "_id";
        String Name = "name";
        String County = "county";
        String Hospital = "H_id";
        String Type = "type";
        String College = "college";
        String Remark = "remark";
    }

    /**
     * Column names of H_table. Name is H_name here but name in MainSchema, so the unqualified name
     * and H_name in the joined queries each refer to only one table.
     */
    public interface HospitalSchema {
        String ID = "_id";
        String Region = "region";
        String Name = "H_name";
        String Longitude = "longitude";
        String Latitude = "latitude";
    }

    private SQLiteDatabase db;
    private DBHelper dbHelper;
    private Context ctx = null;
    private SharedPreferences setting;
    private int launcherNumber;

    private InputStream is;
    private Workbook workbook;
    private Sheet sheet;
    private ProgressDialog progressDialog;

    public DB(Context ctx){
        Log.w(tag, "DB constructor");
        this.ctx = ctx;
    }

    /**
     * Returns this so a caller can chain it, as in new DB(ctx).open(). A new helper is made on
     * every call, and getWritableDatabase creates the file and runs onCreate when the file doesn't
     * exist yet.
     */
    public DB open(){
        dbHelper = new DBHelper(ctx, DATABASE_NAME, null, DATABASE_VERSION);
        db = dbHelper.getWritableDatabase();

        return this;
    }

    /**
     * Closing the helper closes the database handle that open obtained, so open must run again
     * before any further query.
     */
    public void close(){
        dbHelper.close();
    }

    /**
     * Column 0 is name and column 1 is county; FirstTab stores them in its list array the other
     * way round. Rows come in SQLite's scan order, because the query has no order by.
     */
    public Cursor getNameList(){
        String query = "select name,county from " + TABLE_NAME2 + ";";

        Cursor myCursor = db.rawQuery(query,null);
        myCursor.moveToFirst();

        return myCursor;
    }

    /**
     * Maps a zero-based list position to _id position + 1, e.g. position 0 reads row 1.
     */
    public Cursor getOneInfo2(int index){
        String query = "select * from " + TABLE_NAME2 + " where _id=" + String.valueOf(index + 1);
        Cursor myCursor = db.rawQuery(query,null);
        myCursor.moveToFirst();
        return myCursor;
    }

    /**
     * Unlike getOneInfo2, index is used directly as the _id. The left join still returns the
     * doctor when H_id has no matching hospital row, with H_name null.
     */
    public Cursor getOneInfo(int index){
        String query = "select name, county, H_name, type, college, remark from " + TABLE_NAME2 + " left join " + TABLE_NAME_HOS + " on " + TABLE_NAME2 + "."+ MainSchema.Hospital + " = " + TABLE_NAME_HOS + " . " + HospitalSchema.ID + " where "+ TABLE_NAME2+"." + MainSchema.ID +" = " + String.valueOf(index);
        Cursor myCursor = db.rawQuery(query, null);
        myCursor.moveToFirst();

        // Logs the six selected columns. String.valueOf turns a null column, such as a missing
        // H_name, into the text null.
        for (int i = 0; i < 6; i++) {
            Log.d(tag, String.valueOf(myCursor.getString(i)));
        }
        return myCursor;
    }

    /**
     * Returns every hospital with all five columns, in H_table's column order.
     */
    public Cursor getHosInfo(){
        String query = "select * " +
                " from " + TABLE_NAME_HOS;

        Cursor myCursor = db.rawQuery(query, null);
        myCursor.moveToFirst();

        return myCursor;
    }

    /**
     * The hospital name is bound as a ? argument, so quotes in it need no escaping. The inner join
     * returns only doctors whose H_id matches a hospital with exactly this H_name; if two
     * hospitals share a name, doctors of both come back.
     */
    public Cursor getDocByHos(String hosName){
        String query = "select name, type"
                       + " from " + TABLE_NAME2
                       + " join " + TABLE_NAME_HOS + " on " + TABLE_NAME2 + "."+ MainSchema.Hospital + " = " + TABLE_NAME_HOS + "." + HospitalSchema.ID
                       + " where " + HospitalSchema.Name + " = ?";
        Cursor myCursor = db.rawQuery(query, new String[]{String.valueOf(hosName)});
        myCursor.moveToFirst();

        return myCursor;
    }

    /**
     * Replaces the doctor table with the rows of the first sheet, in sheet order. Column 0 is not
     * read, so SQLite assigns _id. The old rows are deleted first, and with no AUTOINCREMENT the
     * emptied table gives ids 1, 2, 3…, which the list positions in FirstTab rely on.
     */
    public void downloadPopo(String urlStr){
        try {
            URL url = new URL(urlStr);
            URLConnection conn = url.openConnection();
            conn.connect();
            InputStream is = conn.getInputStream();

            Workbook workbook = Workbook.getWorkbook(is);
            Sheet sheet = workbook.getSheet(0);

            // One ContentValues is reused. Every row puts all six keys again, so each insert
            // overwrites the previous row's values instead of mixing them.
            ContentValues values = new ContentValues();

            // The row count is in cell A4, data starts at row 7
            int numberOfPopo = Integer.valueOf(sheet.getCell(0, 3).getContents());
            // The cap keeps reads inside the sheet: if A4 says 120 but the sheet has 100 rows,
            // only 100 - 6 = 94 rows are read. A count cell that isn't a number throws before the
            // transaction begins, so nothing is deleted.
            numberOfPopo = Math.min(numberOfPopo, sheet.getRows() - 6);
            // The delete and the inserts commit together, so a sheet that fails part way leaves
            // the old rows.
            db.beginTransaction();
            deletePopo();
            for (int i = 0; i < numberOfPopo; i++) {
                values.put(MainSchema.Name, sheet.getCell(1, i + 6).getContents());
                values.put(MainSchema.County, sheet.getCell(2, i + 6).getContents());
                // A non-numeric cell here throws NumberFormatException, which ends the download.
                values.put(MainSchema.Hospital, Integer.valueOf(sheet.getCell(3,i+6).getContents()));
                values.put(MainSchema.Type, sheet.getCell(4, i + 6).getContents());
                values.put(MainSchema.College, sheet.getCell(5, i + 6).getContents());
                values.put(MainSchema.Remark, sheet.getCell(6, i + 6).getContents());

                db.insert(TABLE_NAME2, null, values);
            }
            // Once the transaction is marked, an IOException from the closes below still lets
            // endTransaction in the finally block commit.
            db.setTransactionSuccessful();
            workbook.close();
            is.close();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (BiffException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } finally {
            // Without setTransactionSuccessful this rolls the delete and the inserts back.
            if (db.inTransaction()) db.endTransaction();
        }
    }

    /**
     * Replaces the hospital table as downloadPopo replaces the doctor table. The row count is in
     * cell A7 and data starts at row index 9. Longitude and latitude go in as text, and SQLite's
     * REAL affinity stores numeric text as numbers.
     */
    public void downloadHospital(String urlStr){
        try {
            URL url = new URL(urlStr);
            URLConnection conn = url.openConnection();
            conn.connect();
            InputStream is = conn.getInputStream();

            Workbook workbook = Workbook.getWorkbook(is);
            Sheet sheet = workbook.getSheet(0);

            ContentValues values = new ContentValues();
            // The row count is in cell A7, data starts at row 10
            int numberOfHos = Integer.valueOf(sheet.getCell(0,6).getContents());
            // The same cap as in downloadPopo, here with nine header rows: a count of 50 on a
            // sheet of 40 rows reads 40 - 9 = 31 rows.
            numberOfHos = Math.min(numberOfHos, sheet.getRows() - 9);
            db.beginTransaction();
            deleteHos();
            for (int i=0; i<numberOfHos; i++){
                values.put(HospitalSchema.Region, sheet.getCell(1,i+9).getContents());
                values.put(HospitalSchema.Name, sheet.getCell(2,i+9).getContents());
                values.put(HospitalSchema.Longitude, sheet.getCell(3,i+9).getContents());
                values.put(HospitalSchema.Latitude, sheet.getCell(4,i+9).getContents());

                db.insert(TABLE_NAME_HOS, null, values);
            }
            db.setTransactionSuccessful();
            workbook.close();
            is.close();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (BiffException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } finally {
            // Without setTransactionSuccessful this rolls the delete and the inserts back.
            if (db.inTransaction()) db.endTransaction();
        }
    }

    /**
     * A delete with no where clause removes every row. Both download methods call this inside
     * their transaction, so the removal is rolled back if the download then fails.
     */
    public void deletePopo(){
        db.delete(TABLE_NAME2, null, null);
    }

    /**
     * Removes every hospital row; downloadHospital calls it inside its transaction.
     */
    public void deleteHos(){
        db.delete(TABLE_NAME_HOS, null, null);
    }

    private static class DBHelper extends SQLiteOpenHelper{

        public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                        int version) {
            super(context, name, factory, version);
        }

        /**
         * Runs only when getWritableDatabase finds no database file, and creates the two tables
         * that every query and download here uses.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(DB_CREATE_MAIN_TABLE);
            db.execSQL(DB_CREATE_HOSPITAL_TABLE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion,
                              int newVersion) {
        }

    }
}
