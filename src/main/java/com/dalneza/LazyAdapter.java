package com.dalneza;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.example.photosuit.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

/**
 * Grid adapter over a path list that the screen fills in place: each cell is a square thumbnail,
 * loaded by Picasso when the cell is shown.
 */
public class LazyAdapter extends BaseAdapter {

    private final Context context;
    private final List<String> paths;

    public LazyAdapter(Context context, List<String> paths) {
        this.context = context;
        this.paths = paths;
    }

    @Override
    public int getCount() {
        // Reads the shared list each time, so the screen must call notifyDataSetChanged after
        // changing it.
        return paths.size();
    }

    @Override
    public Object getItem(int position) {
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position stands in for the id, so ids shift whenever the shared list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView cell = (ImageView) convertView;
        if (cell == null) {
            cell = new ImageView(context) {
                @Override
                protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    // As tall as the column is wide.
                    super.onMeasure(widthMeasureSpec, widthMeasureSpec);
                }
            };
            cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        // Decoded at 256×256 and center-cropped, so a thumbnail stays small whatever the photo
        // size. Picasso drops an earlier load on a recycled cell.
        Picasso.with(context).load(new File(paths.get(position))).placeholder(R.drawable.placeholder)
                .resize(256, 256).centerCrop().into(cell);
        return cell;
    }
}
