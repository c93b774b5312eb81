/*
 * The page paths live in one list that setData replaces and removeAt shrinks, each followed by
 * notifyDataSetChanged. instantiateItem builds a new ImageView for each page and loads it with
 * Glide. That view is itself the page key, which isViewFromObject compares and destroyItem
 * removes.
 */
package com.torsavik;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.tools.lgUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * One page per path. A picture shows the file itself and a video shows its "<video>.pic"
 * thumbnail. Removing a path only drops the page; the album deletes the file.
 */
public class PhotoAdapter extends PagerAdapter {

    public interface PhotoListener {
    }

    public PhotoListener listener = null;
    public Context context = null;
    public final List<String> paths = new ArrayList<>();

    public PhotoAdapter(Context context) {
        this.context = context;
    }

    /**
     * extra is not read. A null list leaves the adapter empty.
     */
    public void setData(List<String> list, List<?> extra) {
        paths.clear();
        if (list != null) paths.addAll(list);
        notifyDataSetChanged();
    }

    public List<String> getPaths() {
        // Returns the adapter's own list, the same object as paths.
        return paths;
    }

    public String getPath(int pos) {
        // Positions out of range give null instead of throwing.
        return (pos < 0 || pos >= paths.size()) ? null : paths.get(pos);
    }

    public void removeAt(int pos) {
        if (pos < 0 || pos >= paths.size()) return;
        paths.remove(pos);
        notifyDataSetChanged();
    }

    public int indexOf(String path) {
        return paths.indexOf(path);
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int pos) {
        String path = paths.get(pos);
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // For example, a.mp4 loads a.mp4.pic, while a.jpg loads itself.
        Glide.with(context).load(lgUtil.matchesExtension(path, "mp4", "mov", "avi") ? path + ".pic" : path).into(image);
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int pos, Object object) {
        container.removeView((View) object);
    }

    // Pages are rebuilt after a removal.
    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes ViewPager destroy and rebuild each page on every
        // notifyDataSetChanged, so no page keeps showing a path that has been removed.
        return POSITION_NONE;
    }
}
