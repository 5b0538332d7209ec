/*
 * Serializable value object holding one ad's data in public fields that callers read and write
 * directly. toString prints every field except iconUrl.
 */
package com.garmevik.adsdk.model;

import java.io.Serializable;

/**
 * <p>广告的模型类</p>
 */
public class ChapingAd implements Serializable {
    /**
     * A fixed id keeps earlier serialized ChapingAd objects readable as long as it stays
     * unchanged.
     */
    private static final long serialVersionUID = -3612708709060552274L;
    public String resId;
    public String packageName;
    public int adType;
    public String iconUrl;
    public String linkUrl;
    public String image;
    public String html;
    public int clickActionType;
    public int imageHeight;
    public int imageWidth;

    @Override
    public String toString() {
        return "ChapingAd [resId=" + resId + ", packageName="
                + packageName + ", adType=" + adType + ", html=" + html + ", image=" + image
                + ", clickActionType=" + clickActionType + ", linkUrl=" + linkUrl + ", imageWidth=" +imageWidth +
          ", imageHeight=" + imageHeight +"]";
    }

}
