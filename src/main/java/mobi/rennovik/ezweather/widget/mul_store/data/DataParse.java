/*
 * Turns a store JSON response into lists of item or category objects for the store screens. The
 * constructor keeps the raw string and a data type. getWidgetItemList picks its JSON array from
 * that type and the featured flag, or from StoreDataRequest's built-in lists for new users on the
 * home main pager, and maps each entry to an ItemData. getSortList reads the "category" array, but
 * only for the home type. Both methods return null when the JSON cannot be parsed.
 */
package mobi.rennovik.ezweather.widget.mul_store.data;

import android.content.Context;

import java.util.ArrayList;

import mobi.rennovik.ezweather.widget.mul_store.utils.StorePreference;
import mobi.rennovik.ezweather.widget.mul_store.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataParse {
    /**
     * Data types decide where the item array comes from: home and plugin responses are JSON
     * objects holding the array under a key, while the mine type holds the array text itself.
     */
    public final static int DATA_TYPE_HOME = 0;
    public final static int DATA_TYPE_PLUGIN = 1;
    public final static int DATA_TYPE_MINE = 3;

    /**
     * The raw response text, parsed again on every call instead of being cached.
     */
    private String dataString;
    private int dataType;

    public DataParse(String dataString, int dataType) {
        this.dataString = dataString;
        this.dataType = dataType;
    }

    /**
     * num caps how many items are returned, and 0 means every entry; returns null when either the
     * outer object or the chosen array fails to parse.
     */
    public ArrayList<ItemData> getWidgetItemList(Context context, int num, boolean isFeatured) {

        // The main pager is home data asked for exactly 4 items: installed apps are skipped and
        // the scan widens to the whole array, so a skipped entry is replaced by a later one.
        boolean isMainPager = num == 4 && dataType == DATA_TYPE_HOME;
        ArrayList<ItemData> itemDataList = new ArrayList<>();
        String data_list;

        // An open count below 2 means the store has been opened at most once, so the home main
        // pager shows StoreDataRequest's fixed lists instead of the response.
        if(StorePreference.getStoreOpenCount(context) < 2 && isMainPager){
            if(isFeatured){
                data_list = StoreDataRequest.getNewUserEditorWidget();
            }else{
                data_list = StoreDataRequest.getNewUserHotWidget();
            }
        } else if (dataType == DATA_TYPE_MINE) {
            data_list = dataString;
        } else {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(dataString);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
            // optString yields an empty string when the key is missing, and that makes the
            // JSONArray parse below fail, so the method returns null.
            if (isFeatured && dataType == DATA_TYPE_HOME) {
                data_list = jsonObject.optString("f_themes");
            } else {
                data_list = jsonObject.optString("themes");
            }
        }

        JSONArray data;
        try {
            data = new JSONArray(data_list);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        // Clamps num to the array length, e.g. num 10 with 6 entries reads 6; on the main pager
        // the whole array is scanned and the cap of 4 is applied in the loop.
        if (num == 0 || isMainPager || data.length() < num) {
            num = data.length();
        }

        for (int i = 0; i < num; i++) {
            JSONObject object = data.optJSONObject(i);
            ItemData itemData = new ItemData();
            // Marks the item as already downloaded when its package_name is installed; on the main
            // pager such items are dropped altogether.
            if (Utils.isAppExist(context, object.optString("package_name"))) {
                itemData.setDownload(true);
                if (isMainPager) {
                    continue;
                }
            } else {
                itemData.setDownload(false);
            }
            itemData.setId(object.optInt("id"));
            itemData.setPackageName(object.optString("package_name"));
            itemData.setReal_package_name(object.optString("real_package_name"));
            itemData.setName(object.optString("name"));
            itemData.setPromotionImage(object.optString("promotion_image"));
            itemData.setDescription(object.optString("description"));
            // optDouble gives NaN for a missing field, so absent float fields become NaN, while
            // missing int fields become 0 through optInt.
            itemData.setDownloads((float) object.optDouble("downloads"));
            itemData.setFeatured(object.optInt("featured"));
            itemData.setIsNew(object.optInt("is_new"));
            itemData.setPrice((float) object.optDouble("paid"));
            itemData.setProductId(object.optInt("product_id"));
            itemData.setImgGroupName(object.optString("img_group_name"));
            itemData.setDownloadUrl(object.optString("download_url"));
            itemData.setRatingScore((float) object.optDouble("rating_score"));
            itemData.setType(object.optInt("type"));
            itemData.setHotGifUrl(object.optString("preview_gif_image_url"));
            itemDataList.add(itemData);
            // Stops once 4 uninstalled items are collected, e.g. 6 entries with the second
            // installed yields entries 1, 3, 4 and 5.
            if (isMainPager && itemDataList.size() == 4)
                break;
        }
        return itemDataList;
    }

    /**
     * Only home data has categories; any other type returns null, not an empty list. num follows
     * the same rule as for items: 0 or a value above the array length reads every entry.
     */
    public ArrayList<CategoryData> getSortList(int num) {
        ArrayList<CategoryData> categoryDataList = null;
        if (dataType == DATA_TYPE_HOME) {
            categoryDataList = new ArrayList<>();
            JSONObject jsonObject;
            JSONArray data;
            try {
                jsonObject = new JSONObject(dataString);
                String data_list = jsonObject.optString("category");
                data = new JSONArray(data_list);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
            if (num == 0 || data.length() < num) {
                num = data.length();
            }
            for (int i = 0; i < num; i++) {
                JSONObject object = data.optJSONObject(i);
                CategoryData categoryData = new CategoryData();
                categoryData.setId(object.optInt("id"));
                categoryData.setName(object.optString("name"));
                categoryData.setImgUrl(object.optString("image_url"));
                categoryData.setType(object.optInt("type"));
                categoryData.setGid(object.optInt("gid"));
                categoryDataList.add(categoryData);
            }
        }
        return categoryDataList;
    }
}
