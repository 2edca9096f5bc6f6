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

   public GridAdapter(Context context, String[] strArr, int[] iArr) {
      this.context=context;
      this.images = iArr;
      this.labels = strArr;
   }

   public int getCount() {
      return this.labels.length;
   }

   public Object getItem(int i) {
      return null;
   }

   public long getItemId(int i) {
      return 0L;
   }

   @Override
   public View getView(int i, View view, ViewGroup viewGroup) {
      LayoutInflater inflater = (LayoutInflater)this.context.getSystemService("layout_inflater");
      if (view == null) {
         new View(this.context);
         view = inflater.inflate(R.layout.gridview_layout, (ViewGroup) null);
      }
      TextView textView = (TextView) view.findViewById(R.id.android_gridview_text);
      ImageView imageView = (ImageView) view.findViewById(R.id.android_gridview_image);
      textView.setText(this.labels[i]);
      imageView.setImageResource(this.images[i]);
      return view;
   }
}
