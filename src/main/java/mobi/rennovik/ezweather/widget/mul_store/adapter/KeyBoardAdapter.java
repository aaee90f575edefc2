/*
 * Binds keyboard store rows for the paging BaseAdapter. Each row shows an item's name and
 * promotion image, and a tap logs click events and opens the download for the item's package
 * through ToolUtils. The image is loaded with Glide through a listener. Whether the image arrives
 * or fails, the listener sets the hot badge and either starts the hot GIF through requestGif or
 * resets the GIF overlay a recycled row may carry. The first image that loads also logs its pixel
 * size, once per adapter, through the shared haveSendImageRatio flag.
 */
package mobi.rennovik.ezweather.widget.mul_store.adapter;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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

public class KeyBoardAdapter extends BaseAdapter {


    public KeyBoardAdapter(Context context, ArrayList<ItemData> itemDataList, int listType, RecyclerView recyclerView) {
        super(context, itemDataList, listType, recyclerView);

    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent) {
        // Each new row becomes a KeyBoardHolder, which BaseAdapter treats as an item row because
        // it extends StoreItemViewHolder.
        View view = LayoutInflater.from(context).inflate(R.layout.item_keyboard_store, parent, false);
        return new KeyBoardHolder(view);
    }

    @Override
    public void onBindItemHolder(RecyclerView.ViewHolder holder, final int position) {
        // position indexes itemDataList as given; a null entry is a footer marker, so it is
        // skipped rather than bound.
        final ItemData itemData = itemDataList.get(position);
        if (itemData == null) {
            return;
        }

        if (holder instanceof KeyBoardHolder) {
            final KeyBoardHolder mHolder = (KeyBoardHolder) holder;

            mHolder.mJumpText.setText(itemData.getName());
            // The listener captures this bind's item and position, and the click event reports
            // that position together with the stored keyboard-store show count.
            mHolder.mItemRootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LwpStatistics.sendEvent(context, "pro_tabkeyboard_item_click");
                    LwpStatistics.sendItemClickEvent(context, itemData.getReal_package_name(), position, LwpPreference.getKeboardStoreShowCount(context),
                            LwpStatistics.EVENT_NAME_KEYBOARD_ITEM_CLICK, LwpStatistics.EVENT_NAME_KEYBOARD_DOWNLOAD);
                    ToolUtils.downloadAppByPackageName(context, itemData.getReal_package_name(), "keyboard_store", itemData.getImgGroupName());
                }
            });
            // If building or starting the Glide request throws, out-of-memory errors included, the
            // row falls back to the load-fail image and the bind goes on.
            try {

                // The keyboard default drawable serves as both placeholder and error image, so it
                // shows while loading and stays on failure.
                Glide.with(context)
                        .load(itemData.getPromotionImage())
                        .placeholder(R.drawable.keyboard_store_item_default)
                        .error(R.drawable.keyboard_store_item_default)
                        .listener(new RequestListener<String, GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, String url, Target<GlideDrawable> target, boolean isFirstResource) {
                                // Both outcomes of the image load set the badge and GIF the same
                                // way, so a hot item still gets its GIF when the still image
                                // fails. The non-hot branch undoes what requestGif may have left
                                // on a recycled holder: a GIF still loading, a visible gifView and
                                // an image at alpha 0.
                                mHolder.hotIcon.setVisibility(itemData.isHot()?View.VISIBLE:View.GONE);
                                if(itemData.isHot()){
                                    requestGif(itemData.getHotGifUrl(),R.drawable.keyboard_store_item_default,mHolder.mItemImg, mHolder.gifView);
                                }else{
                                    Glide.clear(mHolder.gifView);
                                    mHolder.gifView.setVisibility(View.GONE);
                                    mHolder.mItemImg.setAlpha(1f);
                                }
                                // Returning false lets Glide go on to show the error drawable.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GlideDrawable resource, String model,
                                                           Target<GlideDrawable> target, boolean isFromMemoryCache,
                                                           boolean isFirstResource) {

                                int width = resource.getIntrinsicWidth();
                                int height = resource.getIntrinsicHeight();
                                // Logs the first ready image's intrinsic size as "width*height",
                                // so a 360 by 420 drawable gives "360*420". The flag lives on the
                                // adapter, so later rows skip this.
                                if (!haveSendImageRatio) {
                                    haveSendImageRatio = true;
                                    HashMap<String, String> params = new HashMap<>();
                                    params.put("ratio", width + "*" + height);
                                    LwpStatistics.saveAndShowTestLog(context, "test_launcher_store_image_aspect_ratio", params);
                                }

                                mHolder.hotIcon.setVisibility(itemData.isHot()?View.VISIBLE:View.GONE);
                                if(itemData.isHot()){
                                    requestGif(itemData.getHotGifUrl(),R.drawable.keyboard_store_item_default,mHolder.mItemImg, mHolder.gifView);
                                }else{
                                    Glide.clear(mHolder.gifView);
                                    mHolder.gifView.setVisibility(View.GONE);
                                    mHolder.mItemImg.setAlpha(1f);

                                }
                                // Returning false lets Glide put the drawable into mItemImg
                                // itself.
                                return false;
                            }
                        })
                        .into(mHolder.mItemImg);
            } catch (Exception e) {
                mHolder.mItemImg.setImageResource(R.drawable.mul_store_load_fail);
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                mHolder.mItemImg.setImageResource(R.drawable.mul_store_load_fail);
                e.printStackTrace();
            }
        }

    }

    /**
     * Keyboard row holder: gifView shows the hot GIF and hotIcon the hot badge. Extending
     * StoreItemViewHolder is what routes its binds to onBindItemHolder.
     */
    private class KeyBoardHolder extends StoreItemViewHolder {
        private ConstraintLayout mItemRootView;
        private ImageView mItemImg;
        private TextView mJumpText;
        private ImageView gifView;
        private ImageView hotIcon;

        KeyBoardHolder(View itemView) {
            super(itemView);
            mItemRootView = itemView.findViewById(R.id.keyboard_item_root_view);
            mItemImg = itemView.findViewById(R.id.img_store_keyboard_item_pic);
            mJumpText = itemView.findViewById(R.id.text_store_keyboard_item_title);

            gifView = itemView.findViewById(R.id.img_gif_widget);
            hotIcon = itemView.findViewById(R.id.hot_icon);
        }

    }


}
