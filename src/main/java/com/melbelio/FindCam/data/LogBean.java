/*
 * Holds one log entry linked to a contact by userId. It stores a date string, an int time, whether
 * the file at path is a picture or a video, and drug, check-result and operator text. equals and
 * hashCode use only userId and path, so two entries for the same owner and file match even when
 * their ids or text differ.
 */
package com.melbelio.FindCam.data;

public class LogBean {

    private Long id;
    /**
     * Owner's id. Contact.getLogs looks up entries by this value.
     */
    private Long userId;
    private String date;
    private int time;
    /**
     * LogAdapter uses this to choose between a thumbnail built from the file and a sibling .thm
     * image.
     */
    private boolean isPic;
    /**
     * For video entries, LogAdapter swaps the last three characters of this path for "thm" to find
     * the thumbnail.
     */
    private String path;

    private String drug;
    private String checkResult;
    private String operator;



    public LogBean(Long id, Long userId, String date, int time, boolean isPic, String path, String drug, String checkResult, String operator) {
        this.id = id;
        this.userId = userId;
        this.date = date;
        this.time = time;
        this.isPic = isPic;
        this.path = path;
        this.drug = drug;
        this.checkResult = checkResult;
        this.operator = operator;
    }

    /**
     * Leaves the object fields null, time 0 and isPic false until the setters run.
     */
    public LogBean() {
    }

    /**
     * Leaves out time, drug, checkResult and operator.
     */
    @Override
    public String toString() {
        return "LogBean{" +
                "id=" + id +
                ", userId=" + userId +
                ", date='" + date + '\'' +
                ", isPIC=" + isPic +
                ", path='" + path + '\'' +
                '}';
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LogBean logBean = (LogBean) o;

        // Null-aware: entries whose userIds are both null count as equal on that field.
        if (userId != null ? !userId.equals(logBean.userId) : logBean.userId != null) return false;
        return path != null ? path.equals(logBean.path) : logBean.path == null;

    }

    @Override
    public int hashCode() {
        // Matches equals by using only userId and path. For example, both null gives 0.
        int result = userId != null ? userId.hashCode() : 0;
        result = 31 * result + (path != null ? path.hashCode() : 0);
        return result;
    }

    public boolean isPic() {
        return isPic;
    }

    public void setPic(boolean isPic) {
        this.isPic = isPic;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public String getDrug() {
        return drug;
    }

    public void setDrug(String drug) {
        this.drug = drug;
    }

    public String getCheckResult() {
        return checkResult;
    }

    public void setCheckResult(String checkResult) {
        this.checkResult = checkResult;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

}
