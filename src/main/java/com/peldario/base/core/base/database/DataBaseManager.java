/*
 * Stores and reads the app's local video data in SQLite: favourites, play history, downloads,
 * video and unit likes, search words and cached unit details. All methods share the one
 * DatabaseHelper built in the constructor. Most public methods open its writable database, run one
 * query or change, read any cursor fully into beans, and close the helper before returning, so
 * callers get plain lists or objects and never an open cursor. The download getters all go through
 * getDownVideoList, each passing its own where clause, sort order and grouping.
 */
package com.peldario.base.core.base.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.peldario.base.core.base.bean.PeldarioVideo;
import com.peldario.base.core.base.bean.UnitDetail;
import com.peldario.base.core.base.download.DownLoadVideo;

import java.util.ArrayList;

/**
 * 数据库管理
 *
 */
public class DataBaseManager {

    public final static int linkerType = 0;
    public final static int contactType = 1;
    private final String FAVORVIDEOTABLENAME = "favorvideo";
    private final String FRIENDSTABLENAME = "friends";
    private final String CONTACTTABLENAME = "contact";
    private Context context;

    private DatabaseHelper mDatabaseHelper;

    public DataBaseManager(Context context) {
        mDatabaseHelper = new DatabaseHelper(context);
        this.context = context;
    }

    /**
     * Rebuilds each favourite from its favorvideo row. The integer id becomes a string video id,
     * and the tags column, a JSON array written by saveVideoDetails, gives its first element as
     * the subject name. An empty table yields an empty list.
     */
    public ArrayList<PeldarioVideo> getFavVideoList() {
        ArrayList<PeldarioVideo> videoList = new ArrayList<PeldarioVideo>();
        SQLiteDatabase mSQLiteDatabase = mDatabaseHelper.open();

        // DISTINCT collapses rows that match in all four columns, such as the same video saved
        // twice with identical fields.
        String sql = "SELECT DISTINCT id, title, image, tags FROM favorvideo";

        Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);

        int idIndex = cursor.getColumnIndex("id");
        int titleIndex = cursor.getColumnIndex("title");
        int imagelIndex = cursor.getColumnIndex("image");

