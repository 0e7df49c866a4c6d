/*
 * Login result passed to the game's UserCallback: the user id plus a sign and its timestamp, all
 * set through setters.
 */
package com.rallabex.sdk.base.bean;

/**
 * 登录成功后回调给游戏的用户信息
 */
public class User {

    private int uid;
    private String sign;
    private String tstamp;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getTstamp() {
        return tstamp;
    }

    public void setTstamp(String tstamp) {
        this.tstamp = tstamp;
    }

    @Override
    public String toString() {
        return "User{uid=" + uid + ", sign='" + sign + "', tstamp='" + tstamp + "'}";
    }
}
