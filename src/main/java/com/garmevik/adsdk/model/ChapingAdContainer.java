/*
 * Bundles a scene's settings, its ad list, a list of package names and a version tag into one
 * serializable object with public fields.
 */
package com.garmevik.adsdk.model;

import java.io.Serializable;
import java.util.List;

public class ChapingAdContainer implements Serializable {
    private static final long serialVersionUID = -1712681302849310984L;
    public ChapingAdScene scene;
    public List<ChapingAd> ad;
    public List<String> pkgs;
    public String versionTag;

    @Override
    public String toString() {
        return "ChapingAdContainer [scene=" + scene + ", ad=" + ad
                + ", pkgs=" + pkgs + ", versionTag=" +versionTag + "]";
    }

}
