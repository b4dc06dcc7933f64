/*
 * Plain Serializable holder for the values of a version check: a response code and message, the
 * current release as a float version plus an int build code, the minimum release still required as
 * the same pair, and for each release a flag on whether to clean and resync on upgrade. The class
 * declares no constructor, so an instance starts with every field at its default and is filled
 * only through the setters.
 */
package com.weldarel.examenescazador.Managers.Modelo;

import java.io.Serializable;

public class LastVersion implements Serializable {
    /**
     * Two forms of the same store listing: an https address for a browser and a market: scheme URI
     * that Android hands to an installed store app. Both are static and shared by every instance.
     */
    public static String UPDATE_WEB_URL = "https://play.google.com/store/apps/details?id=com.weldarel.examenescazador";
    public static String UPDATE_MARKET_URL = "market://details?id=com.weldarel.examenescazador";
    /**
     * Distinct int values 0, 1 and 2 for response codes. This class never compares code against
     * them, so any int passed to setCode is kept as it is.
     */
    public static int RESPONSE_OK = 0;
    public static int RESPONSE_HAY_NUEVA_ACTUALIZACION = 1;
    public static int RESPONSE_ES_OBLIGATORIO_ACTUALIZAR = 2;

    private int code;
    private String message;
    /**
     * Each release is described twice, as a float version and an int build code, and the two are
     * stored independently of each other.
     */
    private float currentVersion;
    private int currentVersionCode;
    private boolean cleanAndSyncOnUpgrade;
    private float lastVersionRequired;
    private int lastVersionCodeRequired;
    private boolean cleanAndSyncOnUpgradeLastVersionRequired;

    public int getCode() {
        return code;
    }

    public float getCurrentVersion() {
        return currentVersion;
    }

    public int getCurrentVersionCode() {
        return currentVersionCode;
    }

    public int getLastVersionCodeRequired() {
        return lastVersionCodeRequired;
    }

    public float getLastVersionRequired() {
        return lastVersionRequired;
    }

    public String getMessage() {
        return message;
    }

    public boolean isCleanAndSyncOnUpgrade() {
        return cleanAndSyncOnUpgrade;
    }

    public boolean isCleanAndSyncOnUpgradeLastVersionRequired() {
        return cleanAndSyncOnUpgradeLastVersionRequired;
    }

    public void setCleanAndSyncOnUpgrade(boolean cleanAndSyncOnUpgrade) {
        this.cleanAndSyncOnUpgrade = cleanAndSyncOnUpgrade;
    }

    public void setCleanAndSyncOnUpgradeLastVersionRequired(boolean cleanAndSyncOnUpgradeLastVersionRequired) {
        this.cleanAndSyncOnUpgradeLastVersionRequired = cleanAndSyncOnUpgradeLastVersionRequired;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setCurrentVersion(float currentVersion) {
        this.currentVersion = currentVersion;
    }

    public void setCurrentVersionCode(int currentVersionCode) {
        this.currentVersionCode = currentVersionCode;
    }

    public void setLastVersionCodeRequired(int lastVersionCodeRequired) {
        this.lastVersionCodeRequired = lastVersionCodeRequired;
    }

    public void setLastVersionRequired(float lastVersionRequired) {
        this.lastVersionRequired = lastVersionRequired;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * With no setter called, every field keeps its default, so the output shows code=0,
     * message='null', both versions as 0.0, both build codes as 0 and both flags false. A float
     * such as 2.1f is printed as 2.1.
     */
    @Override
    public String toString() {
        return "LastVersion{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", currentVersion=" + currentVersion +
                ", currentVersionCode=" + currentVersionCode +
                ", cleanAndSyncOnUpgrade=" + cleanAndSyncOnUpgrade +
                ", lastVersionRequired=" + lastVersionRequired +
                ", lastVersionCodeRequired=" + lastVersionCodeRequired +
                ", cleanAndSyncOnUpgradeLastVersionRequired=" + cleanAndSyncOnUpgradeLastVersionRequired +
                '}';
    }
}
