/*
 * Defines the SQLite schema that DataBaseManager reads and writes. onCreate creates seven tables,
 * each in its own try, so a failure on one does not stop the others. onUpgrade first reruns
 * onCreate, which adds any missing tables; creating a table that already exists throws and is
 * caught. It then adds columns according to the old version.
 */
package com.peldario.base.core.base.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens coolstudy.db, or the database named to the constructor. Raising DB_VERSION makes SQLiteOpenHelper call onUpgrade the next time the
 * database is opened.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public DatabaseHelper(Context context, String name) {
        super(context, name, null, DB_VERSION);
    }

    /**
     * current database version.
     */
    public static final int DB_VERSION = 7;

    /**
     * database name.
     */
    public static final String DB_NAME = "coolstudy.db";

    public static final String HISTORYTABLENAME = "history";

    /**
     * 打开数据库.
     *
     * @return a valid database instance.
     * @throws android.database.SQLException if the database cannot be opened.
     */
    public SQLiteDatabase open() throws SQLException {
        // getWritableDatabase creates or upgrades the file on first use and returns the same open
        // instance until close. After DataBaseManager closes the helper, the next call opens it
        // again.
        return getWritableDatabase();
    }

    // 创建数据库
    public void onCreate(SQLiteDatabase db) {
        //收藏视频
        try {
            db.execSQL("create table favorvideo (id integer, title varchar(20), image varchar(255), tags varchar(255))");
        } catch (Exception e) {
            e.printStackTrace();
        }

        //历史记录
        try {
            // play_time is filled by SQLite with the insert time, since savePlayHistory never sets
            // it.
            db.execSQL("create table history " + "(video_id varchar(100), video_title varchar(200), video_image varchar(255), youku_id varchar(100), play_count integer, subject_name varchar(100), subject_color varchar(100), unit_id varchar(255), unit_name varchar(255), play_time DATETIME DEFAULT CURRENT_TIMESTAMP)");

        } catch (Exception e) {
            e.printStackTrace();
        }

        //下载列表
        try {
            // These fifteen columns are the ones DataBaseManager's getDownLoadValues writes.
            db.execSQL("create table downvideo " +
                            "(video_id varchar(100), video_name varchar(200), imgurl varchar(255)," +
                            "video_url varchar(255)," +
                            "subject_id varchar(255)," +
                            "subject_name varchar(255)," +
                            "unit_id varchar(255)," +
                            "unit_name varchar(255)," +
                            "grade_name INTEGER," +
                            "video_orderby varchar(255)," +
                            "video_size integer, down_size integer, state integer, path varchar(255), time INTEGER)"
            );
        } catch (Exception e) {
            
        }
        //视频点赞

        try {
            db.execSQL("create table praisevideo(video_id varchar(100), video_name varchar(200), is_praise integer)");
        } catch (Exception e) {
        }

        try {
            db.execSQL("DROP TABLE +Search_history");
        } catch (Exception e) {
        }

        //视频搜索
        try {
            // INTEGER PRIMARY KEY makes search_id the row id, normally one more than the largest
            // existing value on each insert, which getSearchHistory sorts by.
            db.execSQL("create table Search_history(search_id INTEGER PRIMARY KEY, search_word varchar(100), search_date DATETIME DEFAULT CURRENT_TIMESTAMP)");
        } catch (Exception e) {
        }

        //单元点赞

        try {
            db.execSQL("create table praiseunit(unit_id varchar(100), unit_name varchar(200), is_praise integer)");
        } catch (Exception e) {
        }

        try {
            // Holds one JSON text per unit, written and parsed by DataBaseManager's unit detail
            // methods.
            db.execSQL("create table Unit_Detail(unit_id varchar(100), json_detail text)");
        } catch (Exception e) {
        }
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Adds any table the old file lacks. For tables that already exist, the create throws and
        // is caught inside onCreate.
        onCreate(db);

        // The six ALTERs share one try, so the first failure, such as a column already present,
        // skips the rest.
        if (oldVersion < 5) {
            try {
                db.execSQL("ALTER TABLE downvideo ADD COLUMN subject_id varchar(255)");
                db.execSQL("ALTER TABLE downvideo ADD COLUMN subject_name varchar(255)");
                db.execSQL("ALTER TABLE downvideo ADD COLUMN unit_id varchar(255)");
                db.execSQL("ALTER TABLE downvideo ADD COLUMN unit_name varchar(255)");
                db.execSQL("ALTER TABLE downvideo ADD COLUMN grade_name varchar(255)");
                db.execSQL("ALTER TABLE downvideo ADD COLUMN video_orderby integer");
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        // history keeps the unit a played video belongs to, which its items open
        if (oldVersion < 7) {
            // A separate try, so the history columns are still added when the downvideo ALTERs
            // above fail.
            try {
                db.execSQL("ALTER TABLE history ADD COLUMN unit_id varchar(255)");
                db.execSQL("ALTER TABLE history ADD COLUMN unit_name varchar(255)");
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

    }

}
