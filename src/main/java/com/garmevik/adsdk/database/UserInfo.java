/*
 * A plain bean for the text columns of a StockMarket row. The userIcon BLOB has no field here, and
 * all four String fields stay null until set.
 */
package com.garmevik.adsdk.database;

/**
 * <p>用户表 StockMarket 的一行</p>
 */
public class UserInfo {
    private String userId;
    private String userName;
    private String token;
    private String tokenSecret;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getTokenSecret() {
        return tokenSecret;
    }

    public void setTokenSecret(String tokenSecret) {
        this.tokenSecret = tokenSecret;
    }
}
