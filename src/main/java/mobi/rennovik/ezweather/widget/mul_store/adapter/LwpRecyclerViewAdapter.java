/*
 * Drives an endless grid of downloadable wallpapers, with an optional header at adapter position 0
 * and a null sentinel at the end of the list drawn as a loading row. Binding that row calls
 * loadMoreData. This advances pageIndex and requests the next page. When the reply arrives, it
 * parses the items, drops those whose app is already installed, and moves the sentinel behind the
 * new items. An empty page sets isNoMoreData, after which further binds only log a slide event and
 * show the no-more text. Normal items load a promotion image with Glide, and hot items also
 * overlay a GIF that hides the static image once ready. The header offset must be applied
 * consistently in getItemCount, getItemViewType and onBindViewHolder.
 */
package mobi.rennovik.ezweather.widget.mul_store.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrafen.amberstore.R;
import com.renrafen.amberutils.LockerPreferences;
import com.renrafen.amberutils.LwpPreference;
import com.renrafen.amberutils.ToolUtils;
import com.renrafen.amberutils.loadview.MKLoader;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.HashMap;

import mobi.rennovik.ezweather.lwpanalytics.LwpStatistics;
import mobi.rennovik.ezweather.widget.mul_store.data.DataParse;
import mobi.rennovik.ezweather.widget.mul_store.data.DownloadListener;
import mobi.rennovik.ezweather.widget.mul_store.data.ItemData;
import mobi.rennovik.ezweather.widget.mul_store.data.StoreDataRequest;
import mobi.rennovik.ezweather.widget.mul_store.utils.Utils;

