/*
 * Maps MyAllFileDbBean objects to rows of the MY_ALL_FILE_DB_BEAN SQLite table and back, on top of
 * the greenDAO AbstractDao base class that drives inserts, updates, loads and key handling. Each
 * of the 33 stored fields has a fixed ordinal. That ordinal fixes its place in the Properties list
 * and its column in the CREATE TABLE order. Its bind position in both bindValues methods is the
 * ordinal plus one, and the read methods fetch it at cursor column offset plus ordinal. The row
 * key is keyId, stored in the "_id" column at ordinal 10, not the field called id. Adding,
 * removing or reordering a column means changing all of these places together, or values land in
 * the wrong columns.
 */
package com.melsanor.kan_dian.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.melsanor.kan_dian.ui.download.bean.MyAllFileDbBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "MY_ALL_FILE_DB_BEAN".
*/
public class MyAllFileDbBeanDao extends AbstractDao<MyAllFileDbBean, Long> {

    /**
     * Table name for the DAO; createTable and dropTable spell the same name out again as a
     * literal, so renaming the table needs all three changed.
     */
    public static final String TABLENAME = "MY_ALL_FILE_DB_BEAN";

    /**
     * Properties of entity MyAllFileDbBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 with pk false: this id is an ordinary nullable INTEGER column, so several rows
         * may share a value or leave it empty.
         */
        public final static Property Id = new Property(0, Long.class, "id", false, "ID");
        public final static Property SubjectId = new Property(1, String.class, "subjectId", false, "SUBJECT_ID");
        public final static Property SubjectName = new Property(2, String.class, "subjectName", false, "SUBJECT_NAME");
        /**
         * Declared as Long, yet the schema marks COURSE_ID NOT NULL, and both the bind and the
         * read paths treat it as always present, with no null check.
         */
        public final static Property CourseId = new Property(3, Long.class, "courseId", false, "COURSE_ID");
        public final static Property CourseName = new Property(4, String.class, "courseName", false, "COURSE_NAME");
        public final static Property Date = new Property(5, String.class, "date", false, "DATE");
        public final static Property FilePath = new Property(6, String.class, "filePath", false, "FILE_PATH");
        /**
         * Primitive int and long properties map to NOT NULL columns, and the read methods take
         * them straight from the cursor without an isNull test.
         */
        public final static Property DepositId = new Property(7, int.class, "depositId", false, "DEPOSIT_ID");
        public final static Property CourseType = new Property(8, int.class, "courseType", false, "COURSE_TYPE");
        public final static Property ShuidiId = new Property(9, int.class, "shuidiId", false, "SHUIDI_ID");
        /**
         * The only property with pk true; its ordinal 10 is why readKey reads offset + 10 and the
         * bind methods put the key at position 11.
         */
        public final static Property KeyId = new Property(10, Long.class, "keyId", true, "_id");
        public final static Property LoginUserId = new Property(11, String.class, "loginUserId", false, "LOGIN_USER_ID");
        public final static Property DownloadPosition = new Property(12, long.class, "downloadPosition", false, "DOWNLOAD_POSITION");
        public final static Property FinishData = new Property(13, long.class, "finishData", false, "FINISH_DATA");
        public final static Property PlayPosition = new Property(14, long.class, "playPosition", false, "PLAY_POSITION");
        public final static Property FileName = new Property(15, String.class, "fileName", false, "FILE_NAME");
        public final static Property FileUrl = new Property(16, String.class, "fileUrl", false, "FILE_URL");
        public final static Property Sid = new Property(17, int.class, "sid", false, "SID");
        public final static Property UserId = new Property(18, String.class, "userId", false, "USER_ID");
        public final static Property RoundId = new Property(19, int.class, "roundId", false, "ROUND_ID");
        public final static Property PartnerId = new Property(20, int.class, "partnerId", false, "PARTNER_ID");
        public final static Property UserRole = new Property(21, int.class, "userRole", false, "USER_ROLE");
        public final static Property DownloadState = new Property(22, int.class, "downloadState", false, "DOWNLOAD_STATE");
        public final static Property TotalSize = new Property(23, long.class, "totalSize", false, "TOTAL_SIZE");
        public final static Property UserAvatar = new Property(24, String.class, "userAvatar", false, "USER_AVATAR");
        public final static Property Ts = new Property(25, int.class, "ts", false, "TS");
        public final static Property VideoSource = new Property(26, String.class, "videoSource", false, "VIDEO_SOURCE");
        public final static Property Sign = new Property(27, String.class, "sign", false, "SIGN");
        public final static Property ModuleName = new Property(28, String.class, "moduleName", false, "MODULE_NAME");
        public final static Property ActivityId = new Property(29, int.class, "activityId", false, "ACTIVITY_ID");
        public final static Property TfToken = new Property(30, String.class, "tfToken", false, "TF_TOKEN");
        public final static Property TfCourseId = new Property(31, int.class, "tfCourseId", false, "TF_COURSE_ID");
        public final static Property SourceType = new Property(32, int.class, "sourceType", false, "SOURCE_TYPE");
    }


    /**
     * Used when no DaoSession is available; the base class then works from the DaoConfig alone.
     */
    public MyAllFileDbBeanDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Session-aware form; the session is handed to the base class along with the config.
     */
    public MyAllFileDbBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it on
        // a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here must follow the property ordinals, because the read methods fetch
        // values by position, not by name. "_id" is INTEGER PRIMARY KEY, which in SQLite makes it
        // an alias of the rowid, and AUTOINCREMENT keeps SQLite from reusing a key that belonged
        // to a deleted row. Every primitive field gets NOT NULL, while object-typed fields stay
        // nullable TEXT or INTEGER.
        db.execSQL("CREATE TABLE " + constraint + "\"MY_ALL_FILE_DB_BEAN\" (" +
                "\"ID\" INTEGER," + // 0: id
                "\"SUBJECT_ID\" TEXT," + // 1: subjectId
                "\"SUBJECT_NAME\" TEXT," + // 2: subjectName
                "\"COURSE_ID\" INTEGER NOT NULL ," + // 3: courseId
                "\"COURSE_NAME\" TEXT," + // 4: courseName
                "\"DATE\" TEXT," + // 5: date
                "\"FILE_PATH\" TEXT," + // 6: filePath
                "\"DEPOSIT_ID\" INTEGER NOT NULL ," + // 7: depositId
                "\"COURSE_TYPE\" INTEGER NOT NULL ," + // 8: courseType
                "\"SHUIDI_ID\" INTEGER NOT NULL ," + // 9: shuidiId
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 10: keyId
                "\"LOGIN_USER_ID\" TEXT," + // 11: loginUserId
                "\"DOWNLOAD_POSITION\" INTEGER NOT NULL ," + // 12: downloadPosition
                "\"FINISH_DATA\" INTEGER NOT NULL ," + // 13: finishData
                "\"PLAY_POSITION\" INTEGER NOT NULL ," + // 14: playPosition
                "\"FILE_NAME\" TEXT," + // 15: fileName
                "\"FILE_URL\" TEXT," + // 16: fileUrl
                "\"SID\" INTEGER NOT NULL ," + // 17: sid
                "\"USER_ID\" TEXT," + // 18: userId
                "\"ROUND_ID\" INTEGER NOT NULL ," + // 19: roundId
                "\"PARTNER_ID\" INTEGER NOT NULL ," + // 20: partnerId
                "\"USER_ROLE\" INTEGER NOT NULL ," + // 21: userRole
                "\"DOWNLOAD_STATE\" INTEGER NOT NULL ," + // 22: downloadState
                "\"TOTAL_SIZE\" INTEGER NOT NULL ," + // 23: totalSize
                "\"USER_AVATAR\" TEXT," + // 24: userAvatar
                "\"TS\" INTEGER NOT NULL ," + // 25: ts
                "\"VIDEO_SOURCE\" TEXT," + // 26: videoSource
                "\"SIGN\" TEXT," + // 27: sign
                "\"MODULE_NAME\" TEXT," + // 28: moduleName
                "\"ACTIVITY_ID\" INTEGER NOT NULL ," + // 29: activityId
                "\"TF_TOKEN\" TEXT," + // 30: tfToken
                "\"TF_COURSE_ID\" INTEGER NOT NULL ," + // 31: tfCourseId
                "\"SOURCE_TYPE\" INTEGER NOT NULL );"); // 32: sourceType
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without ifExists, SQLite raises an error when the table is missing; with it, the call
        // does nothing in that case.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MY_ALL_FILE_DB_BEAN\"";
        db.execSQL(sql);
    }

    /**
     * Fills a prepared statement from the entity through greenDAO's Database abstraction.
     * Positions are ordinal + 1 because SQLite parameters are 1-based, so subjectId (ordinal 1)
     * goes to position 2 and sourceType (ordinal 32) goes to position 33.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, MyAllFileDbBean entity) {
        // Nullable fields are skipped below when they are null. Clearing first resets every
        // parameter to NULL, so a skipped field does not keep a value bound earlier on the same
        // statement.
        stmt.clearBindings();
 
        // id is a wrapper Long, so a null id leaves position 1 as NULL rather than 0.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String subjectId = entity.getSubjectId();
        if (subjectId != null) {
            stmt.bindString(2, subjectId);
        }
 
        String subjectName = entity.getSubjectName();
        if (subjectName != null) {
            stmt.bindString(3, subjectName);
        }
        // Bound without a null check, so a null courseId cannot be written through this path.
        stmt.bindLong(4, entity.getCourseId());
 
        String courseName = entity.getCourseName();
        if (courseName != null) {
            stmt.bindString(5, courseName);
        }
 
        String date = entity.getDate();
        if (date != null) {
            stmt.bindString(6, date);
        }
 
        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(7, filePath);
        }
        stmt.bindLong(8, entity.getDepositId());
        stmt.bindLong(9, entity.getCourseType());
        stmt.bindLong(10, entity.getShuidiId());
 
        // When keyId is null its position stays NULL after clearBindings, and SQLite then assigns
        // the next key for the "_id" column on insert.
        Long keyId = entity.getKeyId();
        if (keyId != null) {
            stmt.bindLong(11, keyId);
        }
 
        String loginUserId = entity.getLoginUserId();
        if (loginUserId != null) {
            stmt.bindString(12, loginUserId);
        }
        // Positions 13 to 15 take primitive long fields and are always bound, since their columns
        // are NOT NULL.
        stmt.bindLong(13, entity.getDownloadPosition());
        stmt.bindLong(14, entity.getFinishData());
        stmt.bindLong(15, entity.getPlayPosition());
 
        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(16, fileName);
        }
 
        String fileUrl = entity.getFileUrl();
        if (fileUrl != null) {
            stmt.bindString(17, fileUrl);
        }
        stmt.bindLong(18, entity.getSid());
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(19, userId);
        }
        stmt.bindLong(20, entity.getRoundId());
        stmt.bindLong(21, entity.getPartnerId());
        stmt.bindLong(22, entity.getUserRole());
        stmt.bindLong(23, entity.getDownloadState());
        stmt.bindLong(24, entity.getTotalSize());
 
        String userAvatar = entity.getUserAvatar();
        if (userAvatar != null) {
            stmt.bindString(25, userAvatar);
        }
        stmt.bindLong(26, entity.getTs());
 
        String videoSource = entity.getVideoSource();
        if (videoSource != null) {
            stmt.bindString(27, videoSource);
        }
 
        String sign = entity.getSign();
        if (sign != null) {
            stmt.bindString(28, sign);
        }
 
        String moduleName = entity.getModuleName();
        if (moduleName != null) {
            stmt.bindString(29, moduleName);
        }
        stmt.bindLong(30, entity.getActivityId());
 
        String tfToken = entity.getTfToken();
        if (tfToken != null) {
            stmt.bindString(31, tfToken);
        }
        stmt.bindLong(32, entity.getTfCourseId());
        // Position 33 is the last parameter, so the statement being filled must have exactly 33
        // placeholders in property order.
        stmt.bindLong(33, entity.getSourceType());
    }

    /**
     * Same binding as the DatabaseStatement overload, but against the platform SQLiteStatement.
     * Both bodies must stay identical, position for position, or rows written through one path
     * would read back differently from rows written through the other.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, MyAllFileDbBean entity) {
        // Resets every parameter to NULL before the null-skipping binds below, for the same reason
        // as in the other overload.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String subjectId = entity.getSubjectId();
        if (subjectId != null) {
            stmt.bindString(2, subjectId);
        }
 
        String subjectName = entity.getSubjectName();
        if (subjectName != null) {
            stmt.bindString(3, subjectName);
        }
        stmt.bindLong(4, entity.getCourseId());
 
        String courseName = entity.getCourseName();
        if (courseName != null) {
            stmt.bindString(5, courseName);
        }
 
        String date = entity.getDate();
        if (date != null) {
            stmt.bindString(6, date);
        }
 
        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(7, filePath);
        }
        stmt.bindLong(8, entity.getDepositId());
        stmt.bindLong(9, entity.getCourseType());
        stmt.bindLong(10, entity.getShuidiId());
 
        Long keyId = entity.getKeyId();
        if (keyId != null) {
            stmt.bindLong(11, keyId);
        }
 
        String loginUserId = entity.getLoginUserId();
        if (loginUserId != null) {
            stmt.bindString(12, loginUserId);
        }
        stmt.bindLong(13, entity.getDownloadPosition());
        stmt.bindLong(14, entity.getFinishData());
        stmt.bindLong(15, entity.getPlayPosition());
 
        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(16, fileName);
        }
 
        String fileUrl = entity.getFileUrl();
        if (fileUrl != null) {
            stmt.bindString(17, fileUrl);
        }
        stmt.bindLong(18, entity.getSid());
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(19, userId);
        }
        stmt.bindLong(20, entity.getRoundId());
        stmt.bindLong(21, entity.getPartnerId());
        stmt.bindLong(22, entity.getUserRole());
        stmt.bindLong(23, entity.getDownloadState());
        stmt.bindLong(24, entity.getTotalSize());
 
        String userAvatar = entity.getUserAvatar();
        if (userAvatar != null) {
            stmt.bindString(25, userAvatar);
        }
        stmt.bindLong(26, entity.getTs());
 
        String videoSource = entity.getVideoSource();
        if (videoSource != null) {
            stmt.bindString(27, videoSource);
        }
 
        String sign = entity.getSign();
        if (sign != null) {
            stmt.bindString(28, sign);
        }
 
        String moduleName = entity.getModuleName();
        if (moduleName != null) {
            stmt.bindString(29, moduleName);
        }
        stmt.bindLong(30, entity.getActivityId());
 
        String tfToken = entity.getTfToken();
        if (tfToken != null) {
            stmt.bindString(31, tfToken);
        }
        stmt.bindLong(32, entity.getTfCourseId());
        stmt.bindLong(33, entity.getSourceType());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row, so with offset 0 the key
        // is column 10 and with offset 5 it is column 15. A NULL key yields null rather than 0.
        return cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10);
    }    

    /** @inheritdoc */
    @Override
    public MyAllFileDbBean readEntity(Cursor cursor, int offset) {
        // Builds a new entity with the all-fields constructor, whose argument order must match the
        // ordinals. Object-typed fields go through isNull so that SQL NULL becomes Java null,
        // while primitive fields are read directly.
        MyAllFileDbBean entity = new MyAllFileDbBean(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // subjectId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // subjectName
            cursor.getLong(offset + 3), // courseId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // courseName
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // date
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // filePath
            cursor.getInt(offset + 7), // depositId
            cursor.getInt(offset + 8), // courseType
            cursor.getInt(offset + 9), // shuidiId
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10), // keyId
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // loginUserId
            cursor.getLong(offset + 12), // downloadPosition
            cursor.getLong(offset + 13), // finishData
            cursor.getLong(offset + 14), // playPosition
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // fileName
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // fileUrl
            cursor.getInt(offset + 17), // sid
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // userId
            cursor.getInt(offset + 19), // roundId
            cursor.getInt(offset + 20), // partnerId
            cursor.getInt(offset + 21), // userRole
            cursor.getInt(offset + 22), // downloadState
            cursor.getLong(offset + 23), // totalSize
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // userAvatar
            cursor.getInt(offset + 25), // ts
            cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // videoSource
            cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27), // sign
            cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28), // moduleName
            cursor.getInt(offset + 29), // activityId
            cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30), // tfToken
            cursor.getInt(offset + 31), // tfCourseId
            cursor.getInt(offset + 32) // sourceType
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MyAllFileDbBean entity, int offset) {
        // Refreshes an existing instance in place instead of creating a new one. It uses the same
        // column-to-field mapping as the constructor-based readEntity above, so both must change
        // together.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSubjectId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSubjectName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCourseId(cursor.getLong(offset + 3));
        entity.setCourseName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDate(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setFilePath(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setDepositId(cursor.getInt(offset + 7));
        entity.setCourseType(cursor.getInt(offset + 8));
        entity.setShuidiId(cursor.getInt(offset + 9));
        // Overwrites the key as well, so after a refresh the entity carries whatever key is stored
        // in the row.
        entity.setKeyId(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.setLoginUserId(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setDownloadPosition(cursor.getLong(offset + 12));
        entity.setFinishData(cursor.getLong(offset + 13));
        entity.setPlayPosition(cursor.getLong(offset + 14));
        entity.setFileName(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setFileUrl(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setSid(cursor.getInt(offset + 17));
        entity.setUserId(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setRoundId(cursor.getInt(offset + 19));
        entity.setPartnerId(cursor.getInt(offset + 20));
        entity.setUserRole(cursor.getInt(offset + 21));
        entity.setDownloadState(cursor.getInt(offset + 22));
        entity.setTotalSize(cursor.getLong(offset + 23));
        entity.setUserAvatar(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setTs(cursor.getInt(offset + 25));
        entity.setVideoSource(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        entity.setSign(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        entity.setModuleName(cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28));
        entity.setActivityId(cursor.getInt(offset + 29));
        entity.setTfToken(cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30));
        entity.setTfCourseId(cursor.getInt(offset + 31));
        entity.setSourceType(cursor.getInt(offset + 32));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(MyAllFileDbBean entity, long rowId) {
        // Because "_id" is the rowid alias, the rowId SQLite returns for the insert is the new
        // key. Storing it lets later updates and deletes of this same object find its row; for
        // example, an insert that returns rowId 42 leaves keyId at 42.
        entity.setKeyId(rowId);
        return rowId;
    }
    


    /** @inheritdoc */
    @Override
    public Long getKey(MyAllFileDbBean entity) {
        // Null-tolerant: a null entity gives a null key instead of an exception.
        if(entity != null) {
            return entity.getKeyId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(MyAllFileDbBean entity) {
        // Dereferences entity directly, so the caller must pass a non-null entity here, unlike
        // getKey. A null keyId means the object has not been given a key yet.
        return entity.getKeyId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true tells the base class that entities of this type may be changed after
        // insert, such as receiving their new key through updateKeyAfterInsert.
        return true;
    }
    
}
