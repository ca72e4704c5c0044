/*
 * Plain holder for app update information: a version string, a numeric version, a state, a
 * download url, an update message, a time and a package size. Unlike the response beans, it
 * extends nothing and is not Serializable.
 */
package com.callaza.ordermeal.bean;

public class UpdateBean {
    private String version;
    private int state;
    /**
     * The version is kept twice, and only this int form can be compared numerically against
     * another version.
     */
    private int versionnum;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getVersionnum() {
        return versionnum;
    }

    public void setVersionnum(int versionnum) {
        this.versionnum = versionnum;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUpdatemsg() {
        return updatemsg;
    }

    public void setUpdatemsg(String updatemsg) {
        this.updatemsg = updatemsg;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public String getAppsize() {
        return appsize;
    }

    public void setAppsize(String appsize) {
        this.appsize = appsize;
    }

    private String url;
    private String updatemsg;
    private String updatetime;
    private String appsize;
}
