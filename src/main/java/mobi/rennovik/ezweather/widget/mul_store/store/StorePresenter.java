/*
 * Decides, from the device model and the SIM name that PhoneUtil reports, whether the view should
 * show its check-ad icon. getGpVersionName runs the check in getCheckData and calls
 * showCheckAdIcon on the view only when the check passes. When the check fails, the view is not
 * called.
 */
package mobi.rennovik.ezweather.widget.mul_store.store;

import android.content.Context;
import android.text.TextUtils;

import com.renrafen.amberutils.PhoneUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class StorePresenter implements StoreContract.Presenter {

    private StoreContract.BaseView mView;
    private Context mContext;

    public StorePresenter(Context context, StoreContract.BaseView view) {
        this.mView = view;
        this.mContext = context;
    }

    @Override
    public void getGpVersionName() {
        // When the check fails, nothing is sent to the view, so the view stays as it was.
        boolean needCheck = getCheckData();
        if (needCheck) {
            mView.showCheckAdIcon();
        }
    }

    /**
     * Whether the device model and SIM carrier match one of the preset lists.
     */
    private boolean getCheckData() {
        boolean result = false;
        // These models are accepted only when the SIM name equals the first carrier string tested
        // below. List.contains matches exactly and is case-sensitive.
        String[] mConfigData ={
                "MHA-AL00",
                "MHA-L09",
                "MHA-L29",
                "MHA-TL00",
                "Moto G Play",
                "XT1609",
                "503HW",
                "ALE-L02",
                "ALE-L21",
                "ALE-L23",
                "Autana LTE",
                "HUAWEI ALE-CL00",
                "UAWEI ALE-L04",
                "G8141",
                "G8142",
                "G8188",
                "SO-04J",
                "G6",
                "LGUS997",
                "Pixel",
                "SM-J700K",
                "SM-J700H",
                "SM-J700F",
                "Nexus 5X",
                "SM-G900R7"
        };

        // These models are accepted only when the SIM name is empty. TextUtils.isEmpty treats null
        // and "" alike.
        String[] mConfigDataEnd ={
                "ASUS_Z00UD",
                "ASUS_X008D",
                "Nexus 5",
                "Nexus 6",
                "LGUS997",
                "G8142",
                "MHA-L29",
                "SM-G935F",
                "Pixel",
                "Moto G Play",
                "SM-G3608",
                "SM-J3110",
                "OPPO A37m",
                "XT1032",
                "HUAWEI VNS-AL00"
        };
        // An empty or null model skips every branch, so the result stays false.
        String mMobileBrand = PhoneUtil.getSystemModel();
        if (!TextUtils.isEmpty(mMobileBrand)) {
            // The branches are tried in order, and each one reads the SIM name again. For example,
            // a model found only in the second list fails the first two branches when the SIM name
            // is empty, then passes the third.
            if ("T-Mobile".equals(PhoneUtil.getSIMName(mContext)) && Arrays.asList(mConfigData).contains(mMobileBrand)) {
                result = true;
            } else if ("ATT".equals(PhoneUtil.getSIMName(mContext)) && "SM-G900R7".equals(mMobileBrand)) {
                result = true;
            } else if (TextUtils.isEmpty(PhoneUtil.getSIMName(mContext)) && Arrays.asList(mConfigDataEnd).contains(mMobileBrand)) {
                result = true;
            }
        }
        return result;
    }


    private void sendEvent() {
        String mMobileBrand = PhoneUtil.getSystemModel();
        if (TextUtils.isEmpty(mMobileBrand)) {
            mMobileBrand = "null";
        }
        String mMobileName = PhoneUtil.getSIMName(mContext);
        if (TextUtils.isEmpty(mMobileName)) {
            mMobileName = "null";
        }
        Map<String, String> map = new HashMap<>();
        map.put("sim_avaliable", "" + PhoneUtil.hasSimCard(mContext));
        map.put("sim_name", "" + mMobileName);
        map.put("device_model", "" + mMobileBrand);
    }

}
