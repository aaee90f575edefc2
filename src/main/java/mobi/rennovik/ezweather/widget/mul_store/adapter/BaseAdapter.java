/*
 * Drives a paged store list in a RecyclerView: subclasses supply and bind the item rows, and this
 * class adds an optional header row, a loading footer and the fetching of further pages. The
 * footer is the null entry at the end of itemDataList. Binding it calls loadMoreData, which bumps
 * pageIndex and downloads the next page through StoreDataRequest. Back on the handler's thread,
 * the page is parsed, apps already installed are dropped and the footer moves to the new end.
 * isLoading, isNoMoreData and pageIndex are the shared paging state, and mLoadingViewHolder is the
 * footer every callback updates; requestGif lets subclasses lay an animated image over a still
 * one.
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
import android.widget.TextView;

import com.renrafen.amberstore.R;
import com.renrafen.amberutils.loadview.MKLoader;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;

import mobi.rennovik.ezweather.widget.mul_store.data.DataParse;
import mobi.rennovik.ezweather.widget.mul_store.data.DownloadListener;
import mobi.rennovik.ezweather.widget.mul_store.data.ItemData;
import mobi.rennovik.ezweather.widget.mul_store.data.StoreDataRequest;
import mobi.rennovik.ezweather.widget.mul_store.utils.Utils;

public abstract class BaseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * View types returned by getItemViewType; in a grid, normal rows take one span and the other
     * two types take a whole row.
     */
    private static final int TYPE_NORMAL_ITEM = 0;
    private static final int TYPE_LOADING_ITEM = 1;

    private static final int TYPE_HEADER_ITEM=2;
    /**
     * Rows the header adds in front of the data; position arithmetic subtracts it only when
     * mHeaderView is non-null.
     */
    private static final int HEADVIEW_COUNT=1;



    /**
     * Backing list shared with subclasses, where a null element marks the footer position. When
     * the constructor gets a list, that same list object is kept, so later appends go into the
     * caller's list.
     */
    protected ArrayList<ItemData> itemDataList = new ArrayList<>();

    /**
     * List type handed to StoreDataRequest.getUrlByType when each page's URL is built.
     */
    public int currentType;


    /**
     * Set when a page comes back empty and never cleared here; after that loadMoreData shows the
     * no-more text instead of sending a request.
     */
    private boolean isNoMoreData = false;
    /**
     * Bound to the looper of the thread that builds the adapter; download callbacks post through
     * it so list and view changes run on that thread.
     */
    private Handler handler = new Handler();


    /**
     * Index of the last page requested; it is incremented before each request, so the first
     * request starts one page in, not at offset zero.
     */
    private int pageIndex = 0;
    private boolean isLoading;
    /**
     * Footer holder most recently created; loadMoreData and its callbacks write to it, which needs
     * onCreateViewHolder to have made one before a footer is bound.
     */
    private LoadingViewHolder mLoadingViewHolder;
    protected Context context;

    private View mHeaderView;

    /**
     * Per-adapter flag that subclasses set after logging the first loaded image's size, so that
     * log goes out once per adapter.
     */
    protected boolean haveSendImageRatio;

    /**
     * A null list keeps the empty list made at the field, so itemDataList is never null
     * afterwards. The span lookup is installed here, so the RecyclerView needs its layout manager
     * set before this runs for header and footer rows to span the full width.
     */
    public BaseAdapter(Context context, ArrayList<ItemData> itemDataList, int listType, RecyclerView recyclerView) {
        if (itemDataList != null) {
            this.itemDataList = itemDataList;
        }
        this.context = context;
        this.currentType = listType;

        setSpanCount(recyclerView);

    }

    /**
     * Appends rather than replaces and adds one footer entry per call; no change notification is
     * sent here. A null argument does nothing, so no footer is added.
     */
    public void setList(ArrayList<ItemData> lists) {
        if (lists != null) {
            itemDataList.addAll(lists);
            // a trailing null entry stands for the loading footer
            itemDataList.add(null);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case TYPE_NORMAL_ITEM:
                holder = createItemHolder(parent);
                break;
            case TYPE_LOADING_ITEM:
                View loadMoreview = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading_more, parent, false);
                // Only the newest footer holder is kept as the target of paging updates.
                mLoadingViewHolder = new LoadingViewHolder(loadMoreview);
                holder =  mLoadingViewHolder;
                break;
            case TYPE_HEADER_ITEM:
                // The header row wraps mHeaderView directly; the empty anonymous subclass is
                // needed because RecyclerView.ViewHolder is abstract.
                holder=new RecyclerView.ViewHolder(mHeaderView) {
                };
                break;
        }

        return holder;
    }

    public abstract RecyclerView.ViewHolder createItemHolder(ViewGroup parent);

    /**
     * Binding the footer is what triggers paging. Each time the footer is bound while no page is in
     * flight, another page is requested.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The adapter position is passed on unchanged; a header holder matches neither branch and
        // is left as it is.
        if(holder instanceof StoreItemViewHolder){
            onBindItemHolder(holder, position);
        }else if(holder instanceof LoadingViewHolder){
            loadMoreData();
        }
    }

    public abstract void onBindItemHolder(RecyclerView.ViewHolder holder, int position);


    private void loadMoreData() {
        // A page already in flight is not asked for again.
        if (isLoading) {
            return;
        }
        // The page number goes up before the URL is built: from pageIndex 0 the first call asks
        // for offset 1 × SINGLE_PAGE_NUMBER, the next for 2 × SINGLE_PAGE_NUMBER.
        pageIndex++;
        String url = StoreDataRequest.getUrlByType(currentType,
                pageIndex * StoreDataRequest.SINGLE_PAGE_NUMBER, context);
        if (!isNoMoreData) {
            // Set before the download starts, so further footer binds return early until a
            // callback clears it.
            isLoading = true;
            mLoadingViewHolder.progressBar.setVisibility(View.VISIBLE);
            mLoadingViewHolder.tvLoading.setText(context.getResources().getString(R.string.loading));
            StoreDataRequest.downloadData(url, new DownloadListener() {

                @Override
                public void onError() {
                    Runnable mRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // Undo the increment so the retry, by a tap or by the next footer
                            // bind, asks for the same offset again.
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
                    // A zero delay only moves the update onto the handler's looper thread, as the
                    // download listener may be called on another thread.
                    handler.postDelayed(mRunnable, 0);
                }

                @Override
                public void onComplete(final String result) {
                    Runnable mRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // Cleared first so a later footer bind can request again. If parsing
                            // yields null, nothing else changes and the footer keeps its loading
                            // look.
                            isLoading = false;
                            DataParse dataParse = new DataParse(result, DataParse.DATA_TYPE_PLUGIN);
                            ArrayList<ItemData> newDownloadList = dataParse.getWidgetItemList(context,
                                    0, false);

                            if (newDownloadList != null) {
                                // An empty page ends paging. The no-more text is then hidden when
                                // the list holds fewer than 10 entries, footer included: 6 rows
                                // plus the null make 7, so a short list shows no footer text.
                                if (newDownloadList.size() == 0) {
                                    isNoMoreData = true;
                                    mLoadingViewHolder.progressBar.setVisibility(View.GONE);
                                    mLoadingViewHolder.tvLoading.setText(context.getResources().getString(R.string.no_more));
                                    if (itemDataList.size() < 10) {
                                        mLoadingViewHolder.tvLoading.setVisibility(View.GONE);
                                    }
                                }
                                // Drops items whose package Utils.isAppExist reports as present.
                                // Stepping i back after a remove re-checks the element that slid
                                // into the freed slot: removing index 2 of 5 moves the old index 3
                                // to index 2.
                                for (int i = 0; i < newDownloadList.size(); i++) {
                                    if (Utils.isAppExist(context, newDownloadList.get(i).getReal_package_name())) {
                                        newDownloadList.remove(i);
                                        i--;
                                    }
                                }
                                // Takes the old footer null off the end, appends the new rows and
                                // puts a fresh null last, so the footer follows the new data;
                                // notifyDataSetChanged then redraws every row.
                                itemDataList.remove(itemDataList.size() - 1);
                                notifyItemRemoved(itemDataList.size() - 1);
                                itemDataList.addAll(newDownloadList);
                                itemDataList.add(null);
                                notifyDataSetChanged();
                            }
                        }
                    };
                    handler.postDelayed(mRunnable, 0);
                }
            });
        } else {
            mLoadingViewHolder.progressBar.setVisibility(View.GONE);
            mLoadingViewHolder.tvLoading.setText(context.getResources().getString(R.string.no_more));
        }
    }

    @Override
    public int getItemCount() {
        // The footer null counts as a row, plus one for the header when set: 12 items and a footer
        // with a header give 14.
        if (itemDataList != null) {
            return itemDataList.size()+(mHeaderView==null?0:HEADVIEW_COUNT);
        }else {
            return (mHeaderView==null?0:HEADVIEW_COUNT);
        }
    }


    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        public MKLoader progressBar;
        TextView tvLoading;
        LinearLayout llyLoading;


        LoadingViewHolder(View view) {
            super(view);
            progressBar = view.findViewById(R.id.progress_loading);
            tvLoading = view.findViewById(R.id.text_loading);
            llyLoading = view.findViewById(R.id.lly_loading);
        }
    }


    /**
     * In a grid, item rows take one span and header and footer rows the whole row; other layout
     * managers are left as they are.
     */
    private void setSpanCount(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;

            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int type = getItemViewType(position);
                    return type == TYPE_NORMAL_ITEM ? 1 : gridLayoutManager.getSpanCount();
                }
            });
        }

    }

    @Override
    public int getItemViewType(int position) {
        // The header is position 0 when present, and other positions shift back by one into
        // itemDataList. A null entry or a position past the end counts as the footer: with a
        // header and the list [a, b, null], position 3 maps to index 2 and is the footer.
        if (mHeaderView != null && position < HEADVIEW_COUNT) {
            return TYPE_HEADER_ITEM;
        } else {
            position = position-(mHeaderView == null ? 0 : HEADVIEW_COUNT);
            ItemData item = (position<itemDataList.size())?itemDataList.get(position):null;
            return (item != null) ? TYPE_NORMAL_ITEM : TYPE_LOADING_ITEM;
        }

    }

    public void requestGif(String url,int value,final ImageView imgView,ImageView gifView){
        // Nothing is loaded until the still image has been measured, because its width and height
        // size the GIF request; an unmeasured view keeps showing only the still image.
        if(imgView==null||imgView.getWidth()==0||imgView.getHeight()==0){
            return;
        }
        // gifView is made visible before the load. DiskCacheStrategy.SOURCE caches the downloaded
        // GIF data itself rather than resized frames.
        gifView.setVisibility(View.VISIBLE);

        Glide.with(context)
                .load(url)
                .asGif()
                .override(imgView.getWidth(), imgView.getHeight())
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .listener(new RequestListener<String, GifDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GifDrawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GifDrawable resource, String model, Target<GifDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // Making the still image transparent lets the GIF show in its place;
                        // returning false in both callbacks leaves Glide to put the result or
                        // failure into gifView as usual.
                        imgView.setAlpha(0f);
                        return false;
                    }
                } )
                .into(gifView);


    }

}
