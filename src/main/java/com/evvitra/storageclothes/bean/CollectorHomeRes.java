/*
 * Holds the member fields MemberActivity shows, each with a getter and setter except schoolYear,
 * which has only a setter. The int fields stay 0 until set, so a reply without clean, level, score
 * or sex reads as 0; the String fields stay null.
 */
package com.evvitra.storageclothes.bean;

/**
 * The member's home as MemberActivity reads it from data.userInfo, with the reply's respDesc.
 */
public class CollectorHomeRes {

    private String respDesc;
    private int clean;
    /**
     * A String, so the amount is shown as the service formats it; the member test expects "12.50",
     * trailing zero included.
     */
    private String leaveMoney;
    private int level;
    private String schoolYear;
    private int score;
    private int sex;
    private String userCode;
    private String userName;

    public String getRespDesc() {
        return respDesc;
    }

    public void setRespDesc(String respDesc) {
        this.respDesc = respDesc;
    }

    public int getClean() {
        return clean;
    }

    public void setClean(int clean) {
        this.clean = clean;
    }

    public String getLeaveMoney() {
        return leaveMoney;
    }

    public void setLeaveMoney(String leaveMoney) {
        this.leaveMoney = leaveMoney;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setSchoolYear(String schoolYear) {
        this.schoolYear = schoolYear;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

}
