/*
 * Adapter that fills a grid or list with one view per app, showing the app's name and an icon
 * loaded by Glide. The two flags pick the row layout, and views are recycled through a ViewHolder
 * kept in each view's tag.
 */
package creative.photo.video.tools.audiovideocutter.splashexit.Adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import creative.photo.video.tools.audiovideocutter.R;
import creative.photo.video.tools.audiovideocutter.splashexit.modal.AppList;

import java.util.ArrayList;

public class SplashAppListAdapter extends BaseAdapter {
    private Activity dactivity;
    private LayoutInflater inflater = null;
    ArrayList<AppList> appLists=new ArrayList<>();
    boolean isFirstList,isExit;
    SparseBooleanArray mSparseBooleanArray;
    public SplashAppListAdapter(Activity dAct, ArrayList<AppList> appLists, boolean isFirstList,boolean isExit) {
        // Kept by reference, so getCount and getView follow any changes the caller makes to the
        // same list.
        this.appLists=appLists;
        dactivity=dAct;
        inflater = (LayoutInflater) dactivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mSparseBooleanArray = new SparseBooleanArray(appLists.size());
        this.isFirstList=isFirstList;
        this.isExit=isExit;
    }

    public int getCount() {
        return appLists.size();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if(convertView == null) {
            // isExit takes priority over isFirstList: exit rows always use exit_list_item, and
            // otherwise isFirstList chooses between the two splash layouts.
            if (!isExit) {
                if (isFirstList) {
                    convertView = LayoutInflater.from(dactivity).inflate(R.layout.splash_list_item1, parent, false);
                } else {
                    convertView = LayoutInflater.from(dactivity).inflate(R.layout.splash_list_item, parent, false);
                }
            } else {
                convertView = LayoutInflater.from(dactivity).inflate(R.layout.exit_list_item, parent, false);
            }

            holder = new ViewHolder();
            holder.imgIcon = (ImageView) convertView.findViewById(R.id.ivApp);
            holder.txtname = (TextView) convertView.findViewById(R.id.txtName);
            holder.card_view = (LinearLayout) convertView.findViewById(R.id.card_view);

            // The holder is stored in the tag so that a recycled convertView skips the
            // findViewById calls.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.txtname.setText(appLists.get(position).getAppName());
        // Selecting the TextView lets a marquee-ellipsized name scroll, because a marquee runs
        // only while its view is selected.
        holder.txtname.setSelected(true);

        // The launcher icon shows until the image loads, and then the image cross-fades in.
        Glide.with(dactivity).load(appLists.get(position).getAppImage())
                .centerCrop()
                .placeholder(R.mipmap.ic_launcher)
                .crossFade()
                .into(holder.imgIcon);
        // setClipToOutline exists only from API 21, so older versions skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            holder.imgIcon.setClipToOutline(true);
        }
        System.gc();
        return convertView;
    }

    static class ViewHolder {
        LinearLayout llApp;
        ImageView imgIcon;
        TextView txtname;
        LinearLayout card_view;
    }
}
