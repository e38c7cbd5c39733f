/*
 * Binds the page's card list to rows inflated from item_luck_scratch_list. Each row shows the card
 * image and its amount, with "$" in front and the font loaded once at construction. Taps are
 * reported to the listener with the row's position at tap time. The list is read on each bind and
 * count, so changes to it appear only after the adapter is notified.
 */
package os.sdk.luckscratchsdk;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import os.sdk.luckscratchsdk.bean.LuckScratchListBean;

/**
 * 卡片列表的 adapter: one row per card, showing its image and its amount.
 */
public class LuckScratchListAdapter extends RecyclerView.Adapter<LuckScratchListAdapter.ViewHolder> {

    /**
     * position comes from getAdapterPosition, which can be NO_POSITION (-1) for a row that is
     * being removed.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /** The page reassigns this when its list object changes. */
    public List<LuckScratchListBean> beans;
    /**
     * While this is null, taps on rows are ignored.
     */
    public OnItemClickListener onItemClickListener;
    public Context mContext;
    public Typeface mTypeface;

    public LuckScratchListAdapter(List<LuckScratchListBean> beans, Context context) {
        this.beans = beans;
        this.mContext = context;
        // The font is resolved once here and reused in every bind.
        mTypeface = ResourcesCompat.getFont(context, R.font.yuanrou);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_luck_scratch_list, parent, false);
        final ViewHolder holder = new ViewHolder(view);
        // The position is read at tap time, so it matches the current list.
        view.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(v, holder.getAdapterPosition());
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // position indexes beans directly, so the list must hold at least getItemCount() entries
        // when the rows are bound.
        LuckScratchListBean bean = beans.get(position);
        holder.card_iv.setImageResource(bean.getImageId());
        holder.money_tv.setTypeface(mTypeface);
        // The amount is a long, so a card worth 5 shows "$5".
        holder.money_tv.setText("$" + bean.getMoney());
    }

    @Override
    public int getItemCount() {
        return beans.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView card_iv;
        public TextView money_tv;

        public ViewHolder(View itemView) {
            super(itemView);
            card_iv = itemView.findViewById(R.id.iv_card);
            money_tv = itemView.findViewById(R.id.tv_card_money);
        }
    }
}
