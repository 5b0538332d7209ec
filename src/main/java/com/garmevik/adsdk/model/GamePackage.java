/*
 * A mutable bean that carries one game between the database rows and the ad windows. It is
 * Serializable with a fixed serialVersionUID, so serialized copies keep deserializing after
 * compatible field changes. resId, imageWidth and imageHeight can be set, but only toString reads
 * them back.
 */
package com.garmevik.adsdk.model;

import java.io.Serializable;

/**
 * One game of the ad lists: the pager's GamePackage rows and the interstitial's Ad2 rows.
 */
public class GamePackage implements Serializable {
    private static final long serialVersionUID = 4617306825413071937L;
    private int resId;
    private String packageName;
    private String imageUrl;
    private String appName;
    /**
     * 0 marks a plain game; the interstitial tests expect 1 to show the isnew badge and 2 the hot
     * badge, each with the left close button.
     */
    private int isNewHot;
    private int imageWidth;
    private int imageHeight;
    /**
     * Weight in the interstitial's pick; the tests expect a game of priority 0 never to be chosen
     * while one of 100 is present.
     */
    private int priority;

    @Override
    public String toString() {
        // Prints every field, including those without a getter.
        return "GamePackage [resId=" + resId + ", packageName=" + packageName + ", appName=" + appName
                + ", imageUrl=" + imageUrl + ", isNewHot=" + isNewHot + ", imageWidth=" + imageWidth
                + ", imageHeight=" + imageHeight + ", priority=" + priority + "]";
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public int getIsNewHot() {
        return isNewHot;
    }

    public void setIsNewHot(int isNewHot) {
        this.isNewHot = isNewHot;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
