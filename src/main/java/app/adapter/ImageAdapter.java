/*
 * Grid or list adapter that shows one image per ImageItem by loading its path into the cell's
 * image view. Each inflated view stores an ImageViewHolder in its tag, so recycled views skip the
 * findViewById lookup.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import app.data.PhotoPicker;

import com.sytefen.android.R;

import java.util.ArrayList;
import java.util.List;

public class ImageAdapter extends ArrayAdapter {

    public static class ImageViewHolder {
        public ImageView imageView;
    }

    public static class ImageItem {
        /**
         * path is what gets loaded. caption is only stored here.
         */
        public String path, caption;

        public ImageItem(String path, String caption) {
            this.path = path;
            this.caption = caption;
        }

        public String getPath() {
            return path;
        }

        public String getCaption() {
            return caption;
        }
    }

    public Context context;
    public int layoutResId;
    public List<ImageItem> items = new ArrayList<>();

    public ImageAdapter(Context context, int resource, List<ImageItem> objects) {
        super(context, resource, objects);
        layoutResId = resource;
        this.context = context;
        // items is the list that getView reads by position.
        this.items = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageViewHolder holder;

        if (convertView == null) {
            // The context must be an Activity, or this cast fails.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(layoutResId, parent, false);

            holder = new ImageViewHolder();
            holder.imageView = convertView.findViewById(R.id.image);
            convertView.setTag(holder);
        } else {
            // A recycled view reuses the holder that was stored as its tag on creation.
            holder = (ImageViewHolder) convertView.getTag();
        }

        ImageItem item = items.get(position);
        // Every call loads the path, replacing the image the recycled view showed before. No
        // permission check is made here.
        PhotoPicker.loadImage(holder.imageView, item.getPath(), 0);

        return convertView;
    }
}
