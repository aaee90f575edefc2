/*
 * Binds launcher store rows for the paging BaseAdapter, sized for a three-column grid. Each bind
 * sets a fixed download label and colour, sizes the image from the screen width, wires a tap to
 * click logging and a package download through ToolUtils, and loads the promotion image with
 * Glide. The Glide listener treats load and failure alike. It either shows the hot badge and
 * starts the hot GIF through requestGif, or clears the GIF overlay a recycled row may still carry.
 * The first image that loads logs its pixel size, once per adapter.
 */
package mobi.rennovik.ezweather.widget.mul_store.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrafen.amberstore.R;
import com.renrafen.amberutils.LwpPreference;
import com.renrafen.amberutils.ToolUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.HashMap;

import mobi.rennovik.ezweather.lwpanalytics.LwpStatistics;
import mobi.rennovik.ezweather.widget.mul_store.data.ItemData;

public class LauncherRecyclerViewAdapter extends BaseAdapter {


    public LauncherRecyclerViewAdapter(Context context, ArrayList<ItemData> itemDataList, int listType, RecyclerView recyclerView) {
        super(context, itemDataList, listType, recyclerView);
      
    }
    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent) {
        // Each row becomes an MViewHolder, a StoreItemViewHolder, so BaseAdapter sends its binds
        // to onBindItemHolder.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_launcher_store, parent, false);
        return new MViewHolder(view);
    }

    @Override
    public void onBindItemHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof MViewHolder) {
            MViewHolder mHolder = (MViewHolder) holder;
            // position indexes itemDataList as given and there is no null check here, so this
            // expects BaseAdapter to call it only for item rows.
            final ItemData itemData = itemDataList.get(position);
            // Label and colour are set on every bind, so a recycled row shows the same download
            // text as a new one.
            mHolder.mJumpText.setText(context.getResources().getString(R.string.download));
            mHolder.mJumpText.setTextColor(context.getResources().getColor(R.color.white));
            mHolder.mItemRootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Events are logged before the download starts, with the bind-time position
                    // and the stored launcher-store show count.
                    LwpStatistics.sendEvent(context, "tablauncher_item_click_a");
                    LwpStatistics.sendItemClickEvent(context, itemData.getReal_package_name(), position, LwpPreference.getLauncherStoreShowCount(context),
                            "launcher_item_click", "launcher_download");
                    ToolUtils.downloadAppByPackageName(context, itemData.getReal_package_name(), "launcher_store", itemData.getImgGroupName());

                }
            });
            mHolder.mBottomLayout.setBackgroundResource(R.color.store_layout_bg);
            // three columns, image keeps a 368:432 aspect ratio
            int screenWidth = ToolUtils.getScreenWidth(context);
            // Worked example: on a 1080-pixel-wide screen theWidth is 360, and theHeight is 360 ×
            // 432 / 368 = 422 after integer division; multiplying before dividing keeps that
            // precision. The image ends up 8 dp narrower than its column, while its height comes
            // from the full column width.
            int theWidth = screenWidth / 3;
            int theHeight = theWidth * 432 / 368;
            // The layout params are changed in place and set back, so the view lays out again with
            // the new size.
            ViewGroup.LayoutParams para = mHolder.mLockerImg.getLayoutParams();
            para.width = theWidth - ToolUtils.dip2px(context, 8);
            para.height = theHeight;
            mHolder.mLockerImg.setLayoutParams(para);


            // A throw while building or starting the request, OutOfMemoryError included, falls
            // back to the fail drawable.
            try {

                // The fail drawable is both placeholder and error image, so a row shows it while
                // loading and keeps it on failure.
                Glide.with(context)
                        .load(itemData.getPromotionImage())
                        .placeholder(R.drawable.mul_store_load_fail)
                        .error(R.drawable.mul_store_load_fail)
                        .listener(new RequestListener<String, GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, String url, Target<GlideDrawable> target, boolean isFirstResource) {
                                // Badge and GIF are handled as on success, so a hot item still
                                // animates when its still image fails. The non-hot branch resets a
                                // recycled row by cancelling its GIF load, hiding gifView and
                                // giving mLockerImg full opacity again.
                                mHolder.hotIcon.setVisibility(itemData.isHot()?View.VISIBLE:View.GONE);
                                if(itemData.isHot()){
                                    requestGif(itemData.getHotGifUrl(),R.drawable.mul_store_load_fail,mHolder.mLockerImg, mHolder.gifView);
                                }else{
                                    Glide.clear(mHolder.gifView);
                                    mHolder.gifView.setVisibility(View.GONE);
                                    mHolder.mLockerImg.setAlpha(1f);
                                }
                                // Returning false lets Glide show the error drawable.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GlideDrawable resource, String model,
                                                           Target<GlideDrawable> target, boolean isFromMemoryCache,
                                                           boolean isFirstResource) {
                                int width = resource.getIntrinsicWidth();
                                int height = resource.getIntrinsicHeight();
                                // Size logging runs once per adapter through the shared
                                // haveSendImageRatio flag, so a 368 by 432 image is sent as
                                // "368*432" and later rows skip it.
                                if (!haveSendImageRatio) {
                                    haveSendImageRatio = true;
                                    HashMap<String, String> params = new HashMap<>();
                                    params.put("ratio", width + "*" + height);
                                    LwpStatistics.saveAndShowTestLog(context, "test_launcher_store_image_aspect_ratio", params);
                                }
                                mHolder.hotIcon.setVisibility(itemData.isHot()?View.VISIBLE:View.GONE);
                                if(itemData.isHot()){
                                    // requestGif starts the GIF only if mLockerImg already has a
                                    // measured width and height.
                                    requestGif(itemData.getHotGifUrl(),R.drawable.mul_store_load_fail,mHolder.mLockerImg, mHolder.gifView);
                                }else{
                                    Glide.clear(mHolder.gifView);
                                    mHolder.gifView.setVisibility(View.GONE);
                                    mHolder.mLockerImg.setAlpha(1f);
                                }
                                // Returning false lets Glide put the drawable into mLockerImg
                                // itself.
                                return false;
                            }
                        })
                        .into(mHolder.mLockerImg);
            } catch (Exception e) {
                mHolder.mLockerImg.setImageResource(R.drawable.mul_store_load_fail);
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                mHolder.mLockerImg.setImageResource(R.drawable.mul_store_load_fail);
                e.printStackTrace();
            }
        }
    }



    /**
     * Launcher row holder: gifView shows the hot GIF and hotIcon the hot badge, and mBottomLayout
     * gets the store background on each bind.
     */
    private class MViewHolder extends StoreItemViewHolder {
        private LinearLayout mItemRootView;
        private ImageView mLockerImg;
        private TextView mJumpText;
        private RelativeLayout mBottomLayout;
        private ImageView gifView;
        private ImageView hotIcon;

        MViewHolder(View itemView) {
            super(itemView);
            mItemRootView = itemView.findViewById(R.id.item_root_layout);
            mLockerImg = itemView.findViewById(R.id.img_widget);
            mJumpText = itemView.findViewById(R.id.text_jump);
            mBottomLayout = itemView.findViewById(R.id.layout_item_bottom);

            gifView = itemView.findViewById(R.id.img_gif_widget);
            hotIcon = itemView.findViewById(R.id.hot_icon);
        }
    }

}
