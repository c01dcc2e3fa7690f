/*
 * Opens one unit of work over the database: it takes the per-DAO configurations that DaoMaster
 * registered and gives each DAO its own copy with a fresh identity scope. It then builds the three
 * DAOs on those copies and registers each entity class with the DAO that stores it. Callers get
 * the DAOs through the getters.
 */
package com.melbelio.FindCam.dao;

import com.melbelio.FindCam.data.Contact;
import com.melbelio.FindCam.data.LogBean;
import com.melbelio.FindCam.data.UserRecord;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the master's configurations, so each session's identity scope is
     * separate from every other session's.
     */
    private final DaoConfig logBeanConfig;
    private final DaoConfig userLoginConfig;
    private final DaoConfig userConfig;
    private final LogBeanDao logBeanDao;
    private final UserLoginDao userLoginDao;
    private final UserDao userDao;


    public DaoSession(Database db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // Clone before initIdentityScope. Scoping the shared master config instead would make
        // every session share one identity map. The get returns null for a DAO class that
        // DaoMaster did not register.
        logBeanConfig = daoConfigMap.get(LogBeanDao.class).clone();
        logBeanConfig.initIdentityScope(type);

        userLoginConfig = daoConfigMap.get(UserLoginDao.class).clone();
        userLoginConfig.initIdentityScope(type);

        userConfig = daoConfigMap.get(UserDao.class).clone();
        userConfig.initIdentityScope(type);
        // The DAOs are built only after all three configs are scoped, because each DAO keeps the
        // config it is given.
        logBeanDao = new LogBeanDao(logBeanConfig, this);
        userLoginDao = new UserLoginDao(userLoginConfig, this);
        userDao = new UserDao(userConfig, this);

        // Routes session-level calls for an entity to its DAO: LogBean goes to LogBeanDao,
        // UserRecord to UserLoginDao, and Contact to UserDao.
        registerDao(LogBean.class, logBeanDao);
        registerDao(UserRecord.class, userLoginDao);
        registerDao(Contact.class, userDao);
    }

    public LogBeanDao getLogBeanDao() {
        return logBeanDao;
    }

    public UserLoginDao getUserLoginDao() {
        return userLoginDao;
    }

    public UserDao getUserDao() {
        return userDao;
    }
}