        int tagsIndex = cursor.getColumnIndex("tags");
        // getCount is checked before moveToFirst so the do-while body runs only when a first row
        // exists.
        if (cursor.getCount() > 0) {
            Gson gson = new Gson();
            cursor.moveToFirst();
            do {

                long id = cursor.getLong(idIndex);
                String title = cursor.getString(titleIndex);
                String image = cursor.getString(imagelIndex);

                String tagstr = cursor.getString(tagsIndex);

                PeldarioVideo video = new PeldarioVideo();
                video.setVideoId(id + "");
                video.setVideo_title(title);
                video.setVideo_image(image);
                // For a stored tags value of ["Math"], this sets the subject name to Math.
                video.setSubject_name(gson.fromJson(tagstr, String[].class)[0]);
                videoList.add(video);
            } while (cursor.moveToNext());
        }
        // The cursor is read to the end and closed before the helper closes the database it reads
        // from.
        cursor.close();
        mDatabaseHelper.close();
        return videoList;
    }

    /**
     * Adds one favourite row each call, with no check for an existing id. The subject name is
     * wrapped in a one-element array and stored as JSON in tags, the form getFavVideoList reads
     * back.
     */
    public void saveVideoDetails(PeldarioVideo video) {

        SQLiteDatabase mSQLiteDatabase = mDatabaseHelper.open();
        ContentValues content = new ContentValues();

        content.put("id", video.getVideoId());
        content.put("title", video.getVideo_title());
        content.put("image", video.getVideo_image());
        Gson gson = new Gson();

        String[] tags = {video.getSubject_name()};

        String tagsStr = gson.toJson(tags);
        content.put("tags", tagsStr);

        mSQLiteDatabase.insert(FAVORVIDEOTABLENAME, null, content);
        mDatabaseHelper.close();
    }

    /**
     * 视频播放记录
     *
     * @param video
     */
    public void savePlayHistory(PeldarioVideo video) {
        // A null video is ignored. Each call adds a new history row, even for a video already
        // played; getPlayHistory groups these by video_id. play_time is filled by the column
        // default.
        if (video != null) {
            SQLiteDatabase mSQLiteDatabase = mDatabaseHelper.open();
            ContentValues content = new ContentValues();

            content.put("video_id", video.getVideoId());
            content.put("play_count", video.getPlay_count());
            content.put("subject_color", video.getSubject_color());
            content.put("subject_name", video.getSubject_name());
            content.put("video_image", video.getVideo_image());
            content.put("video_title", video.getVideo_title());
            content.put("youku_id", video.getYouku_id());
            content.put("unit_id", video.getUnit_id());
            content.put("unit_name", video.getUnit_name());

            mSQLiteDatabase.insert("history", null, content);
            mSQLiteDatabase.close();
            mDatabaseHelper.close();
        }

    }


    /**
     * 视频播放记录
     *
     * @return
     */
    public ArrayList<PeldarioVideo> getPlayHistory() {
        ArrayList<PeldarioVideo> videoList = new ArrayList<PeldarioVideo>();
        SQLiteDatabase mSQLiteDatabase = mDatabaseHelper.open();
        // Grouping by video_id returns one row per video however many times it was saved, and
        // SELECT * supplies the other columns from a row of that group.
        String sql = "SELECT * ,count(DISTINCT video_id)  FROM history group by video_id";

        Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);

        int videoIdIndex = cursor.getColumnIndex("video_id");
        int playCountIndex = cursor.getColumnIndex("play_count");
        int subjectColorIndex = cursor.getColumnIndex("subject_color");
        int subjectNameIndex = cursor.getColumnIndex("subject_name");
        int imagelIndex = cursor.getColumnIndex("video_image");
        int titleIndex = cursor.getColumnIndex("video_title");
        int youkuIdIndex = cursor.getColumnIndex("youku_id");
        int unitIdIndex = cursor.getColumnIndex("unit_id");
        int unitNameIndex = cursor.getColumnIndex("unit_name");
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {

                PeldarioVideo video = new PeldarioVideo();
                video.setPlay_count(cursor.getLong(playCountIndex));
                video.setSubject_color(cursor.getString(subjectColorIndex));
                video.setSubject_name(cursor.getString(subjectNameIndex));
                video.setVideo_image(cursor.getString(imagelIndex));
                video.setVideo_title(cursor.getString(titleIndex));
                video.setVideoId(cursor.getString(videoIdIndex));
                video.setYouku_id(cursor.getString(youkuIdIndex));
                video.setUnit_id(cursor.getString(unitIdIndex));
                video.setUnit_name(cursor.getString(unitNameIndex));
                videoList.add(video);
            } while (cursor.moveToNext());
        }
        cursor.close();
        mDatabaseHelper.close();
        return videoList;
    }

    /**
     * 清除视频播放记录
     *
     * @param videoId
     */
    public void clearHistory(String videoId) {
        // Deletes every history row of that video, since savePlayHistory may have added several.
        // sqlEscapeString quotes the id, so id 42 gives video_id='42', and a null id becomes the
        // text 'null'.
        SQLiteDatabase mSQLiteDatabase = mDatabaseHelper.open();
        mSQLiteDatabase.delete("history", "video_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(videoId)), null);
        mDatabaseHelper.close();
    }

    public void clearAllHistory() {
        // A null where clause deletes every history row.
        mDatabaseHelper.open().delete("history", null, null);
        mDatabaseHelper.close();
    }

    /**
     * Replaces the whole favourites table with the given list. The table is emptied first, then
     * each video is inserted through saveVideoDetails, which opens and closes the helper for each
     * item. An empty list leaves the table empty.
     */
    public void saveAllVideoDetails(ArrayList<PeldarioVideo> videoList) {

        mDatabaseHelper.open().delete(FAVORVIDEOTABLENAME, null, null);

        for (PeldarioVideo video : videoList) {
            saveVideoDetails(video);
        }
        mDatabaseHelper.close();
    }

    /**
     * True when at least one favourite row has this video's id. The id is passed as a quoted text
     * literal; SQLite converts it to a number when comparing it with the integer id column.
     */
    public boolean queryFavorVideo(PeldarioVideo video) {
        SQLiteDatabase mSQLiteDatabase = mDatabaseHelper.open();
        Cursor cursor = mSQLiteDatabase.query(FAVORVIDEOTABLENAME, null,
                "id = " + DatabaseUtils.sqlEscapeString(String.valueOf(video.getVideoId())), null, null, null, null);
        boolean isContain = false;
        if (cursor != null && cursor.getCount() > 0) {
            isContain = true;
        }
        if (cursor != null) {
            cursor.close();
        }
        mDatabaseHelper.close();
        return isContain;
    }

    /**
     * Deletes every favourite row carrying this id, so duplicates saved earlier go too.
     */
    public void removeFavorVideo(PeldarioVideo video) {
        SQLiteDatabase mSQLiteDatabase = mDatabaseHelper.open();
        mSQLiteDatabase.delete(FAVORVIDEOTABLENAME,
                "id = " + DatabaseUtils.sqlEscapeString(String.valueOf(video.getVideoId())), null);
        mDatabaseHelper.close();
    }

    /**
     * Plain form without DISTINCT or grouping. A null where or sort means no filter or no
     * ordering.
     */
    public ArrayList<DownLoadVideo> getDownVideoList(String where, String sort) {
        return getDownVideoList(false, where, sort, null);
    }

    /**
     * Shared reader for downvideo. where, sort and groupBy are passed straight into the query,
     * null meaning no clause, and each row becomes a DownLoadVideo. With groupBy unit_id, for
     * example, the list holds one entry per unit rather than one per video, which the unit and
     * subject list methods rely on.
     */
    public ArrayList<DownLoadVideo> getDownVideoList(boolean distinct, String where, String sort, String groupBy) {
        ArrayList<DownLoadVideo> videoList = new ArrayList<DownLoadVideo>();
        SQLiteDatabase mSQLiteDatabase = mDatabaseHelper.open();

        Cursor cursor = mSQLiteDatabase.query(distinct, "downvideo", null, where, null, groupBy, null, sort, null);

        int idIndex = cursor.getColumnIndex("video_id");
        int nameIndex = cursor.getColumnIndex("video_name");
        int imagelIndex = cursor.getColumnIndex("imgurl");
        int urlIndex = cursor.getColumnIndex("video_url");
        int subjectIdIndex = cursor.getColumnIndex("subject_id");
        int subjectNameIndex = cursor.getColumnIndex("subject_name");
        int unitIdIndex = cursor.getColumnIndex("unit_id");
        int unitNameIndex = cursor.getColumnIndex("unit_name");
        int gradeNameIndex = cursor.getColumnIndex("grade_name");
        int orderbyIndex = cursor.getColumnIndex("video_orderby");
        int videoSizeIndex = cursor.getColumnIndex("video_size");
        int downSizeIndex = cursor.getColumnIndex("down_size");
        int stateIndex = cursor.getColumnIndex("state");
        int pathIndex = cursor.getColumnIndex("path");
        // getCount is tested first so that moveToFirst and the do-while run only when a row
        // exists; an empty result gives an empty list.
        if (cursor.getCount() > 0) {

            cursor.moveToFirst();
            do {

                DownLoadVideo video = new DownLoadVideo();

                video.setVideoId(cursor.getString(idIndex));
                video.setVideo_title(cursor.getString(nameIndex));
                video.setVideo_image(cursor.getString(imagelIndex));
                video.setVideoUrl(cursor.getString(urlIndex));

                video.setSubject_id(cursor.getString(subjectIdIndex));
                video.setSubject_name(cursor.getString(subjectNameIndex));
                video.setUnit_id(cursor.getString(unitIdIndex));
                video.setUnit_name(cursor.getString(unitNameIndex));
                video.setGrade_name(cursor.getString(gradeNameIndex));
                // video_orderby, the two sizes and state are read as ints, whatever type SQLite
                // stored them as.
                video.setOrderby(cursor.getInt(orderbyIndex));
                video.setVideoSize(cursor.getInt(videoSizeIndex));
                video.setDownSize(cursor.getInt(downSizeIndex));
                video.setState(cursor.getInt(stateIndex));
                video.setPath(cursor.getString(pathIndex));
                videoList.add(video);
            } while (cursor.moveToNext());
        }
        cursor.close();
        mDatabaseHelper.close();
        return videoList;
    }

    public ArrayList<DownLoadVideo> getAllDownVideoList() {
        return getDownVideoList(null, null);
    }

    public ArrayList<DownLoadVideo> getUndoneDownVideoList() {
        // Rows whose state is anything other than 103, the same condition
        // removeALlUnDownloadDoneVideo deletes by.
        return getDownVideoList("state<>103", null);
    }

    /**
     * Deletes every downvideo row whose state is not 103, leaving only rows with state 103.
     */
    public void removeALlUnDownloadDoneVideo() {
        SQLiteDatabase mSQLiteDatabase = mDatabaseHelper.open();
        String where = "state<>103";
        mSQLiteDatabase.delete("downvideo", where, null);
        mDatabaseHelper.close();

    }

    /**
     * Deletes all downvideo rows with this video_id.
     */
    public void removeDownloadVideo(String id) {
        SQLiteDatabase mSQLiteDatabase = mDatabaseHelper.open();
        String where = "video_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(id));
        mSQLiteDatabase.delete("downvideo", where, null);
        mDatabaseHelper.close();
    }

    /**
     * 获取已下载视频的列表
     *
     * @param unitId 大单元的ID
     * @return
     */
    public ArrayList<DownLoadVideo> getDoneDownVideoList(String unitId) {
        // With unitId 12, the filter becomes state=103 and unit_id='12', sorted by video_orderby
        // ascending; a null unitId keeps only the state test.
        String sort = "video_orderby asc";
        String where = "state=103";
        if (unitId != null) {
            where += " and unit_id=" + DatabaseUtils.sqlEscapeString(unitId);
        }
        return getDownVideoList(where, sort);
    }

    /**
     * 根据大单元Id获取下载视频的列表
     *
     * @param unitId 大单元的ID
     * @return
     */
    public ArrayList<DownLoadVideo> getDownVideoListByUnitId(String unitId) {
        // A null unitId leaves the where clause empty, which the query treats as no filter, so
        // every download row is returned in video_orderby order.
        String sort = "video_orderby asc";
        String where = "";
        if (unitId != null) {
            where = "unit_id=" + DatabaseUtils.sqlEscapeString(unitId);
        }
        return getDownVideoList(where, sort);
    }

    /**
     * 获取已下载视频的列表
     *
     * @return
     */
    public ArrayList<DownLoadVideo> getDoneDownVideoList() {
        return getDoneDownVideoList(null);
    }

    /**
     * 根据科目分类获取下载的视频
     *
     * @return
     */
    public ArrayList<DownLoadVideo> getSubjectDownloadVideoList() {
        // DISTINCT plus grouping by subject_id yields one row per subject among state-103 rows
        // that have a subject, ordered by subject_id.
        String sort = "subject_id asc";
        String where = "state=103 and subject_id is not null";
        return getDownVideoList(true, where, sort, "subject_id");
    }

    /**
     * 根据小单元分类获取下载的视频
     *
     * @return
     */
    public ArrayList<DownLoadVideo> getUnitDownloadVideoList() {
        return getUnitDownloadVideoList(null);
    }

    /**
     * 根据小单元分类获取下载的视频
     *
     * @return
     */
    public ArrayList<DownLoadVideo> getUnitDownloadVideoList(String subjectId) {

        // Builds state=103, adds and subject_id='<quoted id>' when a subject is given, then groups
        // by unit_id so each unit appears once. For subject 7, the clause is state=103 and
        // subject_id='7'.
        String sort = "unit_id asc";

        StringBuffer sb = new StringBuffer();
        sb.append("state");
        sb.append("=");
        sb.append(103);
        if (subjectId != null) {
            sb.append(" and ");
            sb.append("subject_id");
            sb.append("=");
            sb.append(DatabaseUtils.sqlEscapeString(subjectId));
        }

        String where = sb.toString();
        return getDownVideoList(true, where, sort, "unit_id");
    }

    /**
     * 获取所有单元列表
     *
     * @return
     */
    public ArrayList<DownLoadVideo> getAllUnitList() {
        // One row per unit_id across all download rows, whatever their state, ordered by unit_id.
        String sort = "unit_id asc";
        return getDownVideoList(true, null, sort, "unit_id");
    }


    /**
     * 获取下载视频的列表
     *
     * @param contain
     * @return
     */
    public ArrayList<DownLoadVideo> getNotSortDownVideoList(boolean contain) {
        // Rows with no subject_id, newest time first; with contain true, only those that also have
        // state 103.
        String sort = "time desc";
        String where = "subject_id is null";
        if (contain) {
            where += " and state=103";
        }
        return getDownVideoList(where, sort);
    }


    /**
     * Updates only the subject and unit placement columns of rows with this video id, leaving
     * sizes, state and path as they are.
     */
    public void setDownloadVideoSubject(DownLoadVideo video) {
        SQLiteDatabase mSQLiteDatabase = mDatabaseHelper.open();
        ContentValues values = getDownLoadSubjectValues(video);
        String where = "video_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(video.getVideoId()));
        mSQLiteDatabase.update("downvideo", values, where, null);
        mDatabaseHelper.close();
    }

    /**
     * Returns the first row with this id, or null when none matches. With no sort, which duplicate
     * comes first is up to SQLite.
     */
    public DownLoadVideo getDownVideoByID(String videoId) {
        DownLoadVideo video = null;
        ArrayList<DownLoadVideo> videoList = getDownVideoList(
                "video_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(videoId)), null);
        if (videoList != null && videoList.size() > 0) {
            video = videoList.get(0);
        }
        return video;
    }


    /**
     * Same lookup as getDownVideoByID, matched on the stored file path instead.
     */
    public DownLoadVideo getDownVideoByPath(String path) {
        DownLoadVideo video = null;
        ArrayList<DownLoadVideo> videoList = getDownVideoList(
                "path=" + DatabaseUtils.sqlEscapeString(String.valueOf(path)), null);
        if (videoList != null && videoList.size() > 0) {
            video = videoList.get(0);
        }
        return video;
    }


    /**
     * Inserts a full row built by getDownLoadValues. No existing row with the same id is checked
     * or replaced here.
     */
    public void insertDownLoadVideo(DownLoadVideo video) {
        SQLiteDatabase mSQLiteDatabase = mDatabaseHelper.open();
        ContentValues values = getDownLoadValues(video);
        mSQLiteDatabase.insert("downvideo", null, values);
        mDatabaseHelper.close();
    }


    /**
     * Overwrites every column of the rows with this video id, including state and down_size, with
     * the bean's current values. Nothing is added when no row matches.
     */
    public void updateDownLoadVideo(DownLoadVideo video) {
        SQLiteDatabase mSQLiteDatabase = mDatabaseHelper.open();
        ContentValues values = getDownLoadValues(video);
        String where = "video_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(video.getVideoId()));
        mSQLiteDatabase.update("downvideo", values, where, null);
        mDatabaseHelper.close();
    }

    /**
     * Same deletion as removeDownloadVideo: every downvideo row with this video_id.
     */
    public void deleteDownLoadVideo(String videoId) {
        SQLiteDatabase mSQLiteDatabase = mDatabaseHelper.open();
        String where = "video_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(videoId));
        mSQLiteDatabase.delete("downvideo", where, null);
        mDatabaseHelper.close();
    }

    /**
     * Changes every downvideo row with state 101 to state 105 in one update. The quoted '101'
     * still matches the integer column, because SQLite converts it for the comparison.
     */
    public void initDownload() {
        SQLiteDatabase mSQLiteDatabase = mDatabaseHelper.open();
        ContentValues contentValues = new ContentValues();
        contentValues.put("state", 105);
        String where = "state='101'";
        mSQLiteDatabase.update("downvideo", contentValues, where, null);
        mDatabaseHelper.close();
    }


    /**
     * Only the columns that place a video under a subject, unit and order, so
     * setDownloadVideoSubject leaves a download's progress fields untouched.
     */
    private ContentValues getDownLoadSubjectValues(DownLoadVideo video) {
        ContentValues values = new ContentValues();
        values.put("subject_id", video.getSubject_id());
        values.put("subject_name", video.getSubject_name());
        values.put("unit_id", video.getUnit_id());
        values.put("unit_name", video.getUnit_name());
        values.put("grade_name", video.getGrade_name());
        values.put("video_orderby", video.getOrderby());
        return values;
    }


    /**
     * Maps all fifteen downvideo columns from the bean. Shared by insert and update, so both write
     * the same set of columns.
     */
    private ContentValues getDownLoadValues(DownLoadVideo video) {
        ContentValues values = new ContentValues();
        values.put("video_id", video.getVideoId());
        values.put("video_name", video.getVideo_title());
        values.put("imgurl", video.getVideo_image());
        values.put("video_url", video.getVideoUrl());
        values.put("subject_id", video.getSubject_id());
        values.put("subject_name", video.getSubject_name());
        values.put("unit_id", video.getUnit_id());
        values.put("unit_name", video.getUnit_name());
        values.put("grade_name", video.getGrade_name());
        values.put("video_orderby", video.getOrderby());
        values.put("video_size", video.getVideoSize());
        values.put("down_size", video.getDownSize());
        values.put("state", video.getState());
        values.put("path", video.getPath());
        values.put("time", video.getTime());
        return values;
    }

    /**
     * True when praisevideo has any row for this id. Only the row's presence counts; is_praise is
     * not read.
     */
    public boolean isPraise(String videoId) {
        boolean isPraise = false;
        SQLiteDatabase mSQLiteDatabase = mDatabaseHelper.open();

        Cursor cursor = mSQLiteDatabase.query("praisevideo", null,
                "video_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(videoId)), null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst() && cursor.getCount() > 0) {
                isPraise = true;
            }
            cursor.close();
        }
        mDatabaseHelper.close();

        return isPraise;
    }

    /**
     * Records a like by inserting a row with is_praise 1. insert returns -1 on failure, so any
     * other row id counts as success. Repeat calls add further rows.
     */
    public boolean praiseVideo(String videoId, String videoName) {
        boolean praiseSuccess = false;
        SQLiteDatabase mSQLiteDatabase = mDatabaseHelper.open();
        ContentValues values = new ContentValues();
        values.put("video_id", videoId);
        values.put("video_name", videoName);
        values.put("is_praise", 1);
        long id = mSQLiteDatabase.insert("praisevideo", null, values);
        if (id > -1) {
            praiseSuccess = true;
        }
        mDatabaseHelper.close();

        return praiseSuccess;
    }

    /**
     * Unit counterpart of isPraise, looking in praiseunit by unit_id.
     */
    public boolean isUnitPraise(String unitId) {
        boolean isPraise = false;
        SQLiteDatabase mSQLiteDatabase = mDatabaseHelper.open();

        Cursor cursor = mSQLiteDatabase.query("praiseunit", null,
                "unit_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(unitId)), null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst() && cursor.getCount() > 0) {
                isPraise = true;
            }
            cursor.close();
        }
        mDatabaseHelper.close();

        return isPraise;
    }

    /**
     * Unit counterpart of praiseVideo, inserting into praiseunit with is_praise 1 and treating a
     * -1 row id as failure.
     */
    public boolean praiseUnit(String unitId, String unitName) {
        boolean praiseSuccess = false;
        SQLiteDatabase mSQLiteDatabase = mDatabaseHelper.open();
        ContentValues values = new ContentValues();
        values.put("unit_id", unitId);
        values.put("unit_name", unitName);
        values.put("is_praise", 1);
        long id = mSQLiteDatabase.insert("praiseunit", null, values);
        if (id > -1) {
            praiseSuccess = true;
        }
        mDatabaseHelper.close();

        return praiseSuccess;
    }


    /**
     * 获取搜索历史记录
     *
     * @return
     */
    public ArrayList<String> getSearchHistory() {
        // Stays null, not an empty list, when no search words are stored.
        ArrayList<String> searchWordList = null;
        SQLiteDatabase mSQLiteDatabase = mDatabaseHelper.open();

        // Distinct words ordered by search_id descending and limited to 10, so the newest words
        // come first. search_id grows with each insert, as the table's integer primary key.
        Cursor cursor = mSQLiteDatabase.query(true, "Search_history",
                new String[]{"search_word"}, null, null, null, null,
                "search_id desc", "10");

        int wordClumnIndex = cursor.getColumnIndex("search_word");
        if (cursor.moveToFirst()) {
            searchWordList = new ArrayList<String>();
            do {

                String searchWord = cursor.getString(wordClumnIndex);

                searchWordList.add(searchWord);
            } while (cursor.moveToNext());
        }
        cursor.close();
        mDatabaseHelper.close();
        return searchWordList;
    }

    /**
     * 添加搜索词到历史记录
     *
     * @param searchWord
     */
    public void addSearchWord(String searchWord) {
        SQLiteDatabase mSQLiteDatabase = mDatabaseHelper.open();
        ContentValues values = new ContentValues();
        // Each search is stored as a new row even if the word is already present; getSearchHistory
        // removes duplicates when reading.
        values.put("search_word", searchWord);
        mSQLiteDatabase.insert("Search_history", null, values);
        mDatabaseHelper.close();
    }

    /**
     * 清除所有搜索历史记录
     */
    public void clearSearchHistory() {
        SQLiteDatabase mSQLiteDatabase = mDatabaseHelper.open();
        // Deletes every row, leaving the table itself in place.
        mSQLiteDatabase.execSQL("DELETE FROM Search_history");
        mSQLiteDatabase.close();
    }

    /**
     * Looks up the cached JSON for a unit and parses it with Gson. Only the first matching row is
     * read, and null is returned when none exists.
     */
    public UnitDetail getUnitDetail(String unitId) {
        UnitDetail unitDetail = null;
        SQLiteDatabase mSQLiteDatabase = mDatabaseHelper.open();

        Cursor cursor = mSQLiteDatabase.query(
                "Unit_Detail", null, "unit_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(unitId)), null, null,
                null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                Gson gson = new Gson();
                String jsonUnitDetail = cursor.getString(cursor.getColumnIndex("json_detail"));
                unitDetail = gson.fromJson(jsonUnitDetail, UnitDetail.class);
            }
            cursor.close();
        }
        mDatabaseHelper.close();
        return unitDetail;
    }

    /**
     * Caches the unit as one JSON string keyed by unit_id. It checks for an existing row first,
     * then updates that row or inserts a new one, so saving the same unit again replaces its JSON
     * rather than adding a row.
     */
    public void saveUnitDetail(UnitDetail unitDetail) {

        Gson gson = new Gson();

        ContentValues content = new ContentValues();

        content.put("unit_id", unitDetail.getUnit_id());
        content.put("json_detail", gson.toJson(unitDetail));
        // getUnitDetail closes the helper before returning, which is why each branch below opens
        // the database again.
        UnitDetail insert = getUnitDetail(unitDetail.getUnit_id());
        if (insert != null) {
            SQLiteDatabase mSQLiteDatabase = mDatabaseHelper.open();
            mSQLiteDatabase.update("Unit_Detail", content, "unit_id="
                    + DatabaseUtils.sqlEscapeString(String.valueOf(unitDetail.getUnit_id())), null);
        } else {
            mDatabaseHelper.open().insert("Unit_Detail", null, content);
        }
        mDatabaseHelper.close();
    }


}
