/*
 * Holds the DAO of one session. The constructor clones the master's config for MyAllFileDbBeanDao
 * and gives the clone its own identity scope of the requested type. It then registers the DAO for
 * MyAllFileDbBean so that the generic session calls reach it.
 */
package com.melsanor.kan_dian.db;

import com.melsanor.kan_dian.ui.download.bean.MyAllFileDbBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * Holds the DAOs of one session (their identity scope and configuration).
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig myAllFileDbBeanDaoConfig;

    private final MyAllFileDbBeanDao myAllFileDbBeanDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps this session's identity cache apart from other sessions built from the
        // same master config.
        myAllFileDbBeanDaoConfig = daoConfigMap.get(MyAllFileDbBeanDao.class).clone();
        myAllFileDbBeanDaoConfig.initIdentityScope(type);

        myAllFileDbBeanDao = new MyAllFileDbBeanDao(myAllFileDbBeanDaoConfig, this);

        registerDao(MyAllFileDbBean.class, myAllFileDbBeanDao);
    }

    /**
     * Empties only this session's entity cache; the database rows stay.
     */
    public void clear() {
        myAllFileDbBeanDaoConfig.clearIdentityScope();
    }

    public MyAllFileDbBeanDao getMyAllFileDbBeanDao() {
        return myAllFileDbBeanDao;
    }
}
