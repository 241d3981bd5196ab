/*
 * List adapter for a challenge's photos. Each cell holds an image and may hold a clear button. The
 * adapter is the click listener for both, and it finds the tapped position through the view holder
 * stored as the cell's tag. Images load on API 33 and later without a check, and on earlier
 * versions only when WRITE_EXTERNAL_STORAGE is granted.
 */
package app.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import app.data.PhotoPicker;

import com.sytefen.android.R;
import com.sytefen.android.database.model.ChallengePhoto;

import java.util.ArrayList;
import java.util.List;

public class ChallengePhotoAdapter extends ArrayAdapter<ChallengePhoto> implements View.OnClickListener {

    public Context context;
    public int layoutResId;
    /**
     * The constructor replaces this empty list with the list passed in.
     */
    public List<ChallengePhoto> photos = new ArrayList<>();
    public PhotoActionListener listener;

    public interface PhotoActionListener {
        void onPhotoClicked(int index);
        void onPhotoCleared(int index);
    }

    public static class PhotoViewHolder {
        /**
         * Rewritten on every getView, so clicks on a recycled cell report the position it shows
         * now.
         */
        public int position;
        public ImageView imageView;
        public ImageButton clearButton;
    }

    public ChallengePhotoAdapter(Context context, int resource, List<ChallengePhoto> objects) {
        super(context, resource, objects);
        layoutResId = resource;
        this.context = context;
        this.photos = objects;
    }

    public void setListener(PhotoActionListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PhotoViewHolder holder;

        if (convertView == null) {
            // The context must be an Activity, or this cast fails.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(layoutResId, parent, false);

            holder = new PhotoViewHolder();
            holder.position = position;
            holder.imageView = convertView.findViewById(R.id.image);
            holder.clearButton = convertView.findViewById(R.id.clear);

            holder.imageView.setOnClickListener(this);
            // The clear button is optional in the layout and is wired only when present.
            if (holder.clearButton != null) {
                holder.clearButton.setOnClickListener(this);
            }

            // The tag is read back both when the view is recycled and in onClick.
            convertView.setTag(holder);
        } else {
            holder = (PhotoViewHolder) convertView.getTag();
            // recycled views must report the position they now show
            holder.position = position;
        }

        ChallengePhoto photo = photos.get(position);
        // TIRAMISU is API 33.
        if (VERSION.SDK_INT >= VERSION_CODES.TIRAMISU) {
            PhotoPicker.loadImage(holder.imageView, photo.getImagePath(), 0);
        } else if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            PhotoPicker.loadImage(holder.imageView, photo.getImagePath(), 0);
        }

        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored until setListener has been called.
        if (listener == null) {
            return;
        }

        // Works only while the image and clear views are direct children of the inflated root that
        // carries the holder tag.
        View parent = (View) v.getParent();
        PhotoViewHolder photoViewHolder = (PhotoViewHolder) parent.getTag();

        switch (v.getId()) {
            case R.id.clear:
                listener.onPhotoCleared(photoViewHolder.position);
                break;
            case R.id.image:
                listener.onPhotoClicked(photoViewHolder.position);
                break;
        }
    }

}
