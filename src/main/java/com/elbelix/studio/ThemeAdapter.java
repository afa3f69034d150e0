/*
 * Backs a grid with its own list of theme entries. setThemes replaces the whole list and tells the
 * grid to redraw. getView then builds each cell from the entry at that position, reusing a
 * recycled cell when the grid passes one in, and has Picasso load the thumbnail into the cell's
 * image.
 */
package com.elbelix.studio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbelix.studio.extra.ThemeApiCall;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills the grid of other themes: each cell shows a theme's thumbnail and title.
 */
public class ThemeAdapter extends BaseAdapter {

    private final Context mContext;
    /**
     * The adapter's own list: setThemes copies the entries into it, so later changes to the
     * caller's list do not reach the grid.
     */
    private final List<ThemeApiCall.ThemePojo> mThemes = new ArrayList<>();

    public ThemeAdapter(Context context) {
        mContext = context;
    }

    public void setThemes(List<ThemeApiCall.ThemePojo> themes) {
        // Clearing before adding makes each call a full replacement, not an append.
        mThemes.clear();
        mThemes.addAll(themes);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mThemes.size();
    }

    @Override
    public Object getItem(int position) {
        return mThemes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so an id names a different theme after setThemes reorders
        // the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell still shows the old title and image; both are overwritten below.
        // attachToRoot is false because the grid adds the cell itself.
        View itemView = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(R.layout.theme_item, parent, false);
        ThemeApiCall.ThemePojo theme = mThemes.get(position);
        ((TextView) itemView.findViewById(R.id.theme_title)).setText(theme.name);
        Picasso.with(mContext).load(theme.thumb).into((ImageView) itemView.findViewById(R.id.theme_thumb));
        return itemView;
    }
}
