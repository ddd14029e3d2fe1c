/*
 * Click and long-click callbacks, each given a view and its position.
 */
package com.newland.wisdomhome.listener;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, int position);

    void onItemLongClick(View view, int position);
}
