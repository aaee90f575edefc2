/*
 * A mutable record of one store item, filled field by field through setters. Whether it is hot
 * comes from hotGifUrl and is not stored, and items order by name ignoring case. Several fields,
 * such as description, downloads and price, can be set but have no getter in this class.
 */
package mobi.rennovik.ezweather.widget.mul_store.data;

import android.support.annotation.NonNull;
import android.text.TextUtils;

/**
 * One store item: a live wallpaper, launcher theme or keyboard. Items sort by name.
 */
public class ItemData implements Comparable<ItemData> {
    private boolean download;
    private boolean isDefault;
    private int id;
    private String packageName;
    private String real_package_name;
    private String name;
    private String promotionImage;
    private String description;
    private float downloads;
    private int featured;
    private int isNew;
    private float price;
    private int productId;
    private String imgGroupName;
    private String downloadUrl;
    private float ratingScore;
    private int type;
    private String hotGifUrl;

    public boolean isDownload() {
        return download;
    }

    public void setDownload(boolean download) {
        this.download = download;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getReal_package_name() {
        return real_package_name;
    }

    public void setReal_package_name(String real_package_name) {
        this.real_package_name = real_package_name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPromotionImage() {
        return promotionImage;
    }

    public void setPromotionImage(String promotionImage) {
        this.promotionImage = promotionImage;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDownloads(float downloads) {
        this.downloads = downloads;
    }

    public void setFeatured(int featured) {
        this.featured = featured;
    }

    public void setIsNew(int isNew) {
        this.isNew = isNew;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public String getImgGroupName() {
        return imgGroupName;
    }

    public void setImgGroupName(String imgGroupName) {
        this.imgGroupName = imgGroupName;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setRatingScore(float ratingScore) {
        this.ratingScore = ratingScore;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getHotGifUrl() {
        return hotGifUrl;
    }

    public void setHotGifUrl(String hotGifUrl) {
        this.hotGifUrl = hotGifUrl;
    }

    /**
     * An item is hot when it has an animated preview.
     */
    public boolean isHot() {
        // TextUtils.isEmpty is true for both null and "", so either leaves the item not hot, while
        // any non-empty text, even " ", makes it hot.
        return !TextUtils.isEmpty(hotGifUrl);
    }

    /**
     * String.valueOf turns a null name into the text "null", so an unnamed item sorts as that
     * word: after "Nova" (since 'u' follows 'o') and before "Ocean" (since 'n' precedes 'o').
     * Names differing only in case, such as "Rain" and "rain", compare as 0.
     */
    @Override
    public int compareTo(@NonNull ItemData other) {
        return String.valueOf(name).compareToIgnoreCase(String.valueOf(other.name));
    }
}
