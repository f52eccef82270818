/*
 * Browses the image assets bundled under "gallery" as a grid and returns the chosen image's asset
 * path to the caller. Folder mode and image mode share one grid and one adapter.
 * loadFolderContents lists a folder and picks out its subfolders, createImageList picks out its
 * thumbnail files, and refreshView pushes whichever list is current into the adapter and sets the
 * title and the cancel/back button. currentFolder holds the asset path as slash-joined segments:
 * going down appends a segment and going back strips the last one. Picking a thumbnail finishes
 * with RESULT_OK, and leaving finishes with RESULT_CANCELED.
 */
package com.renrito.colorcatch.gui.projects;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrito.amefird.R;
import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.gui.main.BaseActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import unnamed.BitmapUtils;
import unnamed.Logger;

public class InternalExplorerActivity extends BaseActivity {

    private static final String LOG_TAG = "InternalExplorerActivity";

    /**
     * Full asset paths of the "_thumb" images in currentFolder, filled by createImageList; grid
     * positions index into it while showingImages is true.
     */
    private List<String> imageFiles;
    /**
     * Raw entry names from the last asset listing; after a failed listing it is left empty.
     */
    private List<String> assetEntries;
    /**
     * Entries of currentFolder treated as subfolders, in listing order; grid positions index into
     * it in folder mode.
     */
    private List<String> folders;
    /**
     * Selects the mode: true means the grid shows imageFiles and a click returns a file, false
     * means it shows folders and a click goes down a level.
     */
    private boolean showingImages;
    /**
     * Asset path from the assets root, e.g. "gallery/Facade"; the root is exactly "gallery", which
     * refreshView and the home button compare against.
     */
    private String currentFolder;
    /**
     * Created by showFolderGrid, then reloaded in place by refreshView rather than replaced.
     */
    private GalleryAdapter gridAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_layout);
        ((TextView)findViewById(R.id.galleryTitleTextView)).setText(R.string.internal_gallery_title);

        showingImages = false;

        // The root is listed first: with subfolders the folder grid opens, with only files the
        // root's thumbnails are shown, and with no entries nothing is put on the grid.
        if (loadFolderContents("gallery")){
            showFolderGrid(folders,false);
            // Wired here because this path never calls refreshView, which would otherwise set the
            // listener.
            findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cancel();
                }
            });
        } else if (assetEntries.size() > 0){
            // createImageList ends in refreshView, which builds the adapter because none exists
            // yet.
            createImageList();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back leaves the whole activity with no file from any depth, unlike the on-screen Back
        // button, which only goes up one folder.
        cancel();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                // At the root the up button leaves with no result; deeper, it goes up one folder,
                // like the Back button wired in refreshView.
                if (currentFolder.equals("gallery")) {
                    cancel();
                }
                else {
                    showingImages = false;
                    refreshView(true);
                }
        }
        // The event counts as handled for every item, not only home.
        return true;
    }

    @Override
    public void onStop() {
        // Thumbnails are recycled on every stop and reloaded by refreshView in onRestart.
        this.gridAdapter.recycleThumbnails();
        super.onStop();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Passing false keeps currentFolder, so the same folder or image list is rebuilt for the
        // mode that was showing.
        refreshView(false);
    }

    // Builds the list of thumbnail paths found in the current folder and shows them
    private void createImageList(){

        Logger.log(Log.ERROR, LOG_TAG, "createFilesListAndRefreshView");
        // Set before refreshView so that it takes the image branch.
        showingImages = true;

        // The same list object is reused, so any adapter that holds it as its items sees the new
        // contents.
        if (imageFiles != null){
            imageFiles.clear();
        } else {
            imageFiles = new ArrayList<>();
        }

        // Only thumbnail files are kept, prefixed with currentFolder to form full asset paths;
        // e.g. "house_thumb.jpg" in "gallery/Facade" becomes "gallery/Facade/house_thumb.jpg",
        // while "house.jpg" is skipped.
        for (String s : assetEntries) {
            if (s.endsWith("_thumb.jpg") || s.endsWith("_thumb.png")){
                imageFiles.add(currentFolder + "/" + s);
            }
        }
        refreshView(false);
    }

    // Lists the assets of the folder and keeps the entries that are sub folders
    private boolean loadFolderContents(String folder){

        Logger.log(Log.ERROR, LOG_TAG, "getContainsFromAsstsForFolder " + folder);
        if (assetEntries != null){
            Logger.log(Log.VERBOSE, LOG_TAG, "Actual content from containsFromAssets :");
            for(String i : assetEntries){
                Logger.log(Log.VERBOSE, LOG_TAG, i);
            }
            assetEntries.clear();
        }
        else {
            assetEntries = new ArrayList<>();
        }

        if (folders != null){
            folders.clear();
        } else {
            folders = new ArrayList<>();
        }

        try {
            // The listing replaces assetEntries with a new mutable list; currentFolder changes
            // only if the listing succeeds, so on IOException it keeps its old value and
            // assetEntries stays empty.
            assetEntries = new LinkedList<>(Arrays.asList(ColorcatchApplication.getAppContext().getAssets().list(folder)));
            currentFolder = folder;
        } catch (IOException e) {
            e.printStackTrace();
        }

        for(String file : assetEntries){
            // Anything that is not a .csv, .jpg or .png file and not named "CSV" counts as a
            // folder, judged by name alone.
            if (!(file.endsWith(".csv")) && !(file.endsWith(".jpg")) && !(file.endsWith(".png")) && !file.equals("CSV")){
                folders.add(file);
            }
        }

        // True asks the caller for a folder grid; false leaves the caller to check assetEntries
        // for images.
        return !folders.isEmpty();
    }


    /* This function will display images from 'assets' directly, we get the assets filenames as it is identical to its path
    * */
    private void showFolderGrid(List<String> list, boolean directCallFromImages){

        GridView grid = (GridView)findViewById(R.id.foldersGridView);
        // A new adapter replaces any previous one on the grid; showingImages decides whether it
        // loads from imageFiles or from list.
        this.gridAdapter = new GalleryAdapter(this, list, showingImages);
        grid.setAdapter(gridAdapter);

        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if (showingImages){
                    // The thumbnail suffix is dropped, e.g. "gallery/Facade/house_thumb.jpg" gives
                    // "gallery/Facade/house", and the result goes back as the "selectedFile" extra
                    // on the launching intent.
                    InternalExplorerActivity.this.setResult(RESULT_OK, getIntent().putExtra("selectedFile", (imageFiles.get(position).replaceAll("(_thumb.png)$|(_thumb.jpg)$", ""))));
                    finish();
                } else {
                    /* lets add the folder to the current path and go again*/
                    currentFolder += ("/" + folders.get(position));
                    // With subfolders the grid is refilled in folder mode, with only files it
                    // switches to images, and an empty or unreadable folder shows a toast and
                    // refreshView(true) climbs back to the parent.
                    if (loadFolderContents(currentFolder)){
                        refreshView(false);
                    }
                    else {
                        if (assetEntries.size() > 0){
                            createImageList();
                        } else {
                            showToastSafe("Folder is empty");
                            refreshView(true);
                        }
                    }
                }
            }
        });
    }

    private void cancel(){
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    private void refreshView(boolean backAction){
        Logger.log(Log.ERROR, LOG_TAG, "refreshView " + (backAction ? "with back folder action" : "no back action"));

        if (showingImages) {
            if (gridAdapter == null) {
                // Images are being shown for the first time with no adapter yet, which happens
                // when onCreate found no subfolders.
                showFolderGrid(imageFiles, true);
            } else {
                gridAdapter.loadThumbnailsFromPaths(imageFiles);
            }
        } else {
            if (backAction) {
                // Back drops the last segment, e.g. "gallery/Facade/Kitchen" becomes
                // "gallery/Facade", and relisting it refills folders; callers pass true only below
                // the root, where a slash is always present.
                currentFolder = currentFolder.substring(0, currentFolder.lastIndexOf("/"));
                loadFolderContents(currentFolder);
            }
            gridAdapter.loadThumbnailsFromFolders(folders);
        }

        TextView title = ((TextView)findViewById(R.id.galleryTitleTextView));
        Button cancelButton = (Button) findViewById(R.id.cancelButton);

        // The root gets Cancel, and any subfolder gets Back plus its last path segment as title;
        // the listener is set again on each refresh so it matches the depth.
        if (currentFolder.equals("gallery")) {
            title.setText(R.string.internal_gallery_title);
            cancelButton.setText(getString(android.R.string.cancel));
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cancel();
                }
            });
        }
        else {
            title.setText(currentFolder.substring(currentFolder.lastIndexOf("/") + 1));
            cancelButton.setText("Back");
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showingImages = false;
                    refreshView(true);
                }
            });
        }
    }

    // Inner class GalleryAdapter
    public class GalleryAdapter extends BaseAdapter {

        /**
         * Bitmaps parallel to items, one per grid cell, owned by the adapter and recycled before
         * each reload.
         */
        private List<Bitmap> thumbnails;
        /**
         * Folder names or image asset paths, depending on fromPaths; it holds the caller's list
         * itself, not a copy.
         */
        private List<String> items;
        private final Context context;
        /**
         * True when items are image paths, which hides the name label in getView.
         */
        private boolean fromPaths;

        public GalleryAdapter(Context context, List<String> items, boolean fromPaths) {
            this.context = context;
            this.fromPaths = fromPaths;

            this.thumbnails = new ArrayList<>();
            if (fromPaths){
                // Image mode reads the activity's imageFiles, not the items argument.
                loadThumbnailsFromPaths(imageFiles);
            } else {
                loadThumbnailsFromFolders(items);
            }
        }

        // Recycles the bitmaps currently held by the adapter
        public void recycleThumbnails(){
            BitmapUtils.recycle(this.thumbnails);
        }

        public void loadThumbnailsFromFolders(List<String> dirs){

            this.items = dirs;
            this.fromPaths = false;

            /* recycle first to avoid memory leak */
            recycleThumbnails();
            // Clearing after recycling keeps thumbnails from holding bitmaps from the previous
            // folder that were already freed.
            this.thumbnails.clear();

            for (String dir : dirs) {

                String[] filesName = null;
                try {
                    // go through subfolders,
                    filesName = ColorcatchApplication.getAppContext().getAssets().list(currentFolder + "/" + dir);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                List<String> filesList = new ArrayList<>();
                // Only files whose names contain "_thumb" count toward the folder's icon.
                for (String s : filesName) {
                    if (s.contains("_thumb")) {
                        filesList.add(s);
                    }
                }

                List<Bitmap> imgs = new ArrayList<>();

                for (String fileName : filesList) {
                    try {
                        // Each file is decoded at full size and then shrunk to a thumbnail; a file
                        // that fails to open is skipped.
                        InputStream sampleStream = ColorcatchApplication.getAppContext().getAssets().open(currentFolder + "/" + dir + "/" + fileName);
                        Bitmap bitmap = BitmapFactory.decodeStream(sampleStream);
                        sampleStream.close();
                        imgs.add(BitmapUtils.createThumbnail(bitmap));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // A folder's thumbnails are merged into one icon, added once per dir even if none
                // loaded, so thumbnails stays aligned with items.
                thumbnails.add(BitmapUtils.combineBitmaps(imgs));

                // The per-file thumbnails are recycled once merged; only the combined bitmap is
                // kept.
                for (Bitmap img : imgs) {
                    img.recycle();
                }
            }
            notifyDataSetChanged();
        }

        public void loadThumbnailsFromPaths(List<String> fromPaths){

            this.items = fromPaths;
            recycleThumbnails();
            this.thumbnails.clear();
            Bitmap bitmap;

            for (String s : items) {
                try {
                    Bitmap tmp;
                    // Each path is opened relative to the assets root; a failed open adds no
                    // bitmap for that path.
                    InputStream sampleStream = ColorcatchApplication.getAppContext().getAssets().open(s);
                    bitmap = BitmapFactory.decodeStream(sampleStream);
                    tmp = BitmapUtils.createThumbnail(bitmap);
                    thumbnails.add(tmp);

                    sampleStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Set only after loading, so getView hides the names from the next redraw.
            this.fromPaths = true;
            notifyDataSetChanged();
        }

        public int getCount() {
            // The count follows items, so thumbnails must hold one bitmap per item for getView to
            // index it.
            return items.size();
        }

        public Object getItem(int position) {
            return items.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        // Builds or reuses the grid item view for the given position
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // A row is inflated only when the grid has none to reuse; its two child views are
            // cached in the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.gallery_gridview_item, parent, false);

                holder = new ViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.folderNameTextView);
                holder.iconView = (ImageView) convertView.findViewById(R.id.folderIconeImageView);
                convertView.setTag(holder);
            }
            else {
                // recycle existing view
                holder = (ViewHolder) convertView.getTag();
            }
            holder.iconView.setImageBitmap(thumbnails.get(position));
            if (fromPaths){
                holder.nameView.setVisibility(View.GONE);
            } else {
                holder.nameView.setVisibility(View.VISIBLE);
                // Only the displayed folder name is rewritten; the stored name used to build asset
                // paths is unchanged.
                holder.nameView.setText((items.get(position)).replace("Facade", "Façade")
                        .replace("SalleDeBain", "Salle de bain"));
            }
            return convertView;
        }

        class ViewHolder {
            TextView nameView;
            ImageView iconView;
        }
    }
}
