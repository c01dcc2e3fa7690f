package com.melbelio.FindCam.dao;

import com.melbelio.FindCam.data.Contact;
import com.melbelio.FindCam.data.LogBean;
import com.melbelio.FindCam.data.UserRecord;

import java.util.Map;

import org.a.a.a_2;
import org.a.a.b.d;
import org.a.a.c_2;

/**
 * Holds one DAO per table, each built from its own config.
 */
public class DaoSession extends c_2 {

    private final org.a.a.c.a logBeanConfig;
    private final org.a.a.c.a userLoginConfig;
    private final org.a.a.c.a userConfig;
    private final LogBeanDao logBeanDao;
    private final UserLoginDao userLoginDao;
    private final UserDao userDao;


    public DaoSession(org.a.a.a.a db, d type,
                      Map<Class<? extends a_2<?, ?>>, org.a.a.c.a> daoConfigMap) {
        super(db);

        // The map must contain an entry for each of the three DAO classes. If one is missing, get
        // returns null and this line throws NullPointerException.
        logBeanConfig = daoConfigMap.get(LogBeanDao.class).pg();
        logBeanConfig.a(type);

        userLoginConfig = daoConfigMap.get(UserLoginDao.class).pg();
        userLoginConfig.a(type);

        userConfig = daoConfigMap.get(UserDao.class).pg();
        userConfig.a(type);
        // DAOs are created only after all configs are set up. Each receives this session, and
        // UserDao keeps it for attaching entities.
        logBeanDao = new LogBeanDao(logBeanConfig, this);
        userLoginDao = new UserLoginDao(userLoginConfig, this);
        userDao = new UserDao(userConfig, this);

        // Pairs each entity class with the DAO for its table.
        a(LogBean.class, logBeanDao);
        a(UserRecord.class, userLoginDao);
        a(Contact.class, userDao);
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
