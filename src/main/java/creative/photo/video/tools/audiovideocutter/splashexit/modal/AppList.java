/*
 * A mutable holder for one app entry's four strings, filled through the setters and read through
 * the getters; each field stays null until it is set.
 */
package creative.photo.video.tools.audiovideocutter.splashexit.modal;

/**
 * One app of the exit/splash list, as AppListJSONParser reads it: name, store link, icon URL
 * and banner value.
 */
public class AppList {
    private String appName;
    private String appUrl;
    private String appImage;
    private String banner;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public String getAppImage() {
        return appImage;
    }

    public void setAppImage(String appImage) {
        this.appImage = appImage;
    }

    public String getBanner() {
        return banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }
}
