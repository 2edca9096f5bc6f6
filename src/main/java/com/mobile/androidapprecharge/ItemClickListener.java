/*
 * Callback for a click on a list item, given the view and its position.
 */
package com.mobile.androidapprecharge;

import android.view.View;

public interface ItemClickListener {
    void onClick(View view, int position);
}
