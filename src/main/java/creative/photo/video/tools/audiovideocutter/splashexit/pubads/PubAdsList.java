/*
 * Plain data holder for one advertised app: its name, store link, icon image, banner image and
 * description, each kept as a string and filled one field at a time through the setters.
 */
package creative.photo.video.tools.audiovideocutter.splashexit.pubads;

public class PubAdsList {
    private String adsAppName;
    private String adsAppUrl;
    private String adsAppImage;
    private String adsBanner;
    private String adsDescription;

    public String getAdsAppName() {
        return adsAppName;
    }

    public void setAdsAppName(String adsAppName) {
        this.adsAppName = adsAppName;
    }

    public String getAdsAppUrl() {
        return adsAppUrl;
    }

    public void setAdsAppUrl(String adsAppUrl) {
        this.adsAppUrl = adsAppUrl;
    }

    public String getAdsAppImage() {
        return adsAppImage;
    }

    public void setAdsAppImage(String adsAppImage) {
        this.adsAppImage = adsAppImage;
    }

    public String getAdsBanner() {
        return adsBanner;
    }

    public void setAdsBanner(String adsBanner) {
        this.adsBanner = adsBanner;
    }

    public String getAdsDescription() {
        return adsDescription;
    }

    public void setAdsDescription(String adsDescription) {
        this.adsDescription = adsDescription;
    }
}
