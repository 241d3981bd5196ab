/*
 * Shows the photos of one album folder in a grid, and opens PhotoActivity for a tapped photo. The
 * album name comes from the arguments set by newInstance. onViewCreated lists the files of the
 * album directory, found through PhotoPicker.getAlbumDirectory, and hands them to ImageAdapter. As
 * an ActivityResultFragment it also passes activity results on to its child fragments.
 */
package app.fragments;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.core.content.ContextCompat;

import app.adapter.ImageAdapter;
import app.data.PhotoPicker;

import com.sytefen.android.R;
import com.sytefen.android.activity.PhotoActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AlbumFragment extends ActivityResultFragment implements AdapterView.OnItemClickListener {

    public GridView gridView;
    public ImageAdapter adapter;

    public static AlbumFragment newInstance(String albumName) {
        AlbumFragment fragment = new AlbumFragment();

        Bundle args = new Bundle();
        args.putString("album", albumName);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_grid_photo, container, false);
    }

    /**
     * Each entry in the directory becomes one item, with its path and its name as caption, in
     * whatever order listFiles returns, which is unsorted. A missing album argument or a missing
     * directory gives an empty list.
     */
    public final List<ImageAdapter.ImageItem> loadPhotos() {
        List<ImageAdapter.ImageItem> result = new ArrayList<>();

        Bundle args = getArguments();
        String album = args.getString("album");

        if (album != null) {
            File dir = PhotoPicker.getAlbumDirectory(getContext(), album);
            if (dir.exists()) {
                File[] files = dir.listFiles();
                for (int i=0; i < files.length; i++) {
                    result.add(new ImageAdapter.ImageItem(files[i].getPath(), files[i].getName()));
                }
            }
        }

        return result;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        gridView = view.findViewById(R.id.album_grid);

        // Below Android 13, without WRITE_EXTERNAL_STORAGE no adapter or click listener is set, and
        // the grid stays empty. From 13 that permission is never granted, so it is not checked.
        int permissionCheck = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU || permissionCheck == PackageManager.PERMISSION_GRANTED) {
            adapter = new ImageAdapter(getContext(), R.layout.item_photo_grid, loadPhotos());
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item at the tapped position supplies the path and caption, sent as the "image" and
        // "title" extras.
        ImageAdapter.ImageItem item = (ImageAdapter.ImageItem) parent.getItemAtPosition(position);

        Intent intent = new Intent(getContext(), PhotoActivity.class);
        intent.putExtra("title", item.getCaption());
        intent.putExtra("image", item.getPath());
        startActivity(intent);
    }
}
