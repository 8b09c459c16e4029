/*
 * Holds the data for an app update check: version strings, a description, two URL strings, and two
 * booleans for forced update and launch-time prompting. It only stores, returns and prints values.
 * Nothing here compares currentVersion with newVersion or acts on the flags.
 */
package com.norbelia.android.domain;

import java.io.Serializable;

public class UpdateInfo implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * version/url and newVersion/newVersionUrl are separate fields with no link between them.
	 * Setting one pair leaves the other unchanged.
	 */
	private String version;
    private String description;
    private String url;
    private String currentVersion;//本地软件版本
    private String newVersion;//远端软件最新版本
    private String newVersionUrl;
    /**
     * The two flags are independent: forcePromptInLaunch may be true while forceUpdate is false,
     * or the reverse.
     */
    private boolean forceUpdate; // 是否强制更新
    private boolean forcePromptInLaunch;//启动时强制提示

    /**
     * Arguments go in field order, and the first six are all Strings. Swapping two of them, for
     * example currentVersion and newVersion, still compiles.
     */
    public UpdateInfo(String version, String description, String url, String currentVersion, String newVersion, String newVersionUrl, boolean forceUpdate, boolean forcePromptInLaunch) {
        this.version = version;
        this.description = description;
        this.url = url;
        this.currentVersion = currentVersion;
        this.newVersion = newVersion;
        this.newVersionUrl = newVersionUrl;
        this.forceUpdate = forceUpdate;
        this.forcePromptInLaunch = forcePromptInLaunch;
    }

    @Override
    public String toString() {
        // Each String is quoted, so a null url prints as url='null'.
        return "UpdateInfo{" +
                "version='" + version + '\'' +
                ", description='" + description + '\'' +
                ", url='" + url + '\'' +
                ", currentVersion='" + currentVersion + '\'' +
                ", newVersion='" + newVersion + '\'' +
                ", newVersionUrl='" + newVersionUrl + '\'' +
                ", forceUpdate=" + forceUpdate +
                ", forcePromptInLaunch=" + forcePromptInLaunch +
                '}';
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Returns the string as stored with no parsing, so versions such as 1.10 and 1.9 are not
     * ordered here.
     */
    public String getCurrentVersion() {
        return currentVersion;
    }

    public void setCurrentVersion(String currentVersion) {
        this.currentVersion = currentVersion;
    }

    public String getNewVersion() {
        return newVersion;
    }

    public void setNewVersion(String newVersion) {
        this.newVersion = newVersion;
    }

    public String getNewVersionUrl() {
        return newVersionUrl;
    }

    public void setNewVersionUrl(String newVersionUrl) {
        this.newVersionUrl = newVersionUrl;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public boolean isForcePromptInLaunch() {
        return forcePromptInLaunch;
    }

    public void setForcePromptInLaunch(boolean forcePromptInLaunch) {
        this.forcePromptInLaunch = forcePromptInLaunch;
    }
    
}
