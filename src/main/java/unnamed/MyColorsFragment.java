/*
 * Lists the user's saved color samples from ColorcatchApplication.myColors in a RecyclerView and
 * reacts to the adapter's click callbacks. A tap, or the add button with a new sample, goes
 * through openColorSelect, which stores the sample in the application singleton and starts
 * ColorSelectActivity with request code 465. A long press offers sending, deleting and, if
 * enabled, exporting the sample. After the selector returns and on resume, myColors is reloaded
 * and handed back to the adapter.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renrito.amefird.R;
import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.ColorSample;
import com.renrito.colorcatch.gui.colors.ColorSelectActivity;
import com.renrito.colorcatch.gui.main.BaseActivity;
import com.github.clans.fab.FloatingActionButton;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

public class MyColorsFragment extends Fragment implements ColorSampleAdapter.OnSampleClickListener {

    public ColorSampleAdapter adapter;


    /**
     * Opens the selector at once when the sample has no image URL, or when neither isInstalling
     * nor color_design_type is set, since && binds before ||. Otherwise the image at imageURL plus
     * .png is loaded first. Example: isInstalling false, color_design_type true and a URL set give
     * (true && false) || false = false, so the image is loaded.
     */
    @Override
    public void onSampleClick(final ColorSample item) {
        final ColorcatchApplication application = ColorcatchApplication.getInstance();
        // Cleared first so a sample opened without loading doesn't reuse a previous bitmap.
        application.currentBitmap = null;
        application.currentSwatch = item.getSwatch(1);
        if (!application.isInstalling && !getResources().getBoolean(R.bool.color_design_type)
                || item.getImageURL() == null) {
            openColorSelect(item);
        } else {

            // Picasso calls back asynchronously; only a successful load stores the bitmap and
            // opens the selector, and a failed load opens nothing.
            final Target bitmapCallBack = new Target() {

                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    final ColorcatchApplication application = ColorcatchApplication.getInstance();
                    application.currentBitmap = bitmap;
                    openColorSelect(item);
                }

                @Override
                public void onPrepareLoad(@Nullable Drawable placeholderDrawable) {

                }

                @Override
                public void onBitmapFailed(@Nullable Exception e, @Nullable Drawable errorDrawable) {

                }

            };
            final String photoPath = item.getImageURL() + ".png";
            BitmapUtils.loadBitmap(photoPath, bitmapCallBack);
        }

    }

    /**
     * The export entry is added only when canExport is true, so the click handler matches the
     * chosen entry by its text instead of its index.
     */
    @Override
    public void onSampleLongClick(final ColorSample item) {
        final List<CharSequence> buttonsList = new ArrayList<CharSequence>();
        final Resources resources = getResources();
        buttonsList.add(getString(R.string.global_send_by_email));
        buttonsList.add(getString(R.string.global_delete));
        if (resources.getBoolean(R.bool.canExport)) {
            buttonsList.add(getString(R.string.import_export_colorsample));
        }
        final CharSequence[] items = new CharSequence[buttonsList.size()];
        buttonsList.toArray(items);

        final Dialog alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(),
                androidx.appcompat.R.style.Theme_AppCompat_Light_Dialog)).setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int buttonNumber) {
                if (item != null) {
                    final String buttonText = items[buttonNumber].toString();

                    if (buttonText.equals(getString(R.string.global_send_by_email))) {
                        final Intent intent = Intent.createChooser(ShareIntents.createSampleShareIntent(item), getString(R.string.global_send_by_email));
                        startActivity(intent);
                    } else if (buttonText.equals(getString(R.string.global_delete))) {
                        // Deletion order: the photo file when a path is set, the in-memory entry,
                        // the stored sample, then a reload of myColors that is passed to the
                        // adapter.
                        final ColorcatchApplication application = ColorcatchApplication.getInstance();
                        final String photoPath = item.getImageURL();
                        if (StringUtils.isNotEmpty(photoPath)) {
                            final boolean isCashedFielsDeleted = FilesUtils.deletePhoto(photoPath, true);
                            Logger.log(Log.VERBOSE, "MyColorsFragment",
                                    "Trying to delete file " + photoPath + " - " + (isCashedFielsDeleted ? "" : "un") + "successfully deleted");
                        }
                        final List<ColorSample> myColors = application.myColors;
                        myColors.remove(item);
                        item.delete();
                        application.loadMyColors(getActivity());

                        adapter.updateSamples(ColorcatchApplication.getInstance().myColors, MyColorsFragment.this);
                    } else if (buttonText.startsWith(getString(R.string.import_export_colorsample))) {
                        String exportExtension = getString(R.string.exportExtension);
                        if (buttonText.endsWith("demo")) {
                            exportExtension = getString(R.string.demoExportExtension);
                        } else if (buttonText.endsWith("generic")) {
                            exportExtension = getString(R.string.genExportExtension);
                        }
                        ((BaseActivity) getActivity()).exportColorSample(item, exportExtension);
                    }
                }
            }
        }).create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }

    /**
     * Flips the sample's marked flag and makes it the application's working sample at position 1
     * before starting the selector; the request code must match the one checked in
     * onActivityResult.
     */
    public void openColorSelect(ColorSample item) {
        item.setMarked(!item.isMarked());

        final ColorcatchApplication application = ColorcatchApplication.getInstance();
        application.workingColorSample = item;
        application.workingColorPos = 1;
        final Intent intent = new Intent(getActivity(), ColorSelectActivity.class);
        intent.putExtra("isHarmonySelected", true);
        startActivityForResult(intent, 465);
    }

    /**
     * Refreshes after the selector returns whatever its result code; when onCreateView made no
     * view, adapter is null and the refresh is skipped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 465: {
                if (adapter != null) {
                    final ColorcatchApplication application = ColorcatchApplication.getInstance();
                    application.loadMyColors(getActivity());
                    adapter.updateSamples(ColorcatchApplication.getInstance().myColors, this);
                }
            }


        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ColorcatchApplication application = ColorcatchApplication.getInstance();
        application.currentPhoto = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container no view or adapter is created, so onResume and onActivityResult skip
        // their refresh.
        if (container == null) {
            return null;
        }

        View view = inflater.inflate(R.layout.listview_recycler_layout, container, false);
        FloatingActionButton action = view.findViewById(R.id.addItemButton);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ColorcatchApplication application = ColorcatchApplication.getInstance();
                application.currentSwatch = application.defaultSwatch;
                // While isInstalling, the bitmap left from an earlier sample is recycled and
                // cleared so the new sample doesn't start with it.
                if (application.isInstalling) {
                    final Bitmap currentBitmap = application.currentBitmap;
                    if (currentBitmap != null) {
                        BitmapUtils.recycle(currentBitmap);
                        application.currentBitmap = null;
                    }
                }
                openColorSelect(ColorSample.create(0));
            }
        });

        final RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        // The adapter gets this fragment as its click listener, which routes taps to onSampleClick
        // and onSampleLongClick.
        adapter = new ColorSampleAdapter(ColorcatchApplication.getInstance().myColors, this);
        recyclerView.setAdapter(adapter);

        return view;
    }

    /**
     * Reloads myColors on each resume so the list matches the stored samples as they are now.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            final ColorcatchApplication application = ColorcatchApplication.getInstance();
            application.loadMyColors(getActivity());
            adapter.updateSamples(ColorcatchApplication.getInstance().myColors, this);
        }
    }
}
