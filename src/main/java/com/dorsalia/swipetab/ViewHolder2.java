/*
 * Groups an int id with image, text and layout view references for one row.
 */
package com.dorsalia.swipetab;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class ViewHolder2 {

    int id;

    ImageView imageview,list_up;

    TextView textView, texttype,textsize,song_folder;

    LinearLayout linear;
}