public class LwpRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * View types. The header type is returned only for position 0 while a header view is set; null
	 * entries map to the loading type.
	 */
	private static final int TYPE_NORMAL_ITEM = 0;
	private static final int TYPE_LOADING_ITEM = 1;
	private static final int TYPE_HEADER_ITEM = 2;
	/**
	 * When a header is set, every adapter position is the list index plus this count.
	 */
	private static final int HEADVIEW_COUNT = 1;
	private ArrayList<ItemData> itemDataList = new ArrayList<>();
	private Context context;
	private LoadingViewHolder mLoadingViewHolder;
	private boolean isNoMoreData = false;
	private Handler handler = new Handler();
	/**
	 * Number of pages requested past the initial list. The request offset is pageIndex *
	 * SINGLE_PAGE_NUMBER, so with a page size of 20 the second request asks for offset 40.
	 */
	private int pageIndex = 0;
	/**
	 * Set while a page request is in flight and cleared in both callbacks, so repeated binds of
	 * the loading row do not start overlapping requests.
	 */
	private boolean isLoading;
	/**
	 * Ensures the image aspect ratio is logged only for the first successful image load of this
	 * adapter instance.
	 */
	private boolean haveSendImageRatio;
	/**
	 * Reused map for the slide event, cleared on every reuse.
	 */
	private HashMap<String ,String> valueMap;

	private View mHeaderView;


	private LockerPreferences lockerPreferences;


	/**
	 * Keeps the caller's list as given and adds no sentinel. The loading row appears only after
	 * setList appends one.
	 */
	public LwpRecyclerViewAdapter(Context context, ArrayList<ItemData> itemDataList, int type, RecyclerView recyclerView) {
		if (itemDataList != null) {
			this.itemDataList = itemDataList;
		}
		this.context = context;
		lockerPreferences = new LockerPreferences(context);
		setSpanCount(recyclerView);
	}

	/**
	 * Appends the new items and then a null sentinel so that a loading row follows them. No notify
	 * call is made here.
	 */
	public void setList(ArrayList<ItemData> itemDataList) {
		if (itemDataList != null) {
			this.itemDataList.addAll(itemDataList);
			this.itemDataList.add(null);
		}
	}

	/**
	 * No notify call is made, so the header is counted only from the next time the RecyclerView
	 * queries the adapter.
	 */
	public void setHeadView(View view) {
		mHeaderView = view;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder = null;
		View view;
		switch (viewType) {
			case TYPE_NORMAL_ITEM:
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lwp_store, parent, false);   // 生成item布局
				holder = new MViewHolder(view);
				break;
			case TYPE_LOADING_ITEM:
				View loadMoreview = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading_more, parent, false);
				mLoadingViewHolder = new LoadingViewHolder(loadMoreview);
				holder = mLoadingViewHolder;
				break;

			case TYPE_HEADER_ITEM:
				// The header holder wraps the single view passed to setHeadView.
				holder = new RecyclerView.ViewHolder(mHeaderView) {};
				break;
		}
		return holder;
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

		if (holder instanceof MViewHolder) {
			final MViewHolder mHolder = (MViewHolder) holder;
			final ItemData itemData;
			// Converts the adapter position to a list index by removing the header offset.
			if(mHeaderView != null){
				itemData = itemDataList.get(position - HEADVIEW_COUNT);
			}else{
				itemData = itemDataList.get(position);
			}
			mHolder.mJumpText.setText(context.getResources().getString(R.string.download));
			mHolder.mJumpText.setTextColor(context.getResources().getColor(R.color.white));

			mHolder.mItemRootView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LwpStatistics.sendEvent(context, "tablwp_item_click_a");
					// Reports the list index: position minus one when a header is present.
					LwpStatistics.sendItemClickEvent(context, itemData.getReal_package_name(), mHeaderView != null ? position - HEADVIEW_COUNT : position,
							LwpPreference.getLwpStoreShowCount(context), "lwp_item_click", "lwp_download");
					ToolUtils.downloadAppByPackageName(context, itemData.getReal_package_name(), "lwp_store", itemData.getImgGroupName());

				}
			});
			mHolder.mBottomLayout.setBackgroundResource(R.color.store_layout_bg);

			try {
				// Requests the image at 160 x 284 dp. Both listener methods return false, so Glide
				// still sets the result or the error drawable itself.
				Glide.with(context).load(itemData.getPromotionImage()).override(Utils.dip2px(context, 160), Utils.dip2px(context, 284))
						.centerCrop()
						.placeholder(R.drawable.mul_store_load_fail)
						.error(R.drawable.mul_store_load_fail)
						.listener(new RequestListener<String, GlideDrawable>() {
							@Override
							public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
								// A hot item still gets its GIF overlay even when the static image
								// fails to load.
								if(itemData.isHot()){

									mHolder.hotIcon.setVisibility(View.VISIBLE);
									requestGif(itemData.getHotGifUrl(), 284,
											R.drawable.mul_store_load_fail, mHolder.mLockerImg, mHolder.gifImage);
								}else{
									// Holders are recycled. A previous hot item may have left the
									// image at alpha 0 and the GIF view visible, or its GIF still
									// loading, so all three are reset here.
									Glide.clear(mHolder.gifImage);
									mHolder.mLockerImg.setAlpha(1f);
									mHolder.gifImage.setVisibility(View.GONE);
									mHolder.hotIcon.setVisibility(View.GONE);
								}

								return false;
							}

							@Override
							public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
								int width = resource.getIntrinsicWidth();
								int height = resource.getIntrinsicHeight();
								if (!haveSendImageRatio) {
									haveSendImageRatio = true;
									HashMap<String, String> map = new HashMap<>();
									map.put("ratio", width + "*" + height);
									LwpStatistics.saveAndShowTestLog(context, "test_lwp_store_item_aspect_ratio", map);
								}

								// The same hot or plain handling as on failure, so the overlay
								// state never depends on whether the static image loaded.
								if(itemData.isHot()){
									mHolder.hotIcon.setVisibility(View.VISIBLE);

									requestGif(itemData.getHotGifUrl(), 284,
											R.drawable.mul_store_load_fail, mHolder.mLockerImg, mHolder.gifImage);
								}else{
									Glide.clear(mHolder.gifImage);
									mHolder.mLockerImg.setAlpha(1f);
									mHolder.gifImage.setVisibility(View.GONE);
									mHolder.hotIcon.setVisibility(View.GONE);
								}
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
		} else if (holder instanceof LoadingViewHolder) {
			// Each bind of the loading row starts a page request, unless one is in flight.
			loadMoreData();
		}
	}

	private void loadMoreData() {
		// The return comes before the increment, so a bind during an active request leaves
		// pageIndex unchanged.
		if (isLoading) {
			return;
		}
		pageIndex++;
		// The URL is built before the no-more check, so pageIndex advances on every call that is
		// not blocked by isLoading.
		String url = StoreDataRequest.getLWPUrl(pageIndex * StoreDataRequest.SINGLE_PAGE_NUMBER, context);
		if (!isNoMoreData) {
			isLoading = true;
			mLoadingViewHolder.progressBar.setVisibility(View.VISIBLE);
			mLoadingViewHolder.tvLoading.setText(context.getResources().getString(R.string.loading));

			// Both callbacks post their work through handler, so list and view changes run on the
			// thread whose looper the handler was created with.
			StoreDataRequest.downloadData(url, new DownloadListener() {
				@Override
				public void onComplete(final String result) {
					Runnable mRunnable = new Runnable() {
						@Override
						public void run() {
							isLoading = false;
							DataParse dataParse = new DataParse(result, DataParse.DATA_TYPE_PLUGIN);
							ArrayList<ItemData> newList = dataParse.getWidgetItemList(context, 0, false);
							if (newList != null) {
								// An empty page switches the loading row to the no-more text. The
								// sentinel swap below still runs, so that row stays at the end.
								if (newList.size() == 0) {
									isNoMoreData = true;
									mLoadingViewHolder.progressBar.setVisibility(View.GONE);
									mLoadingViewHolder.tvLoading.setText(context.getResources().getString(R.string.no_more));
								}

								// Removes items whose package is already installed. The i-- makes
								// the element that shifted into slot i get checked. For [a, b, c]
								// with a installed, a is removed, i becomes -1, then 0 checks b.
								for (int i = 0; i < newList.size(); i++){
									if(Utils.isAppExist(context, newList.get(i).getReal_package_name())){
										newList.remove(i);
										i--;
									}
								}

								// Drops the trailing sentinel, appends the new items and adds a
								// fresh sentinel, so the null stays last. notifyDataSetChanged
								// then rebinds every row.
								itemDataList.remove(itemDataList.size() - 1);
								notifyItemRemoved(itemDataList.size() - 1);
								itemDataList.addAll(newList);
								itemDataList.add(null);
								notifyDataSetChanged();
							}

						}
					};
					handler.postDelayed(mRunnable, 0);
				}

				@Override
				public void onError() {
					Runnable mRunnable = new Runnable() {
						@Override
						public void run() {
							// Decrementing cancels the increment in loadMoreData, so a retry, by a
							// tap on the text or by the next bind of the row, requests the same
							// offset again.
							pageIndex--;
							isLoading = false;
							mLoadingViewHolder.progressBar.setVisibility(View.GONE);
							mLoadingViewHolder.tvLoading.setText(context.getResources().getString(R.string.load_error_try_again));
							mLoadingViewHolder.tvLoading.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									loadMoreData();
								}
							});
						}
					};
					handler.postDelayed(mRunnable, 0);
				}
			});
		} else {
			// Once no data remains, each bind of the loading row logs a 100% slide event and shows
			// the no-more text.
			if(valueMap == null){
				valueMap = new HashMap<>(1);
			}else {
				valueMap.clear();
			}
			valueMap.put("progress", "100%");
			LwpStatistics.sendEvent(context, "pro_tablwp_slide", valueMap);
			mLoadingViewHolder.progressBar.setVisibility(View.GONE);
			mLoadingViewHolder.tvLoading.setText(context.getResources().getString(R.string.no_more));
		}
	}

	@Override
	public int getItemCount() {
		// Adds one for the header. For example, nine items plus the sentinel with a header present
		// gives 11 rows.
		return itemDataList != null ? (mHeaderView != null ? itemDataList.size() + HEADVIEW_COUNT : itemDataList.size()) : (mHeaderView != null ? HEADVIEW_COUNT : 0);
	}

	private void setSpanCount(RecyclerView recyclerView) {
		final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
		if (layoutManager instanceof GridLayoutManager) {
			final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
			gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
				@Override
				public int getSpanSize(int position) {
					int type = getItemViewType(position);
					// Normal items take one column. The header and the loading row take the full
					// span count.
					return type == TYPE_NORMAL_ITEM ? 1 : gridLayoutManager.getSpanCount();
				}
			});
		}
	}

	@Override
	public int getItemViewType(int position) {
		if (mHeaderView != null && position < HEADVIEW_COUNT) {
			return TYPE_HEADER_ITEM;
		} else {
			// With a header, adapter position 5 maps to list index 4. Positions past the end are
			// treated as the loading row.
			position = position - (mHeaderView != null ? HEADVIEW_COUNT : 0);
			ItemData d;
			if (position < itemDataList.size()) {
				d = itemDataList.get(position);
			} else {
				d = null;
			}

			return (d != null) ? TYPE_NORMAL_ITEM : TYPE_LOADING_ITEM;
		}
	}

	private class MViewHolder extends RecyclerView.ViewHolder {
		private LinearLayout mItemRootView;
		private ImageView mLockerImg;
		private ImageView gifImage;
		private ImageView hotIcon;
		private TextView mJumpText;
		private RelativeLayout mBottomLayout;

		public MViewHolder(View itemView) {
			super(itemView);
			mItemRootView = itemView.findViewById(R.id.item_root_layout);
			mLockerImg = itemView.findViewById(R.id.img_widget);
			mJumpText = itemView.findViewById(R.id.text_jump);
			mBottomLayout = itemView.findViewById(R.id.layout_item_bottom);
			gifImage = itemView.findViewById(R.id.img_gif_widget);
			hotIcon = itemView.findViewById(R.id.hot_icon);
		}
	}

	private class LoadingViewHolder extends RecyclerView.ViewHolder {
		public MKLoader progressBar;
		TextView tvLoading;
		LinearLayout llyLoading;

		public LoadingViewHolder(View view) {
			super(view);
			progressBar = view.findViewById(R.id.progress_loading);
			tvLoading = view.findViewById(R.id.text_loading);
			llyLoading = view.findViewById(R.id.lly_loading);
		}
	}

	/**
	 * Shows the GIF view and loads the GIF into it, 160 dp wide and height dp tall, caching the
	 * source data on disk. The static image stays visible unless the GIF loads.
	 */
	private void requestGif(String gifUrl, int height, int drawable, final ImageView srcImg, ImageView gifImage){
		gifImage.setVisibility(View.VISIBLE);
		Glide.with(context)
				.load(gifUrl)
				.asGif()
				.diskCacheStrategy(DiskCacheStrategy.SOURCE)       //缓存
				.override(Utils.dip2px(context, 160), Utils.dip2px(context, height))
				.centerCrop()
				.listener(new RequestListener<String, GifDrawable>() {
					@Override
					public boolean onException(Exception e, String model, Target<GifDrawable> target, boolean isFirstResource) {

						return false;
					}

					@Override
					public boolean onResourceReady(GifDrawable resource, String model, Target<GifDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
						// Fades the static image out completely once the GIF is ready, so only the
						// animation shows in the shared space.
						srcImg.setAlpha(0f);
						return false;
					}
				})
				.into(gifImage);
	}

}
