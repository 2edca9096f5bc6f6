/*
 * Binds FiveValueDetail entries to rows of grid_item_upi, filling each row with the entry's name
 * and loading its image URL with Picasso. Each ViewHolder registers itself as the click listener
 * of the whole row view. It forwards taps, with the row's current adapter position, to the
 * ItemClickListener given at construction.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.recharges24.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

// The UPI apps of getupi.aspx: each row shows the app's name and logo; a tap goes to the click listener.
public class UpiAppAdapter extends RecyclerView.Adapter<UpiAppAdapter.ViewHolder> {
    private Context context;
    private ArrayList<FiveValueDetail> items;
    private ItemClickListener clickListener;

    public UpiAppAdapter(Context context, ArrayList<FiveValueDetail> items, ItemClickListener clickListener) {
        this.context = context;
        this.items = items;
        this.clickListener = clickListener;
    }

    /**
     * Not static, because onClick reads the adapter's clickListener field.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameView;
        ImageView imageView;

        ViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.tvName);
            imageView = (ImageView) view.findViewById(R.id.imgLogo);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition gives the position at tap time, which can differ from the bound
            // position after items move. It is RecyclerView.NO_POSITION (-1) while the row is
            // being removed.
            clickListener.onClick(view, getAdapterPosition());
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.grid_item_upi, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        FiveValueDetail detail = items.get(position);
        holder.nameView.setText(detail.getName());
        // The image loads asynchronously; AddmoneyTest waits for this drawable before tapping a
        // row.
        Picasso.with(context).load(detail.getImageUrl()).into(holder.imageView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
