/*
 * Gives the whole process access to the app database: setDatabase opens kandian.db through the
 * table-dropping DevOpenHelper and stores one session in a static field, which getAllFileDbBeanDao
 * later reads.
 */
package com.melsanor.kan_dian.db.utils;

import com.blankj.utilcode.util.Utils;
import com.melsanor.kan_dian.db.DaoMaster;
import com.melsanor.kan_dian.db.DaoSession;
import com.melsanor.kan_dian.db.MyAllFileDbBeanDao;

/** Opens the app's database once (setDatabase) and hands out its session and DAO. */
public class DbHelper {
    private static final String DB_NAME = "kandian.db";
    private static final DbHelper INSTANCE = new DbHelper();
    public static DaoSession mDaoSession;

    public static void setDatabase() {
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(Utils.getApp(), DB_NAME);
        mDaoSession = new DaoMaster(helper.getWritableDb()).newSession();
    }

    public static DbHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Called before setDatabase, this finds mDaoSession null and throws NullPointerException.
     */
    public MyAllFileDbBeanDao getAllFileDbBeanDao() {
        return mDaoSession.getMyAllFileDbBeanDao();
    }
}
