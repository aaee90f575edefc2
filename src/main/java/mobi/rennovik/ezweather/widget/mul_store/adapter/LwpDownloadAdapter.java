/*
 * Shows a grid of wallpaper items, each with a name, a preview image and an apply or in-use label,
 * and draws a null entry as a full-width loading row. The constructor and setList adopt the
 * caller's list and may append that null as a footer. getItemViewType maps null entries to the
 * loading type. The span lookup installed by setSpanCount uses that type to stretch the loading
 * row across all columns. A tap passes the item's package name to the OnItemClickListener, except
 * for an in-use item that is not the locker's applied wallpaper, which gets a toast instead.
 */
package mobi.rennovik.ezweather.widget.mul_store.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renrafen.amberstore.R;
import com.renrafen.amberutils.LockSdConfig;
import com.renrafen.amberutils.ToolUtils;

import java.util.ArrayList;

import mobi.rennovik.ezweather.widget.mul_store.data.ItemData;
import mobi.rennovik.ezweather.widget.mul_store.data.StoreDataRequest;
import mobi.rennovik.ezweather.widget.mul_store.utils.Utils;

public class LwpDownloadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * View types returned by getItemViewType; the loading type is chosen for any null entry or any
	 * position past the end of the list.
	 */
	private static final int TYPE_NORMAL_ITEM = 0;
	private static final int TYPE_LOADING_ITEM = 1;
	/**
	 * List types passed to the constructor; LIST_TYPE_MY_LOCKER is the only value that suppresses
	 * the null footer.
	 */
	public static final int LIST_TYPE_LOCKER = 1;
	public static final int LIST_TYPE_MY_LOCKER = 2;
	private int listType;
	private boolean mIsLoading = false;
	private ArrayList<ItemData> itemDataList = new ArrayList<>();
	private Context context;
	private OnItemClickListener onItemClickListener;
	private boolean isNoMoreData = false;
	private Handler handler = new Handler();
	/**
	 * Set each time onCreateViewHolder builds a loading row, so it refers to the most recently
	 * created one.
	 */
	private LoadingViewHolder mLoadingViewHolder;

	public LwpDownloadAdapter(Context context, ArrayList<ItemData> itemDataList, int type, RecyclerView recyclerView) {
		if(itemDataList != null) {
			this.itemDataList = itemDataList;
		}
		// The null footer is added only when there is at least a full page of items and the type
		// is not LIST_TYPE_MY_LOCKER. No copy is made, so the caller's list receives the null.
		if(this.itemDataList.size() >= StoreDataRequest.SINGLE_PAGE_NUMBER && type != LIST_TYPE_MY_LOCKER){
			this.itemDataList.add(null);
		}
		this.context = context;
		listType = type;
		// The span lookup is installed only if the RecyclerView already has a GridLayoutManager
		// when the adapter is built.
		setSpanCount(recyclerView);
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	/**
	 * Replaces the list without a notify call. With a null argument the current list is kept and
	 * the footer check runs on it again.
	 */
	public void setList(ArrayList<ItemData> itemDataList) {
		if(itemDataList != null) {
			this.itemDataList = itemDataList;
		}
		if(this.itemDataList.size() >= StoreDataRequest.SINGLE_PAGE_NUMBER && listType != LIST_TYPE_MY_LOCKER){
			this.itemDataList.add(null);
		}
	}

	@Override                          
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder;
		if (viewType == TYPE_NORMAL_ITEM) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_download_lwp, parent, false);
			holder = new MViewHolder(view);
		} else {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading_more, parent, false);
			mLoadingViewHolder = new LoadingViewHolder(view);
			holder = mLoadingViewHolder;
		}
		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

		if (holder instanceof MViewHolder) {
			final MViewHolder mHolder = (MViewHolder) holder;
			final ItemData itemData = itemDataList.get(position);

			mHolder.mNameText.setText(itemData.getName());
			// An in-use item shows the subscript badge, the in-use icon and a translucent black
			// label, and gets a listener that can refuse the tap. Any other item shows the apply
			// icon and a blue label.
			if (Utils.isWallpaperUsed(context, itemData.getReal_package_name())) {
				mHolder.mSubscriptImg.setVisibility(View.VISIBLE);
				mHolder.mIconGp.setImageResource(R.drawable.ic_store_useing);
				mHolder.mJumpText.setTextColor(0x7D000000);
				mHolder.mJumpText.setText(context.getResources().getString(R.string.using));
				mHolder.mItemRootView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The tap is forwarded only when the locker config's applied wallpaper
						// package equals this item's package and a listener is set.
						if(LockSdConfig.getInstance(context).getLockApplyLwpPkg().equals(itemData.getReal_package_name()) && onItemClickListener != null){
							onItemClickListener.onItemClick(itemData.getReal_package_name());
						}else{
							Toast.makeText(context, context.getResources().getString(R.string.using_wallpaper), Toast.LENGTH_LONG).show();

						}

					}
				});
			} else {
				mHolder.mSubscriptImg.setVisibility(View.GONE);
				mHolder.mIconGp.setImageResource(R.drawable.ic_store_apply);
				mHolder.mJumpText.setText(context.getResources().getString(R.string.apply));
				mHolder.mJumpText.setTextColor(0xFF5AB4DD);
				mHolder.mItemRootView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (onItemClickListener != null) {
							onItemClickListener.onItemClick(itemData.getReal_package_name());
						}
					}
				});
			}

			int screenWidth = ToolUtils.getScreenWidth(context);
			// Two columns, less a 6 dp margin. With a 1080 px screen at density 3, dip2px gives
			// 18, so the width is 540 - 18 = 522.
			int itemWidth = screenWidth / 2 - ToolUtils.dip2px(context, 6);
			// Keeps a 504:896 (9:16) aspect. For the 522 width, 522 * 896 / 504 = 928. The
			// multiplication runs first so integer division loses no precision.
			int itemHeight = itemWidth * 896 / 504;


			ViewGroup.LayoutParams layoutParams = mHolder.mLockerImg.getLayoutParams();
			layoutParams.width = itemWidth;
			layoutParams.height = itemHeight;
			mHolder.mLockerImg.setLayoutParams(layoutParams);

			// Looks up a drawable named bg_preview inside the item's own package and uses the
			// loading placeholder when none is returned.
			Drawable bg_preview = ToolUtils.loadApkResources(context, itemData.getReal_package_name(), "bg_preview");
			if(bg_preview != null){
				mHolder.mLockerImg.setImageDrawable(bg_preview);
			}else{
				mHolder.mLockerImg.setImageResource(R.drawable.mul_store_locker_loading);
			}

		}
	}

	@Override
	public int getItemCount() {
		// The count includes the null footer, which is bound as the loading row.
		return (itemDataList != null) ? itemDataList.size() : 0;
	}

	private void setSpanCount(RecyclerView recyclerView) {
		final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
		if (layoutManager instanceof GridLayoutManager) {
			final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
			gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
				@Override
				public int getSpanSize(int position) {
					int type = getItemViewType(position);
					// Normal items take one column; the loading row takes the full span count, so
					// it sits on its own line.
					return type == TYPE_NORMAL_ITEM ? 1 : gridLayoutManager.getSpanCount();
				}
			});
		}
	}

	@Override
	public int getItemViewType(int position) {
		ItemData d;
		if(position < itemDataList.size()){
			d = itemDataList.get(position);
		}else{
			d = null;
		}
		return (d == null) ? TYPE_LOADING_ITEM : TYPE_NORMAL_ITEM;
	}

	public void setId(int id) {
	}

	private class LoadingViewHolder extends RecyclerView.ViewHolder {
		public ProgressBar progressBar;
		TextView tvLoading;
		LinearLayout llyLoading;

		public LoadingViewHolder(View view) {
			super(view);
			progressBar = view.findViewById(R.id.progress_loading);
			tvLoading = view.findViewById(R.id.text_loading);
			llyLoading = view.findViewById(R.id.lly_loading);
		}
	}

	private class MViewHolder extends RecyclerView.ViewHolder {
		private CardView mItemRootView;
		private ImageView mSubscriptImg;
		private ImageView mLockerImg;
		private TextView mJumpText;
		private ImageView mIconGp;
		private TextView mNameText;

		public MViewHolder(View itemView) {
			super(itemView);
			mItemRootView = itemView.findViewById(R.id.item_root_view);
			mSubscriptImg = itemView.findViewById(R.id.img_subscript);
			mLockerImg = itemView.findViewById(R.id.img_widget);
			mJumpText = itemView.findViewById(R.id.text_jump);
			mNameText = itemView.findViewById(R.id.text_name);
			mIconGp = itemView.findViewById(R.id.img_icon_gp);
		}
	}

	public interface OnItemClickListener {
		public void onItemClick(String packageName);
	}
}
