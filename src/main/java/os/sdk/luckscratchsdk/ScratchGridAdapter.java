/*
 * Fills the detail page's grid with one cell per bean, using item_scratch_grid. Each bind sets the
 * visibility of both the image and the amount view. Holders are recycled, so a view that last
 * showed the prize may now need to show an image. The font is loaded once in the constructor and
 * applied only to prize amounts.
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

import os.sdk.luckscratchsdk.bean.LuckScratchListDetailBean;

/**
 * The detail page's grid under the scratch layer. An image cell (type 1) shows its image; the
 * prize cell (type 2) shows its cash amount instead.
 */
public class ScratchGridAdapter extends RecyclerView.Adapter<ScratchGridAdapter.ViewHolder> {

    public List<LuckScratchListDetailBean> beans;
    public Context mContext;
    public Typeface mTypeface;

    public ScratchGridAdapter(List<LuckScratchListDetailBean> beans, Context context) {
        this.beans = beans;
        this.mContext = context;
        mTypeface = ResourcesCompat.getFont(context, R.font.yuanrou);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_scratch_grid, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        LuckScratchListDetailBean bean = beans.get(position);
        // Only TYPE_PRIZE takes this branch; every other type, not just 1, is drawn as an image
        // cell.
        if (bean.getType() == LuckScratchListDetailBean.TYPE_PRIZE) {
            // 中奖格子: 只显示金额
            holder.grid_iv.setVisibility(View.GONE);
            holder.money_tv.setVisibility(View.VISIBLE);
            holder.money_tv.setTypeface(mTypeface);
            // The amount is a float in Java's string form, so 2.5f shows "$2.5" and 3f shows
            // "$3.0".
            holder.money_tv.setText("$" + bean.getMoney());
        } else {
            // The amount is hidden first, so a recycled prize cell does not keep its old text on
            // screen.
            holder.money_tv.setVisibility(View.GONE);
            holder.grid_iv.setVisibility(View.VISIBLE);
            holder.grid_iv.setImageResource(bean.getImageId());
        }
    }

    @Override
    public int getItemCount() {
        return beans.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView grid_iv;
        public TextView money_tv;

        public ViewHolder(View itemView) {
            super(itemView);
            grid_iv = itemView.findViewById(R.id.iv_grid_image);
            money_tv = itemView.findViewById(R.id.tv_grid_money);
        }
    }
}
