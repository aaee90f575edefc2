package mobi.rennovik.ezweather.widget.mul_store.data;

/**
 * The apply-success promo from remote config ("Lwp_Applysuccess_ad"), read with Gson.
 */
public class ApplySuccessAdBean {
    private String pkgName;
    // A config without an image keeps this empty, so the placeholder shows.
    private String imgUrl = "";
    private String title;
    private String content;

    public String getPkgName() {
        return pkgName;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
