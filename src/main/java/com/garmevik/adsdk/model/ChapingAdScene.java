/*
 * Serializable scene settings held in public fields: a net value, a per-ad show count and a long
 * time interval.
 */
package com.garmevik.adsdk.model;

import java.io.Serializable;

public class ChapingAdScene implements Serializable{
    private static final long serialVersionUID = 8534724068256239069L;
    public int net;
    public int showTimesPerAd;
    public long timeInterval;
    @Override
    public String toString() {
        return "ChapingAdScene [net=" + net
                + ", showTimesPerAd=" + showTimesPerAd + ", timeInterval=" + timeInterval + "]";
    }
}
