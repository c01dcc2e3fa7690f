/*
 * Holds one contact record: a core set of fields (status, type, count, name, number, remark, last
 * call, date) plus profile fields that default to empty strings or zero. equals and hashCode use
 * only type, name and number, so the id and all other fields are ignored when contacts are
 * compared or placed in hash collections. Related LogBean entries are loaded lazily through an
 * attached DaoSession and cached until clearLogs runs. attachDao with a non-null session must come
 * before getLogs, or getLogs throws a DaoException.
 */
package com.melbelio.FindCam.data;

import com.melbelio.FindCam.dao.DaoSession;
import com.melbelio.FindCam.dao.UserDao;

import java.util.List;

import org.greenrobot.greendao.DaoException;

public class Contact {

    /**
     * Boxed, so it can be null before the record is stored. getLogs passes it to queryByUserId.
     */
    private Long id;
    private int status;
    private int type;
    private int count;
    private String name;
    private String number;
    private String remark;
    private String lastCall;
    private String date;

    /**
     * These defaults stay in place when the nine-argument constructor is used.
     */
    private String email = "";
    private String address = "";
    private int gender = 0;
    private String note = "";
    private int age = 0;
    /**
     * Unlike the neighbouring fields, nickname has no default and stays null unless set.
     */
    private String nickname;
    private int level = 0;
    private int score = 0;
    private String company = "";
    private int rank = 0;
    private String branch= "";
    private int priority = 0;
    private String title = "";
    private String city = "";
    private String region = "";
    private String zone = "";

    /**
     * Used to resolve relations
     */
    private transient DaoSession daoSession;

    /**
     * Set together with daoSession by attachDao, and null when detached.
     */
    private transient UserDao userDao;
    /**
     * Null means not loaded yet. getLogs fills it and clearLogs empties it again.
     */
    private List<LogBean> logs;

    public Contact() {
    }



    /**
     * Sets only the core fields. For example, email and company stay "", age and level stay 0, and
     * nickname stays null.
     */
    public Contact(Long id, int status, int type, int count, String name, String number, String remark,
            String lastCall, String date) {
        this.id = id;
        this.status = status;
        this.type = type;
        this.count = count;
        this.name = name;
        this.number = number;
        this.remark = remark;
        this.lastCall = lastCall;
        this.date = date;
    }

    /**
     * Sets every stored field except the DAO session and the cached logs.
     */
    public Contact(Long id, int status, int type, int count, String name, String number, String remark,
                   String lastCall, String date, String email,
                   String address, int gender, String note, int age, String nickname,
                   int level, int score, String company, int rank, String branch, int priority,
                    String title, String city, String region, String zone) {
        this.id = id;
        this.status = status;
        this.type = type;
        this.count = count;
        this.name = name;
        this.number = number;
        this.remark = remark;
        this.lastCall = lastCall;
        this.date = date;
        this.email = email;
        this.address = address;
        this.gender = gender;
        this.note = note;
        this.age = age;
        this.nickname = nickname;
        this.level = level;
        this.score = score;
        this.company = company;
        this.rank = rank;
        this.branch = branch;
        this.priority = priority;
        this.title = title;
        this.city = city;
        this.region = region;
        this.zone = zone;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getNumber() {
        return number;
    }

    /**
     * Two contacts match when type, name and number are all equal, whatever their ids.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Contact contact = (Contact) o;

        if (type != contact.type) return false;
        // Null-aware: two contacts whose names are both null count as equal on that field.
        if (name != null ? !name.equals(contact.name) : contact.name != null) return false;
        return number != null ? number.equals(contact.number) : contact.number == null;

    }

    /**
     * Built from the same three fields as equals, so equal contacts always hash alike. For
     * example, type 2 with null name and number gives 31 * (31 * 2 + 0) + 0 = 1922.
     */
    @Override
    public int hashCode() {
        int result = type;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (number != null ? number.hashCode() : 0);
        return result;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getLastCall() {
        return lastCall;
    }

    public void setLastCall(String lastCall) {
        this.lastCall = lastCall;
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     */
    public List<LogBean> getLogs() {
        // Fast path: once loaded, the cached list is returned without locking or querying.
        if (logs == null) {
            DaoSession daoSession = this.daoSession;
            // A contact that was never attached, or was attached with null, cannot load its logs.
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // The query runs outside the lock, so two threads may both query. The synchronized
            // check below keeps the first result assigned and discards the other.
            List<LogBean> logsNew = daoSession.getLogBeanDao().queryByUserId(id);
            synchronized (this) {
                if (logs == null) {
                    logs = logsNew;
                }
            }
        }
        return logs;
    }

    /**
     * Resets a to-many relationship, making the next get call to query for a fresh result.
     */
    public synchronized void clearLogs() {
        // The next getLogs queries again. Being synchronized, this reset cannot interleave with
        // the assignment inside getLogs.
        logs = null;
    }

    /**
     * Passing null detaches the contact and clears both session references.
     */
    public void attachDao(DaoSession daoSession) {
        this.daoSession = daoSession;
        userDao = daoSession != null ? daoSession.getUserDao() : null;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getBranch() {
        return branch;
    }

    public void setBranch(String branch) {
        this.branch = branch;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getZone() {
        return zone;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

}
