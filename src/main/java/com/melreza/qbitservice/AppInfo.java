/*
 * Holds the description of one app, filled by Jackson from JSON. Each field matches the key named
 * in its annotation, and unknown keys are skipped. AppDownloadAndInstall reads the package id,
 * version code and download URL from it.
 */
package com.melreza.qbitservice;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AppInfo
{
    @JsonProperty("appID")
    private String appID;

    @JsonProperty("versionCode")
    private int versionCode;

    @JsonProperty("storeID")
    private String storeID;

    /**
     * A Boolean object, so it stays null when the JSON omits the key.
     */
    @JsonProperty("blockUninstall")
    private Boolean blockUninstall;

    @JsonProperty("url")
    private String url;

    public String getAppID() {return appID;}

    public void setAppID(String appID) {this.appID = appID;}

    public int getVersionCode() {return versionCode;}

    public void setVersionCode(int versionCode) {this.versionCode = versionCode;}

    public String getStoreID(){return storeID;}

    public void setStoreID(String storeID){this.storeID = storeID;}

    public Boolean getBlockUninstall() {
        return blockUninstall;
    }

    public void setBlockUninstall(Boolean blockUninstall) {
        this.blockUninstall = blockUninstall;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
