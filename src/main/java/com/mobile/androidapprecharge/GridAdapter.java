/*
 * Fills a grid with one cell per label, each showing that label and the image resource at the same
 * index.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.recharges24.R;

public class GridAdapter extends BaseAdapter {
   private Context context;
   private final  int[] images;
   private final String[] labels;

   public GridAdapter(Context context, String[] labels, int[] images) {
      this.context=context;
      this.images = images;
      this.labels = labels;
   }

   /**
    * The cell count follows labels, so images needs at least as many entries or getView throws
    * ArrayIndexOutOfBoundsException.
    */
   public int getCount() {
      return this.labels.length;
   }

   /**
    * No item object or per-item id is exposed, so cells are told apart by position only.
    */
   public Object getItem(int position) {
      return null;
   }

   public long getItemId(int position) {
      return 0L;
   }

   @Override
   public View getView(int position, View view, ViewGroup viewGroup) {
      LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      // A recycled cell is reused and its text and image are overwritten.
      if (view == null) {
         view = inflater.inflate(R.layout.gridview_layout, null);
      }
      TextView textView = (TextView) view.findViewById(R.id.android_gridview_text);
      ImageView imageView = (ImageView) view.findViewById(R.id.android_gridview_image);
      textView.setText(this.labels[position]);
      imageView.setImageResource(this.images[position]);
      return view;
   }
}
