/*
 * Serializable holder that carries GamePackage entries alongside a scene, an ad list and a version
 * tag. The fields are public and also have plain getters and setters, so both access styles reach
 * the same state.
 */
package com.garmevik.adsdk.model;

import java.io.Serializable;
import java.util.List;

public class GamePackageArray implements Serializable{
    /**
     * Uses the same id value as ChapingAdContainer. Java only compares this id between versions of
     * this one class.
     */
    private static final long serialVersionUID = -1712681302849310984L;
    public ChapingAdScene scene;
    public List<ChapingAd> ad;
    public List<GamePackage> gamePackages;
    public String versionTag;

    @Override
    public String toString() {
        // Unlike the other models' toString methods, this one wraps versionTag in single quotes.
        return "GamePackageArray{" +
                "scene=" + scene +
                ", ad=" + ad +
                ", gamePackages=" + gamePackages +
                ", versionTag='" + versionTag + '\'' +
                '}';
    }

    public ChapingAdScene getScene() {
        return scene;
    }

    public void setScene(ChapingAdScene scene) {
        this.scene = scene;
    }

    public List<ChapingAd> getAd() {
        return ad;
    }

    public void setAd(List<ChapingAd> ad) {
        this.ad = ad;
    }

    public List<GamePackage> getGamePackages() {
        return gamePackages;
    }

    public void setGamePackages(List<GamePackage> gamePackages) {
        this.gamePackages = gamePackages;
    }

    public String getVersionTag() {
        return versionTag;
    }

    public void setVersionTag(String versionTag) {
        this.versionTag = versionTag;
    }
}
