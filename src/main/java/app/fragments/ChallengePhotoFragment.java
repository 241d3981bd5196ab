/*
 * Shows the photos stored for one challenge in a grid, newest first, and lets the user add up to
 * four, open them or delete them. The challenge must be set before the view is built, because
 * onViewCreated calls refreshView, which does nothing while the challenge is null. While the view
 * exists, the fragment is the host MainActivity's path callback, and each received path becomes a
 * new database row. Every add or delete reloads the list from the database and rebuilds the grid
 * adapter on that same list, so grid positions index photos directly.
 */
package app.fragments;

import androidx.core.content.ContextCompat;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.Toast;

import app.adapter.ChallengePhotoAdapter;

import com.sytefen.android.R;
import com.sytefen.android.activity.MainActivity;
import com.sytefen.android.activity.PhotoActivity;
import com.sytefen.android.database.HelperFactory;
import com.sytefen.android.database.model.Challenge;
import com.sytefen.android.database.model.ChallengePhoto;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChallengePhotoFragment extends ActivityResultFragment implements MainActivity.PathCallback, ChallengePhotoAdapter.PhotoActionListener {



    public View addButton;
    public GridView photoGrid;

    /**
     * Replaced by the query result on each successful load. Adapter callbacks report positions
     * into this list, so it must be the same list the current adapter was built with.
     */
    public List<ChallengePhoto> photos = new ArrayList<>();

    /**
     * Photos are queried by this challenge's id, and new photos are linked to it.
     */
    public Challenge challenge;
    /**
     * Must be set before onViewCreated runs, because onViewCreated reads it once to choose between
     * wiring the add button and hiding it.
     */
    public boolean hideAddButton = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_challenge_photo, parent, false);
    }

    @Override
    public void onDestroyView() {
        // Clears the callback set in onViewCreated so picked paths stop reaching this fragment;
        // only done when getActivity() is a MainActivity.
        if (getActivity() instanceof MainActivity){

            MainActivity activity = ((MainActivity)getActivity());
            activity.setPathCallback(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        addButton = view.findViewById(R.id.challenge_photo_add_btn);
        photoGrid = view.findViewById(R.id.challenge_photo_grid);

        if (!hideAddButton){
            addButton.setOnClickListener(this::onAddClick);
        }

        else{
            addButton.setVisibility(View.GONE);
        }

        if (getActivity() instanceof MainActivity){

            MainActivity activity = ((MainActivity)getActivity());
            activity.setPathCallback(this);
        }

        // Fills the grid at once; if setChallenge has not been called yet, this returns without
        // loading.
        refreshView();
    }

    private void onAddClick(View v){


        // The count comes from the last loaded list. With 0 to 3 photos the picker opens; with 4
        // or more the toast shows instead, so this button adds at most four photos.
        if (photos.size() < 4) {

            if (getActivity() instanceof MainActivity) {
                MainActivity activity = ((MainActivity) getActivity());
                activity.pickChallengePhoto();
            }
        }
        else{

            Toast.makeText(getContext(), R.string.msg_challenge_photo_max, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Queries this challenge's photos by id descending, so the newest row comes first. If the
     * query throws, photos keeps its previous contents and the grid is still rebuilt from them.
     * The adapter is only set while the fragment is added, because building it needs getContext().
     */
    public final void loadPhotos(){

        try {

            Dao<ChallengePhoto, Integer> photoDao = HelperFactory.getDbHelper().getChallengePhotoDao();

            QueryBuilder<ChallengePhoto, Integer> query = photoDao.queryBuilder();
            query.where().eq("challenge_id", challenge.getId());
            query.orderBy("id", false);

            photos = photoDao.query(query.prepare());

        } catch (SQLException e) {
            e.printStackTrace();
        }
        // A read-only tab (add button hidden) lists its photos without the clear button.
        int photoLayout = hideAddButton ? R.layout.item_photo_grid : R.layout.item_photo_challenge;
        // On Android 13 and later the grid is rebuilt with no permission check.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (isAdded()) {

                ChallengePhotoAdapter adapter = new ChallengePhotoAdapter(getContext(), photoLayout, photos);
                adapter.setListener(this);

                photoGrid.setAdapter(adapter);
                // An empty result hides the grid instead of showing an empty one.
                photoGrid.setVisibility(photos.isEmpty() ? View.GONE : View.VISIBLE);
            }

        } else {
            if (isAdded()) {


                // Below Android 13 the grid is only shown once storage permission is granted
                if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                    ChallengePhotoAdapter adapter = new ChallengePhotoAdapter(getContext(), photoLayout, photos);
                    adapter.setListener(this);

                    photoGrid.setAdapter(adapter);
                    photoGrid.setVisibility(photos.isEmpty() ? View.GONE : View.VISIBLE);
                }
            }
        }
        
    }
    
    /**
     * Reloads from the database and fades the whole view in from transparent, so every add or
     * delete replays the fade.
     */
    public void refreshView(){
        
        if (challenge == null)
            return;
        
        loadPhotos();

        if (getView() != null) {

            getView().setAlpha(0);
            getView().animate().alpha(1).start();
        }
    }

    /**
     * Only stores the challenge and reloads nothing; call refreshView afterwards if the view
     * already exists.
     */
    public void setChallenge(Challenge challenge){

        this.challenge = challenge;
    }

    public void setHideAddButton(boolean hide){

        this.hideAddButton = hide;
    }

    /**
     * Stores the picked path as both the image path and the title, with the current time, linked
     * to the current challenge. A failed insert is only logged, and the list is reloaded either
     * way.
     */
    @Override
    public void onPathSelected(String path) {
        
        try {
            
            ChallengePhoto photo = new ChallengePhoto();
            photo.setDate(new Date());
            photo.setImagePath(path);
            photo.setTitle(path);
            photo.setChallenge(challenge);
            Dao<ChallengePhoto, Integer> photoDao = HelperFactory.getDbHelper().getChallengePhotoDao();
            
            photoDao.create(photo);

            ((MainActivity)getActivity()).setChallengesVisible();

        } catch (SQLException e) {
            e.printStackTrace();
        }
        
        refreshView();
    }

    @Override
    public void onPhotoClicked(int position) {
        
        // The position comes from the adapter built on photos, so the row is looked up in that
        // same list. For photos added through onPathSelected, the title sent to PhotoActivity is
        // the stored path.
        ChallengePhoto photo = photos.get(position);

        Intent intent = new Intent(getContext(), PhotoActivity.class);
        intent.putExtra("title", photo.getTitle());
        intent.putExtra("image", photo.getImagePath());
        startActivity(intent);
    }

    /**
     * Deletes the row at the adapter position, then reloads so the grid and photos match the
     * database again.
     */
    @Override
    public void onPhotoCleared(int position) {
        
        try{
            
            ChallengePhoto photo = photos.get(position);

            Dao<ChallengePhoto, Integer> photoDao = HelperFactory.getDbHelper().getChallengePhotoDao();
            photoDao.delete(photo);
            ((MainActivity)getActivity()).setChallengesVisible();
            
        } catch (SQLException e) {
            e.printStackTrace();
        }
        
        refreshView();
    }
}
