/*
 * Lets the user browse a folder tree of bundled assets rooted at "gallery" in a grid and pick one
 * PNG image, returning its cleaned file name to the caller. loadFolderContents lists the current
 * folder into entries and caches each subfolder's listing in folderContents. It also sets the
 * title and whether cancel or back is shown. FolderAdapter renders cells from that shared state.
 * Clicking a folder cell or the back button changes currentFolder, reloads and refreshes the grid,
 * while clicking an image cell finishes with RESULT_OK.
 */
package com.renrito.colorcatch.gui.local_gallery;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrito.amefird.R;
import com.renrito.colorcatch.gui.main.BaseActivity;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import unnamed.BorderTransformation;
import unnamed.DisplayUtils;
import com.squareup.picasso.RequestCreator;
import unnamed.StringUtils;

public class GalleryActivity extends BaseActivity {

    public GridView gridView;
    public ImageButton backButton;
    public TextView title;
    public Button cancel;
    public String[] entries;
    public String currentFolder;
    /**
     * Maps a full subfolder path (currentFolder, separator, entry name) to that subfolder's asset
     * listing; getView looks previews up here, so it is filled for every non-PNG entry before the
     * grid draws.
     */
    public final Map<String, String[]> folderContents = new LinkedHashMap<>();

    public class FolderAdapter extends BaseAdapter {
        public class FolderViewHolder {
            public TextView name;
            public ImageView[] images = new ImageView[3];
        }

        /**
         * Loads the listing before the grid asks for getCount, since entries is null until the
         * first load.
         */
        public FolderAdapter() {
            loadFolderContents();
        }

        @Override
        public int getCount() {
            return entries.length;
        }

        @Override
        public Object getItem(int location) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            FolderViewHolder viewHolder;
            View convertViewResult;
            if (convertView == null) {
                viewHolder = new FolderViewHolder();

                convertViewResult = LayoutInflater.from(GalleryActivity.this).inflate(R.layout.gallery_cell, parent, false);
                viewHolder.name = convertViewResult.findViewById(R.id.tvFolderName);

                ImageView image1 = convertViewResult.findViewById(R.id.ivGalleryFolderImage1);
                viewHolder.images[0] = image1;
                ImageView image2 = convertViewResult.findViewById(R.id.ivGalleryFolderImage2);
                viewHolder.images[1] = image2;
                ImageView image3 = convertViewResult.findViewById(R.id.ivGalleryFolderImage3);
                viewHolder.images[2] = image3;

                // The holder is stored on the view so recycled cells skip the findViewById
                // lookups.
                convertViewResult.setTag(viewHolder);

            } else {
                viewHolder = (FolderViewHolder) convertView.getTag();
                convertViewResult = convertView;
            }

            final String folderPath = currentFolder + File.separator + entries[position];

            // A recycled cell may still show second and third previews from earlier content, so
            // they start hidden and only slots that get a PNG child are made visible again.
            viewHolder.images[1].setVisibility(View.GONE);
            viewHolder.images[2].setVisibility(View.GONE);

            final String baseImagePath = StringUtils.getImageBasePath();
            final int borderWidth = getResources().getDimensionPixelSize(R.dimen.gallery_image_border_width);
            if (folderPath.endsWith(".png")) {
                viewHolder.name.setVisibility(View.GONE);
                // Tilts the thumbnail by a random angle in [-7.5, 7.5) degrees: nextFloat in [0,
                // 1) minus 0.5, times 15.
                viewHolder.images[0].setRotation((new Random().nextFloat() - 0.5f) * 15);
                final RequestCreator picasso = Picasso.get().load(baseImagePath + folderPath);
                picasso.transform(new BorderTransformation(borderWidth));
                picasso.fit();
                picasso.into(viewHolder.images[0]);
            } else  {
                viewHolder.name.setVisibility(View.VISIBLE);
                final String[] children = folderContents.get(folderPath);
                // For example, five children give three preview slots, while two children give two
                // and the third stays hidden.
                final int imageCount = Math.min(3, children.length);
                for (int i = 0; i < imageCount; i++) {
                    // Show up to three randomly picked images of the folder as a preview
                    final String child = children[DisplayUtils.randomIndex(children.length)];
                    if (child.endsWith(".png")) {
                        final String imagePath = folderPath + File.separator + child;
                        viewHolder.images[i].setVisibility(View.VISIBLE);
                        viewHolder.images[i].setRotation((new Random().nextFloat() - 0.5f) * 15);
                        final RequestCreator picasso = Picasso.get().load(baseImagePath + imagePath);
                        picasso.transform(new BorderTransformation(borderWidth));
                        picasso.fit();
                        picasso.into(viewHolder.images[i]);
                    }
                }
                // Drops a leading digits-and-hyphen prefix and turns underscores into spaces, so
                // "01-Wild_Animals" shows as "Wild Animals".
                viewHolder.name.setText(entries[position].replaceAll("^(\\d+-)", "").replace("_", " "));
            }

