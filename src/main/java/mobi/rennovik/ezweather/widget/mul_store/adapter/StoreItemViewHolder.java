package mobi.rennovik.ezweather.widget.mul_store.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A store item row, as opposed to the header and the loading footer.
 */
public abstract class StoreItemViewHolder extends RecyclerView.ViewHolder {

    public StoreItemViewHolder(View itemView) {
        super(itemView);
    }
}