            convertViewResult.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String message = "User click on " + folderPath;
                    if (folderPath.endsWith(".png")) {
                        showProgressHud();
                        final Activity a = GalleryActivity.this;
                        // The extra holds only the file name with a trailing _thumb.png or
                        // _thumb.jpg removed, so "gallery/01-Animals/cat_thumb.png" yields "cat".
                        a.setResult(Activity.RESULT_OK, a.getIntent().putExtra("selectedFile", folderPath.substring(folderPath.lastIndexOf(File.separator) + 1).replaceAll("(_thumb.png)$|(_thumb.jpg)$", "")));
                        a.finish();
                    } else {
                        // Descends into the clicked folder; the reload rebuilds entries and
                        // folderContents before the adapter redraws from them.
                        currentFolder = folderPath;
                        loadFolderContents();
                        notifyDataSetChanged();
                    }
                }
            });
            return convertViewResult;
        }
    }

    /**
     * Sets RESULT_CANCELED, so the caller receives no selectedFile extra.
     */
    public final void cancelAndFinish() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        showProgressHud();
        setContentView(R.layout.local_gallery_activity);

        // Root asset folder; it must be set before the adapter is created at the end of onCreate,
        // because the adapter's constructor lists this folder.
        currentFolder = "gallery";

        cancel = findViewById(R.id.cancelButton);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelAndFinish();
            }
        });

        backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String message = "We clicked on back button " + currentFolder;
                // Drops the last path segment, so "gallery/01-Animals" becomes "gallery", and the
                // reload then shows cancel instead of back again.
                currentFolder = currentFolder.substring(0, currentFolder.lastIndexOf("/"));
                String folderMessage = "Current folder after substring is " + currentFolder;
                loadFolderContents();

                if (gridView != null) {
                    FolderAdapter adapter = (FolderAdapter) gridView.getAdapter();

                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
            }
        });

        title = findViewById(R.id.galleryTitleTextView);
        gridView = findViewById(R.id.gvGallery);
        // Created last because the constructor's loadFolderContents touches cancel, backButton and
        // title, which must already be found.
        gridView.setAdapter(new FolderAdapter());


    }

    @Override
    public void onDestroy() {
        dismissProgressHud();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the progress HUD that onCreate shows once the screen is back in the foreground.
        dismissProgressHud();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        cancelAndFinish();
    }

    public final void loadFolderContents() {
        folderContents.clear();
        try {
            // Fill in the main folders
            String message = "We try to get content for current folder : " + currentFolder;
            // AssetManager.list returns names relative to currentFolder, so full paths are rebuilt
            // by joining them with the separator.
            entries = getAssets().list(currentFolder);
            for (String entry : entries) {
                // Cache the contents of each subfolder
                if (!entry.endsWith(".png")) {
                    final String folderPath = currentFolder + File.separator + entry;
                    folderContents.put(folderPath, getAssets().list(folderPath));
                }
            }
        } catch (IOException e) {
            // On failure, folderContents keeps only what was cached before the error, and entries
            // keeps its previous value if the first listing failed.
            e.printStackTrace();
        }

        // The root shows cancel and the fixed title; below the root, back is shown and the title
        // is the last path segment, cleaned the same way as cell names.
        if (currentFolder.equals("gallery")) {
            cancel.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.GONE);

            title.setText(R.string.internal_gallery_title);
        } else {
            cancel.setVisibility(View.GONE);
            backButton.setVisibility(View.VISIBLE);

            title.setText(currentFolder.substring(currentFolder.lastIndexOf(File.separator) + 1).replaceAll("^(\\d+-)", "").replace("_", " "));
        }
    }
}
