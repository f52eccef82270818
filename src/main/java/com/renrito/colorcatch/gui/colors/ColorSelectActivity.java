/*
 * Edits the colors of the application-wide working ColorSample, one 1-based position
 * (workingColorPos) at a time, through six selection panels that are inflated lazily from
 * ViewStubs and switched by setViewType. The pickers feed their choice into selectSwatchColor or
 * directly into HarmonyGenerator.applyHarmony. refreshSelectionViews then redraws the active
 * panel, the sample grid and the toolbar. The USB Nano path runs as a cycle: toggleNanoMeasure
 * moves the device between ready state 3 and measuring state 8, frames arrive in onReceiveImage,
 * updateNanoImage builds the preview and requests the next frame, and ComputeColors extracts
 * colors in the background before refreshNanoColors and refreshPipetteColors draw them.
 * canFinishOnStop is set back to true by the lifecycle callbacks and cleared before another screen
 * is opened, so onStop reports a close only when no child screen was launched.
 */
package com.renrito.colorcatch.gui.colors;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renrito.amefird.R;
import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.colors.ColorManager;
import com.renrito.colorcatch.datamodel.Color;
import com.renrito.colorcatch.datamodel.ColorSample;
import com.renrito.colorcatch.datamodel.Swatch;
import com.renrito.colorcatch.datamodel.SwatchColor;
import com.renrito.colorcatch.datamodel.SwatchColorDao;
import com.renrito.colorcatch.datamodel.SwatchDao;
import com.renrito.colorcatch.datamodel.Texture;
import com.renrito.colorcatch.gui.global.ColorcatchPassRequestActivity;
import com.renrito.colorcatch.gui.global.InternetStoreActivity;
import com.renrito.colorcatch.gui.global.NanoConnectionAndCalibrationActivity;
import com.renrito.colorcatch.gui.global.SelectCountryActivity;
import com.renrito.colorcatch.gui.harmony.HarmonySelectActivity;
import com.renrito.colorcatch.gui.main.BaseActivity;
import com.renrito.colorcatch.gui.textures.TextureSelectActivity;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import unnamed.BitmapUtils;
import unnamed.BluetoothHelper;
import unnamed.CMYKColor;
import unnamed.ColorFromImage;
import unnamed.ColorGridViewAdapter;
import unnamed.ColorMath;
import unnamed.ColorSampleUtils;
import unnamed.DisplayUtils;
import unnamed.FilesUtils;
import unnamed.HarmonyGenerator;
import unnamed.ImageAnalysis;
import unnamed.LibraryLoader;
import unnamed.AlertDialogFragment;
import unnamed.LaNailColorAdapter;
import unnamed.LaNailRepository;
import unnamed.ColorSelectionAdapter;
import unnamed.LaNailSet;
import unnamed.LabColor;
import unnamed.Logger;
import unnamed.NanoConnection;
import unnamed.NanoDeviceState;
import unnamed.NanoSerialDialogFragment;
import unnamed.NetworkUtils;
import unnamed.PipetteOverlayView;
import unnamed.PreferenceStore;
import unnamed.ProgressHud;
import org.greenrobot.greendao.query.QueryBuilder;
import unnamed.RgbColor;
import unnamed.ShareIntents;
import unnamed.SingleChoiceDialogFragment;
import unnamed.StringUtils;
import unnamed.SwatchPageAdapter;
import org.greenrobot.greendao.query.WhereCondition;

/**
 * This activity is used to edit the colors of the working ColorSample.
 * Several views are available for the user to pick colors :
 *    > From a color picker (wheel)
 *    > From a Swatch color list
 *    > From colors nearest to the working one
 *    > From a name search
 *    > From a Colorcatch device
 *    > From a photo (taken or selected from memory)
 */

@SuppressLint("NewApi")
public class ColorSelectActivity extends BaseActivity implements ColorSelectionAdapter.OnColorSelectedListener, LaNailColorAdapter.Listener {

    /**
     * Index of the visible panel: 0 wheel, 1 swatch pages, 2 device, 3 name search, 4 closest
     * colors, 5 photo picker, as mapped in selectViewType. Several device callbacks act only while
     * it is 2. setViewType assigns it only after the old panel is hidden, so inside that method it
     * still names the panel being left.
     */
    public int viewType;
    /**
     * True when the texture group table has at least one row; initViews combines it with the
     * has_textures_type_1 resource to decide whether the special effects button is shown.
     */
    public boolean texturesEnabled;
    /**
     * Set by initViews once it has passed the working-sample check. onConfigurationChanged calls
     * initViews only while this is still false, which covers a phone started in landscape, where
     * onCreate skipped view setup.
     */
    public boolean initialized;
    /**
     * Read from the isPaintingActivity intent extra; when true, refreshToolbarButtons hides the
     * action button.
     */
    public boolean isPainting;
    /**
     * Tab button that selectTab highlighted last; setViewType clears its selection and tint before
     * the next tab is marked.
     */
    public ImageButton lastTabButton;

    /**
     * The harmonySample is only used to generate the different harmonies. We use this dedicated
     * colorSample to keep it separate from the general ColorSample being edited.
     */
    public ColorSample harmonySample;

    /**
     * The panel views below stay null until their ViewStub is first inflated; onDestroy detaches
     * them and sets them back to null.
     */
    public ClosestColorsListView closestColorsListView;
    public SwatchColorListView swatchSearchListView;
    /**
     * Swatch colors matched to each Bluetooth measurement since the last resetMeasures. Duplicates
     * are kept so that displayMeasuredColor can count how often each color came up.
     */
    public List<SwatchColor> measuredColors;
    public ColorPickerView colorPickerView;
    public ColorPickerSelectionView pickerSelectionView;
    public ColorPickerView photoPickerView;
    public ColorPickerSelectionView photoPickerSelectionView;
    public RecyclerView swatchPagesRecycler;

    /**
     * Length of the current Bluetooth measurement series. It is pre-incremented in
     * onSamplesUpdated, so the first reading reports 1, and it is reset to 0 by resetMeasures and
     * initColorcatchButtons.
     */
    public int measureCount;

    /**
     * Pixel height of one swatch card; refreshSelectionViews uses it to compute the scroll offset
     * that brings the selected color toward the middle.
     */
    public int swatchCardHeight;
    /**
     * Last cropped 220x220 frame shown from the Nano. While it is non-null and no USB device is
     * active, refreshNanoButtons keeps the image and disables the controls instead of falling back
     * to the connection view.
     */
    public Bitmap nanoBitmap;
    /**
     * Full 224x224 frame built in onCaptureDecision. The pipette overlay averages its samples from
     * this bitmap, not from the cropped preview.
     */
    public Bitmap colorCaptureBitmap;

    /**
     * Enables the Nano mode button. It is cleared when a measure starts and set again when the
     * first frame arrives, when the measure stops or when the connection changes.
     */
    public boolean nanoButtonsEnabled = true;
    /**
     * When false, the next frame received is dropped and the flag goes back to true.
     * toggleNanoMeasure clears it on stop, so a frame that arrives after stopping does not replace
     * the one kept for color extraction.
     */
    public boolean isImageToTreat = true;
    /**
     * Last state passed to setColorcatchView (0 ready, 1 connect, 2 discovering, 3 results, 4
     * Bluetooth off, 5 unsupported). BluetoothButtonClickListener branches on it.
     */
    public int colorcatchState;
    /**
     * Static overlay placed by onPipetteColorClick to mark the selected pipette sample on the
     * image. It is removed on configuration change, when a measure is toggled and when the pipette
     * column is rebuilt.
     */
    public PipetteOverlayView pipetteView;
    public List<ColorFromImage> nanoColors; // obtained from nano
    public List<ColorFromImage> pipetteColors; // obtained from user selection in captured image
    /**
     * Index of the highlighted entry in nanoColors, or -1 after a pipette sample was chosen.
     * ComputeColors sets it to 0, so the first extracted color starts selected.
     */
    public int nanoSelectedIndex;
    /**
     * Index of the highlighted pipette sample. A click on a Nano color sets it to -1, and adding
     * or clicking a pipette sample sets nanoSelectedIndex to -1, so a click leaves only one list
     * highlighted.
     */
    public int pipetteSelectedIndex;
    /**
     * True when the package name contains "lanail"; the swatch panel then uses set-based grids
     * from LaNailRepository instead of the swatch page recycler.
     */
    public boolean isLaNail = false;
    /**
     * Set shown in the LaNail swatch grid. inflateSwatchView picks the set holding the working
     * color, or the repository's default set.
     */
    public LaNailSet laNailColors;
    /**
     * Number of frames handed to ComputeColors.
     */
    public int processedImageCount = 0;
    /**
     * Latest extraction task; onStop cancels it while a USB device is active.
     */
    public ComputeColors computeColorsTask;
    /**
     * When true at onStop, the activity returns RESULT_CANCELED with a close extra. Lifecycle
     * callbacks set it to true, and it is cleared just before another screen or app is opened, so
     * leaving for a child screen does not end the flow.
     */
    public boolean canFinishOnStop;
    /**
     * Raw, unconverted RGB of the selected Nano or pipette color. refreshColorValues and
     * copyColorValuesToClipboard convert it through ColorManager when they need it.
     */
    public RgbColor selectedRgbColor;
    /**
     * Both views are looked up again by initLabValuesViews whenever the Nano colors are redrawn or
     * cleared.
     */
    public TextView labAndRgbValuesTextView;
    public View labHelpView;

    /**
     * Hides the discovery prompts of the device panel; initColorcatchSelectView calls it for
     * devices without Bluetooth when the build does not require Bluetooth.
     */
    public final void hideColorcatchDiscovery() {
        DisplayUtils.setVisibility(this, R.id.colorcatch3Layout, View.INVISIBLE);
        DisplayUtils.setVisibility(this, R.id.textViewColorcatchFirstLine, View.INVISIBLE);
        DisplayUtils.setVisibility(this, R.id.buttonDiscoverNewDevice, View.INVISIBLE);
        DisplayUtils.setVisibility(this, R.id.textViewColorcatchSecondLine, View.GONE);
        DisplayUtils.setVisibility(this, R.id.buttonDiscoverDevice, View.GONE);
    }

    /**
     * The back key is handled on release through cancelColorEditing, which may delete an unsaved
     * sample before finishing. Returning true keeps the default handling from also running for
     * this key.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancelColorEditing(null);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Reads the launch extras (painting mode and starting panel), detects the LaNail variant and
     * builds the views. When initViews returns true there is no working sample, so the activity
     * cancels and closes at once.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialized = false;
        isPainting = getIntent().getBooleanExtra("isPaintingActivity", false);
        texturesEnabled = ColorcatchApplication.getInstance().daoSession.getTextureGroupDao().count() > 0;
        String message = "onCreate method : canFinishOnStop is set to = " + canFinishOnStop;
        /**
         * If we have a colorViewType parameter we try to set viewType to it
         */
        viewType = getIntent().getIntExtra("colorViewType", 1);

        if (!getPackageName().contains("lanail")) {
            isLaNail = false;
        } else {
            isLaNail = true;
        }

        swatchCardHeight = (int) getResources().getDimension(R.dimen.swatch_color_in_swatch_page_height);
        String message2 = "ColorViewType is :" + Color.creationTypeName(viewType);
        // A phone held in landscape gets no views here. onConfigurationChanged builds them later,
        // because initialized stays false.
        if (!getResources().getBoolean(R.bool.is_tablet) && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // do nothing => show landscape
        } else {
            if (initViews()) {
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    /**
     * Detaches adapters and listeners from every panel that was inflated and nulls the fields, so
     * views, lists and bitmaps are not held after destruction. The captured photo is recycled
     * last, before the superclass teardown.
     */
    @Override
    public void onDestroy() {
        GridView grid = (GridView) findViewById(R.id.colorSampleGridView);
        // Only a grid that received its adapter in initViews has item views to release.
        if (grid != null && grid.getAdapter() != null) {
            ColorGridViewAdapter adapter = (ColorGridViewAdapter) grid.getAdapter();
            adapter.releaseViews(grid);
        }

        ViewFlipper imageFlipper = (ViewFlipper) findViewById(R.id.imageFlipper);
        if (imageFlipper != null) {
            ColorSampleUtils.releaseView(imageFlipper);
        }
        if (grid != null) {
            ColorSampleUtils.releaseView(grid);
        }

        if (colorPickerView != null) {
            colorPickerView.clear();
            ColorSampleUtils.releaseView(colorPickerView);
            colorPickerView = null;
        }

        if (photoPickerView != null) {
            photoPickerView.clear();
            ColorSampleUtils.releaseView(photoPickerView);
            photoPickerView = null;
        }

        if (pickerSelectionView != null) {
            pickerSelectionView.clearData();
            ColorSampleUtils.releaseView(pickerSelectionView);
            pickerSelectionView = null;
        }
        if (photoPickerSelectionView != null) {
            photoPickerSelectionView.clearData();
            ColorSampleUtils.releaseView(photoPickerSelectionView);
            photoPickerSelectionView = null;
        }
        // The search list is refreshed and loses its adapter before it is released. The search
        // field loses its editor listener, so that lambda no longer points back to this activity.
        if (swatchSearchListView != null) {
            swatchSearchListView.refreshViews();
            swatchSearchListView.setAdapter(null);
            EditText filterText = (EditText) swatchSearchListView.findViewById(R.id.editTextSearch);
            if (filterText != null) {
                filterText.setOnEditorActionListener(null);
                ColorSampleUtils.releaseView(filterText);
            }
            ColorSampleUtils.releaseView(swatchSearchListView);
            swatchSearchListView = null;
        }
        if (measuredColors != null) {
            measuredColors.clear();
            measuredColors = null;
        }
        if (closestColorsListView != null) {
            closestColorsListView.setAdapter(null);
            ColorSampleUtils.releaseView(closestColorsListView);
            closestColorsListView = null;
        }
        if (swatchPagesRecycler != null) {
            ColorSampleUtils.releaseView(swatchPagesRecycler);
        }
        harmonySample = null;
        releaseCapturedBitmap();
        super.onDestroy();
    }

    /**
     * Sets the content view and initializes the views. Returns true when there is no working color sample.
     */
    public final boolean initViews() {
        setContentView(R.layout.color_select);
        ColorcatchApplication application = ColorcatchApplication.getInstance();
        // Starting true means that a stop without opening another screen reports a close to the
        // caller.
        this.canFinishOnStop = true;
        // A missing working sample ends setup early with true; onCreate and onConfigurationChanged
        // then cancel and finish.
        if (application.workingColorSample == null) {
            return true;
        }
        // The dollar button is set up once per activity. The first matching rule decides: with a
        // price-check country list, it shows only when the saved country, upper-cased, is in that
        // list; otherwise a color-design build shows it with a transparent filter; otherwise the
        // web-icon flag shows it, tinted or untinted as configured.
        if (!initialized) {
            if (!this.initialized) {
                this.initialized = true;
                ImageButton showDollarButton = (ImageButton) findViewById(R.id.showDollarButton);
                if (getResources().getStringArray(R.array.countries_for_price_check).length > 0) {
                    String selectedCountry = PreferenceStore.getString("SELECTED_COUNTRY", ""); // we get it from app prefs
                    if (selectedCountry != null) {
                        String message = "Int for country is : " + selectedCountry;
                        if (Arrays.asList(this.getResources().getStringArray(R.array.countries_for_price_check)).contains(selectedCountry.toUpperCase())) {
                            showDollarButton.setVisibility(View.VISIBLE);
                        }
                    }
                } else if (getResources().getBoolean(R.bool.color_design_type)) {
                    showDollarButton.setVisibility(View.VISIBLE);
                    showDollarButton.setColorFilter(DisplayUtils.getColor(android.R.color.transparent));
                } else if (getResources().getBoolean(R.bool.show_color_select_web_icon)) {
                    showDollarButton.setVisibility(View.VISIBLE);
                    if (getResources().getBoolean(R.bool.tint_color_select_web_icon)) {
                        showDollarButton.setColorFilter(DisplayUtils.getColor(R.color.toolbar_button_fg));
                    } else {
                        showDollarButton.setImageTintList(null);
                    }
                    showDollarButton.setEnabled(true);
                }
            }
        }

        // The grid shows the working sample's colors. An empty sample gets one placeholder Color
        // with cleared RGB and the null-swatch flag, so there is a cell to fill. When the sample
        // is empty, the placeholder is added only to this local list, not to the sample.
        GridView grid = (GridView) findViewById(R.id.colorSampleGridView);
        List<Color> colorsSampleList;
        if (application.workingColorSample.getColorCount() > 0) {
            colorsSampleList = application.workingColorSample.getColors();
        } else {
            colorsSampleList = new ArrayList<>();
        }
        if (colorsSampleList.size() == 0) {
            // we must add a first empty color
            Color firstColor = Color.createDefault();
            firstColor.clearRgb();
            firstColor.setIsNullSwatchColor(true);
            colorsSampleList.add(firstColor);
        }
        ColorGridViewAdapter adapter =
                new ColorGridViewAdapter(grid.getContext(), colorsSampleList, (ViewFlipper) findViewById(R.id.imageFlipper));
        // Grid callbacks edit the shared working sample and working position, then redraw through
        // refreshSelectionViews.
        adapter.setListener(new ColorGridViewAdapter.ColorGridListener() {
            @Override
            public void onItemDeleted(int position) {
                ColorcatchApplication application = ColorcatchApplication.getInstance();
                ColorSample sample = application.workingColorSample;
                String message = "We remove color at position : " + position;
                // After the removal, the harmony is regenerated under the custom name for the
                // smaller count.
                sample.removeColor(position);
                String message2 = "working color sample contain : " + sample.getColorCount() + " colors";
                HarmonyGenerator.refreshHarmony(sample, HarmonyGenerator.getCustomHarmonyName(sample.getColorCount()), false); // we regenerate harmony
                // We change working color pos if it is bigger than sample size
                if (application.workingColorPos > sample.getColorCount()) {
                    application.workingColorPos = sample.getColorCount();
                }
                // The current swatch follows the color that is now selected, so the swatch panel
                // opens on its pages.
                Color workingColor = application.workingColorSample.getColor(application.workingColorPos);
                if (workingColor != null) {
                    SwatchColor swatchColor = workingColor.resolveSwatchColor();
                    if (swatchColor != null) {
                        application.currentSwatch = swatchColor.getPage().getSwatch();
                    }
                }
                String message3 = "We call refreshSelectionViews in : " + new Exception().getStackTrace()[0].getMethodName();
                refreshSelectionViews(true);
            }

            @Override
            public void onDragPrepared() {

            }

            @Override
            public void onDragCancelled() {
                String message = "We call refreshSelectionViews in : " + new Exception().getStackTrace()[0].getMethodName();
                refreshSelectionViews(false);
            }

            @Override
            public void onItemReleased(int fromPosition) {
                ColorcatchApplication application = ColorcatchApplication.getInstance();
                List<Color> colorsSampleList = application.workingColorSample.getColors();
                if (colorsSampleList == null) {
                    return;
                }
                // When the last entry is the placeholder, the working position moves to that
                // placeholder whichever cell was released. Otherwise the released cell becomes the
                // working one. Grid indices are 0-based and sample positions 1-based, so releasing
                // grid index 1 selects position 2.
                if (colorsSampleList.get(colorsSampleList.size() - 1).isNullSwatchColor()) {
                    // last color is the empty one created for add
                    application.workingColorPos = colorsSampleList.size();
                } else {
                    Color selectedColor = application.workingColorSample.getColor(fromPosition + 1);
                    if (selectedColor != null) {
                        SwatchColor selectedSwatchColor = selectedColor.resolveSwatchColor();
                        if (selectedSwatchColor != null) {
                            application.currentSwatch = selectedSwatchColor.getPage().getSwatch();
                        }
                        application.workingColorPos = fromPosition + 1; // color positions start at 1
                        // Choosing a color from a card with an unavailable status warns the user,
                        // as initViews does for the starting color.
                        if (isColorCardUnavailable(fromPosition + 1)) {
                            showUnavailableColorCardDialog();
                        }
                    }
                }
                String message = "We call refreshSelectionViews in : " + new Exception().getStackTrace()[0].getMethodName();
                refreshSelectionViews(true);

            }

            @Override
            public void onItemDropped(int fromPosition, int toPosition, float touchX, float touchY) {
                ColorcatchApplication application = ColorcatchApplication.getInstance();
                String message = "Drag&Drop finished with color :" + fromPosition + " & " + toPosition + " WorkingColor pos = "
                        + application.workingColorPos;
                ColorSample sample = application.workingColorSample;
                List<Color> colorsSampleList = sample.getColors();
                if (colorsSampleList == null) {
                    return;
                }
                /**
                 * We exchange colors which have been dropped and switched
                 */
                HarmonyGenerator.refreshHarmony(sample, HarmonyGenerator.getCustomHarmonyName(sample.getColorCount()), false); // we regenerate harmony
                // The two Color objects stay where they are and only their swatch colors and
                // textures are swapped. Both values are read before any setter runs; otherwise the
                // second assignment would copy a value that was already overwritten. The indices
                // here are 0-based list positions.
                Color fromColor = colorsSampleList.get(fromPosition);
                Color toColor = colorsSampleList.get(toPosition);
                SwatchColor swatchColorFrom = fromColor.resolveSwatchColor();
                SwatchColor swatchColorTo = toColor.resolveSwatchColor();
                Texture textureFrom = fromColor.resolveTexture();
                Texture textureTo = toColor.resolveTexture();
                toColor.setSwatchColor(swatchColorFrom);
                toColor.setTexture(textureFrom);
                fromColor.setSwatchColor(swatchColorTo);
                fromColor.setTexture(textureTo);
                /**
                 * We change working color value when it is one of the colors dragged & dropped
                 */
                if (fromPosition + 1 == application.workingColorPos || toPosition + 1 == application.workingColorPos) {
                    // Both branches move the working position to toPosition + 1, the drop target.
                    // Example: working position 1 dragged from index 0 to index 2 becomes 3. When
                    // the working color was the drop target itself, the position keeps its value.
                    if (fromPosition + 1 == application.workingColorPos) {
                        application.workingColorPos = toPosition + 1;
                    } else {
                        application.workingColorPos = toPosition + 1;
                    }
                }

                // The modified flag matters later: cancel and back delete modified samples of type
                // 0 or 1, and the save button asks whether to overwrite or copy.
                sample.setModified(true);
                String message2 = "onDragFinish => WorkingColorPos before refresh : " + application.workingColorPos;
                String message3 = "We call refreshSelectionViews in : " + new Exception().getStackTrace()[0].getMethodName();
                refreshSelectionViews(true);

                String message4 = "onDragFinish => WorkingColorPos after refresh : " + application.workingColorPos;
            }
        });
        String message = "colorsSampleList size = " + colorsSampleList.size();
        // One column per color lays the sample out as a single row.
        grid.setNumColumns(colorsSampleList.size());
        grid.setAdapter(adapter);
        // creating the views for different modes of picking colors
        if (!application.isInstalling && !getResources().getBoolean(R.bool.color_design_type) || application.currentBitmap == null) {
            inflateSwatchView();
        } else {
            inflatePhotoPickerView();
            viewType = 5;
        }

        // harmonySample starts empty and is copied from the working sample here only when the
        // sample type is 2. Other paths copy it before harmonies are used.
        harmonySample = new ColorSample();
        if (application.workingColorSample.getSampleType() != null && application.workingColorSample.getSampleType().intValue() == 2) {
            harmonySample.copyFrom(application.workingColorSample);
        }

        Button suggestedHarmoniesButton = (Button) findViewById(R.id.suggestedHarmoniesButton);
        suggestedHarmoniesButton.setOnClickListener(this::onSuggestedHarmoniesClick);

        if (texturesEnabled && getResources().getBoolean(R.bool.has_textures_type_1)) {
            ImageButton specialEffectsButton = (ImageButton) findViewById(R.id.specialEffectsButton);
            specialEffectsButton.setVisibility(View.VISIBLE);
            specialEffectsButton.setOnClickListener(this::onSpecialEffectsClick);
        }
        // A connected cc3 device opens the device panel whatever panel was requested.
        if (application.cc3Connected) {
            onSegmentColorcatchClickListener(null);
        } else {
            String message2 = "actual colorView type is " + viewType + " we set it has view";
            selectViewType(viewType);
        }

        ImageButton saveColorButton = (ImageButton) findViewById(R.id.saveColorButton);
        saveColorButton.setOnClickListener(this.saveColorClickListener);

        // The redraw runs after the panel exists, so the grid, toolbar and panel all reflect the
        // working position.
        refreshSelectionViews(false);

        if (isColorCardUnavailable(application.workingColorPos)) {
            showUnavailableColorCardDialog();
        }
        return false;
    }

    /**
     * Non-cancelable warning. Its negative button switches to the closest colors panel (4) so that
     * a replacement can be picked; the positive button only closes it.
     */
    public final void showUnavailableColorCardDialog() {
        AlertDialogFragment dialog = AlertDialogFragment
                .newInstance(new AlertDialogFragment.DialogActionListener() {
                                 @Override
                                 public void onPositiveClick(int position) {
                                 }

                                 @Override
                                 public void onNegativeClick(int position) {
                                     ColorSelectActivity.this.setViewType(4);

                                 }
                             }, getString(R.string.colorselect_colorcard_unavailable),
                        getString(R.string.global_unavailable_colorcard), R.drawable.ic_action_warning, 0, false);
        dialog.setCancelable(false);
        dialog.show(getSupportFragmentManager(), "unavailable_color_card");

    }

    /**
     * A swatch with status 0 or 5 counts as unavailable. A position without a swatch never does.
     */
    public boolean isColorCardUnavailable(int pos) {
        Swatch swatch = ColorcatchApplication.getInstance().workingColorSample.getSwatch(pos);
        if (swatch != null) {
            int barcodeType = swatch.getStatus();
            return (barcodeType == 0 || barcodeType == 5);
        }
        return false;
    }

    /**
     * Switches panels through the segment handlers, so the tab highlight changes as well. Unknown
     * values fall back to the swatch panel.
     */
    public final void selectViewType(int viewType2) {
        switch (viewType2) {
            case 0:
                onSegmentWheelClickListener(null);
                break;
            case 1:
                onSegmentSwatchClickListener(null);
                break;
            case 2:
                onSegmentColorcatchClickListener(null);
                break;
            case 3:
                onSegmentColorSearchClickListener(null);
                break;
            case 4:
                onSegmentClosestColorClickListener(null);
                break;
            case 5:
                onSegmentPhotoPickerClickListener(null);
                break;
            default:
                onSegmentSwatchClickListener(null);
                break;
        }
    }

    /**
     * We free memory used by pictures with this method
     */
    public final void releaseCapturedBitmap() {
        // The application-wide photo is recycled and cleared, so later code finds no current
        // bitmap.
        BitmapUtils.recycle(ColorcatchApplication.getInstance().currentBitmap);
        ColorcatchApplication.getInstance().currentBitmap = null;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the 1-based working position stored by onSaveInstanceState.
        ColorcatchApplication.getInstance().workingColorPos = savedInstanceState.getInt("workingColorPos");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Besides the bundle entry, the current panel is written into the launch intent, because
        // onCreate reads colorViewType from the intent and not from the bundle.
        outState.putInt("workingColorPos", ColorcatchApplication.getInstance().workingColorPos);
        if (getIntent() != null) {
            getIntent().putExtra("colorViewType", viewType);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Covers a phone that started in landscape: the views are built on the first change that
        // arrives while initialized is false, and a missing working sample closes the activity as
        // in onCreate.
        if (!this.initialized && initViews()) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        if (viewType == 5) {
            // when we have no picture we recreate the photo picker layout
            View viewInflate = findViewById(R.id.colorsByPhotoPicker);
            View linearLayout = viewInflate.findViewById(R.id.homepageColorByPhotoPickerLinearLayout);
            if (linearLayout != null) {
                if (linearLayout.getVisibility() == View.VISIBLE) {
                    // The photo picker layout is replaced at the same child index, so the new
                    // inflation uses the resources of the new configuration. The fresh copy starts
                    // with the picker hidden and the placeholder shown, which matches the no-photo
                    // state.
                    ViewGroup parent = (ViewGroup) viewInflate.getParent();
                    int index = parent.indexOfChild(viewInflate);
                    parent.removeView(viewInflate);
                    LayoutInflater inflater = LayoutInflater.from(viewInflate.getContext());
                    View newInflate = inflater.inflate(R.layout.colors_by_photo_picker, parent, false);
                    parent.addView(newInflate, index);
                    viewInflate = newInflate;
                    View colorByPhotoPickerLayout = viewInflate.findViewById(R.id.colorByPhotoPickerLayout);
                    View colorByPhotoPickerSample = viewInflate
                            .findViewById(R.id.homepageColorByPhotoPickerLinearLayout);
                    colorByPhotoPickerLayout.setVisibility(View.GONE);
                    colorByPhotoPickerSample.setVisibility(View.VISIBLE);
                }
            }
        }

        // we remove the pipette overlay
        if (pipetteView != null) {
            RelativeLayout pipetteMovingLayout = (RelativeLayout) findViewById(R.id.pipetteMovingLayout);
            pipetteMovingLayout.removeView(pipetteView);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.log(Log.DEBUG, "ColorSelectActivity", "+++ ON RESUME +++");
        ColorcatchApplication.getInstance().callExternalProcess = false;
        this.canFinishOnStop = true;
        if (ColorcatchApplication.getInstance().isUsbActive) {
            if (viewType == 2) {
                Logger.log(Log.DEBUG, "ColorSelectActivity", "On resume we set Nano UI");
                setNanoView();
            }
        } else {
            if (viewType == 2) {
                if (ColorcatchApplication.getInstance().cc3Connected) {
                    Logger.log(Log.DEBUG, "ColorSelectActivity", "Colorcatch3 connected - we set paired view");
                    setColorcatchView(0);
                } else {
                    Logger.log(Log.DEBUG, "ColorSelectActivity", "On resume we set initColorcatchSelectActivity");
                    initColorcatchSelectView();
                }
            }
        }
    }

    /**
     * Gives this activity to the Nano connection in both listener roles. onActivityResult calls it
     * 1000 ms after calibration returns (request 1857).
     */
    private void registerNanoListeners() {
        ColorcatchApplication.getInstance().nanoConnection.setListener(this, this);
    }

    @Override
    public void onPause() {
        ColorcatchApplication application = ColorcatchApplication.getInstance();
        // A running USB measure is stopped before the activity leaves the foreground.
        if (application.isUsbActive) {
            stopNanoMeasure();
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        ColorcatchApplication application = ColorcatchApplication.getInstance();
        if (application.isUsbActive) {
            // Cancelling the extraction task sets its cancelled flag, which keeps onPostExecute
            // from touching views. A device left in measuring state 8 is put back to ready state
            // 3.
            if (computeColorsTask != null) {
                computeColorsTask.cancel(true);
                /**
                 * We reset device state when it was measuring
                 */
                if (application.nanoConnection != null && application.nanoConnection.nanoState.state == 8) {
                    application.nanoConnection.nanoState.state = 3;
                }
            }
        }
        String message = "onStop method : canFinishOnStop is set to = " + canFinishOnStop;
        // A close flag is reported only when no child screen was opened. A parent that handles
        // results as onActivityResult does here then closes too.
        if (canFinishOnStop) {
            Intent result = new Intent();
            result.putExtra("close", true);
            setResult(RESULT_CANCELED, result);
        }

        super.onStop();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        this.canFinishOnStop = true;
        ColorcatchApplication.getInstance().callExternalProcess = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        this.canFinishOnStop = true;
        ColorcatchApplication.getInstance().callExternalProcess = false;
    }

    /**
     * Keeps the loaded photo only for installing or color-design builds. When there is no sample,
     * it creates a blank single-color sample at position 1 on the default swatch, then redraws.
     */
    public void onImageLoaded(Bitmap bm) {
        ColorcatchApplication application = ColorcatchApplication.getInstance();
        if (application.isInstalling || getResources().getBoolean(R.bool.color_design_type)) {
            application.currentBitmap = bm;
        }
        // we create a sample if there is none

        if (application.workingColorSample == null) {
            ColorSample colorSample = new ColorSample();
            colorSample.setCreationDate(new Date());
            colorSample.setTemplateType(0);
            colorSample.setName("-");
            colorSample.setHarmony(HarmonyGenerator.getSingleColorName());
            colorSample.setHarmonyType(0);
            application.currentSwatch = application.defaultSwatch;
            application.workingColorSample = colorSample;
            application.workingColorPos = 1;

        }
        String message = "We call refreshSelectionViews in : " + new Exception().getStackTrace()[0].getMethodName();
        refreshSelectionViews(false);
    }

    /**
     * Builds in background the chooser intent to send the working color sample by e-mail
     */
    public static class PrepareColorSampleEmailTask extends AsyncTask<Void, Void, Intent> {
        /**
         * Weak reference, so the task does not keep a destroyed activity alive; each callback
         * checks it before touching the UI.
         */
        public WeakReference<BaseActivity> activityRef;

        public PrepareColorSampleEmailTask(BaseActivity activity) {
            this.activityRef = new WeakReference<>(activity);

        }

        @Override
        public void onPreExecute() {
            BaseActivity activity = activityRef.get();
            if (activity != null) {
                activity.showProgressHud();
            }
        }

        @Override
        public Intent doInBackground(Void... arg) {
            // The share intent for the working sample is built on a background thread and wrapped
            // in a chooser titled for sending by e-mail.
            ColorcatchApplication application = ColorcatchApplication.getInstance();
            final ColorSample colorSample = application.workingColorSample;
            final Intent sendEmail = ShareIntents.createSampleShareIntent(colorSample);
            return Intent.createChooser(sendEmail, application.getString(R.string.global_send_by_email));
        }

        @Override
        public void onPostExecute(final Intent result) {
            // The progress display is dismissed before the chooser opens. When the reference is
            // empty, the activity is gone and nothing is shown.
            BaseActivity activity = activityRef.get();
            if (activity != null) {
                activity.dismissProgressHud();
                activity.startActivity(result);
            }
        }

        @Override
        public void onCancelled(Intent intent) {
            BaseActivity activity = activityRef.get();
            if (activity != null) {
                activity.dismissProgressHud();
            }
        }
    }

    /**
     * Click listener for the items of the action dialogs.
     */
    public class SequenceDialogClickListener implements DialogInterface.OnClickListener {
        /**
         * Labels shown in the dialog. onClick maps the tapped index back to its label and
         * dispatches on that text, which lets the action dialog and the color values menu share
         * this listener.
         */
        public final CharSequence[] sequences;

        public SequenceDialogClickListener(final CharSequence[] sequences) {
            this.sequences = sequences;
        }

        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            ColorcatchApplication application = ColorcatchApplication.getInstance();
            final String clickedItemName = this.sequences[which].toString();
            // Export items match by prefix, and their ending picks the file extension: "demo",
            // "generic" or the default one.
            if (clickedItemName.startsWith(ColorSelectActivity.this.getString(R.string.import_export_colorsample))) {
                String extension = ColorSelectActivity.this.getString(R.string.exportExtension);
                if (clickedItemName.endsWith("demo")) {
                    extension = ColorSelectActivity.this.getString(R.string.demoExportExtension);
                } else if (clickedItemName.endsWith("generic")) {
                    extension = ColorSelectActivity.this.getString(R.string.genExportExtension);
                }
                ColorSample clr = application.workingColorSample;
                if (clr != null) {
                    ColorSelectActivity.this.exportColorSample(clr, extension);
                }
            } else if (clickedItemName.equals(ColorSelectActivity.this.getString(R.string.color_select_copy_to_clipboard))) {
                copyColorValuesToClipboard();
            } else if (clickedItemName.equals(ColorSelectActivity.this.getString(R.string.color_select_select_cmyk_profile))) {
                showCmykProfileDialog();
            } else if (NetworkUtils.checkNetwork(ColorSelectActivity.this)) {
                if (this.sequences[which].equals(ColorSelectActivity.this.getString(R.string.global_send_by_email))) {
                    ColorSelectActivity.this.canFinishOnStop = false;
                    application.callExternalProcess = true;
                    final PrepareColorSampleEmailTask task = new PrepareColorSampleEmailTask(ColorSelectActivity.this);
                    task.execute();
                } else if (this.sequences[which].equals(ColorSelectActivity.this.getString(R.string.facebook_share_project_with_twitter))) {
                    ColorSelectActivity.this.canFinishOnStop = false;
                    application.callExternalProcess = true;
                    Activity activity = ColorSelectActivity.this;
                    activity.startActivity(Intent.createChooser(
                            ShareIntents.createSharePhotoIntent(application.workingColorSample, "twi",
                                    BitmapUtils.shareImage(activity)),
                            ColorSelectActivity.this.getString(R.string.facebook_share)));
                }
            }
        }
    }

    /**
     * Each returning screen first resets the external-process flag and canFinishOnStop. On phones
     * below Android O the orientation is locked back to portrait.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String message = "onActivityResult : canFinishOnStop is set to = " + canFinishOnStop + " ** Request Code is : " + requestCode
                + " ** Result Code : " + resultCode;
        ColorcatchApplication application = ColorcatchApplication.getInstance();
        application.callExternalProcess = false;
        canFinishOnStop = true;
        if (!getResources().getBoolean(R.bool.is_tablet) && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // A child that finished with close=true is passed on: a modified working sample is
        // deleted, the same data is returned with RESULT_CANCELED and this activity finishes.
        // Otherwise the request code selects the follow-up.
        if (data != null && data.getBooleanExtra("close", false)) {
            // we clean sample color if it is not stored
            if (application.workingColorSample.isModified()) {
                application.workingColorSample.delete();
            }
            setResult(RESULT_CANCELED, data);
            finish();
        } else {
            switch (requestCode) {
                // 352 is the swatch picker. On OK, unless this activity was launched with
                // is_closest_color_view_type, the returned newSwatchId is looked up and applied
                // through changeSwatch; an id with no match only redraws.
                case 352:
                    String message2 = "onActivityResult for swatchSelectionActivity " + resultCode;
                    if (resultCode == RESULT_OK && !(getIntent().getBooleanExtra("is_closest_color_view_type", false)) && data != null) {
                        QueryBuilder<Swatch> builder = application.daoSession.getSwatchDao().queryBuilder();
                        builder.where(SwatchDao.Properties.Id.eq(data.getLongExtra("newSwatchId", 0L)));
                        Swatch newSwatch = builder.unique();
                        if (newSwatch != null) {
                            changeSwatch(newSwatch);
                        } else {
                            String message3 = "We call refreshSelectionViews in : " + new Exception().getStackTrace()[0].getMethodName();
                            refreshSelectionViews(false);
                        }
                    }
                    break;
                // 1240 is the Bluetooth enable request. Nothing is done here; onBluetoothOn and
                // onBluetoothOff update the panel.
                case 1240:
                    break;
                // 1247 is the discoverable request from ensureDiscoverable. When it is refused,
                // the panel goes back to the connect view (1).
                case 1247:
                    if (resultCode == RESULT_CANCELED) {
                        setColorcatchView(1);
                    }
                    break;
                // 1857 is user calibration. When a USB device is active, listeners are registered
                // again after a 1000 ms delay.
                case 1857:
                    if (ColorcatchApplication.getInstance().isUsbActive) {
                        Handler mHandler = new Handler();
                        mHandler.postDelayed(this::registerNanoListeners, 1000L);
                    }
                    break;
                // 3240 is the country picker; a confirmed country opens the shop.
                case 3240:
                    if (resultCode == RESULT_OK) {
                        openShop();
                    }
                    break;
                // 6340 is harmony selection. On OK the harmony sample is copied again from the
                // working sample; the views are redrawn either way. 6342 (texture selection) only
                // redraws.
                case 6340:
                    if (resultCode == RESULT_OK) {
                        harmonySample.copyFrom(application.workingColorSample);
                    }
                    refreshSelectionViews(false);
                    break;
                case 6342:
                    refreshSelectionViews(false);
                    break;
                case NetworkUtils.NETWORK_SETTINGS_REQUEST:
                    if (resultCode == RESULT_CANCELED) {
                        String message4 = "Result Canceled for Network_setting_activity_request_Code : canFinishOnStop is "
                                + canFinishOnStop + " -- CallExternalProcess is " + application.callExternalProcess;
                    }
                    break;
                // 1337 loads the camera photo. 1338 loads the chosen image's URI, which needs the
                // result data.
                case 1337:
                    if (resultCode == Activity.RESULT_OK) {
                        loadImage(requestCode, null);
                    }
                    break;
                case 1338:
                    if (resultCode == Activity.RESULT_OK && data != null) {
                        Uri selectedImage = data.getData();
                        loadImage(requestCode, selectedImage);
                    }
                    break;
                default:
            }
        }
    }

    /**
     * Sets the color measured by the Colorcatch in the working ColorSample
     *
     * @param data
     */
    public void applyMeasuredColor(SwatchColor data) {
        // Same steps as selectSwatchColor, except that only the grid and toolbar are redrawn,
        // leaving the device panel as it is, and the texture is kept.
        ColorcatchApplication application = ColorcatchApplication.getInstance();
        HarmonyGenerator.applyHarmony(application.workingColorSample, data, application.workingColorPos);
        application.workingColorSample.getColor(application.workingColorPos).setIsNullSwatchColor(false);
        harmonySample.copyFrom(application.workingColorSample);
        refreshColorSampleGrid();
        refreshToolbarButtons();
    }

    private void onSearchedColorClick(final AdapterView parent, final View view, final int position, final long id) {
        // The keyboard is hidden before the result is applied at the working position. The
        // placeholder flag is then cleared and harmonySample follows the change.
        hideSearchKeyboard();
        final ColorcatchApplication application = ColorcatchApplication.getInstance();
        final SwatchColor data = (SwatchColor) ColorSelectActivity.this.swatchSearchListView.getAdapter().getItem(position);
        HarmonyGenerator.applyHarmony(application.workingColorSample, data, application.workingColorPos);
        application.workingColorSample.getColor(application.workingColorPos).setIsNullSwatchColor(false);
        harmonySample.copyFrom(application.workingColorSample);
        String message = "We call refreshSelectionViews in : " + new Exception().getStackTrace()[0].getMethodName();
        refreshSelectionViews(false);
    }

    /**
     * @param data
     */
    private void onWheelSelectionColorSelected(final SwatchColor data) {
        // Moves the wheel to the chosen color and syncs the saturation bar as progress = max ×
        // saturation; a max of 100 and saturation 0.35 give 35. The color is then applied through
        // selectSwatchColor.
        String message = "onSelectSwatchColor on colorPickerSelectionView - we picked on color" + data.getFullName();
        colorPickerView.setSwatchColor(data);
        View colorPickerLayout = findViewById(R.id.colorsByPicker);
        SeekBar seekBarSaturation = (SeekBar) colorPickerLayout.findViewById(R.id.seekBarSaturation);
        seekBarSaturation.setProgress((int) (seekBarSaturation.getMax() * colorPickerView.getSaturation() / 1.0));
        String message2 = "We have selected swatchColor :" + data.getName() + " -- updating ColorSample at position "
                + ColorcatchApplication.getInstance().workingColorPos;
        selectSwatchColor(data);
    }

    private void onSwatchPageColorClick(SwatchColor swatchColor) {
        String message = swatchColor + " has been selected";
        // Taps are ignored while the recycler is laying out or scrolling, so a touch that stops a
        // fling does not also select a color.
        if (!swatchPagesRecycler.isComputingLayout() && swatchPagesRecycler.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
            selectSwatchColor(swatchColor);
        }
    }

    private void onPhotoPickerColorSelected(SwatchColor color) {
        // The picker marker moves to the chosen color before the color is applied.
        photoPickerView.setSwatchColor(color);
        String message = "We have selected swatchColor :" + color.getName() + " -- updating ColorSample at position "
                + ColorcatchApplication.getInstance().workingColorPos;
        selectSwatchColor(color);
    }

    /**
     * Nano and pipette choices are applied directly; there is no picker view to move first.
     */
    private void onNanoSelectionColorSelected(SwatchColor color) {
        String message = "We have selected swatchColor :" + color.getName() + " -- updating ColorSample at position "
                + ColorcatchApplication.getInstance().workingColorPos;
        selectSwatchColor(color);
    }

    private void onPipetteSelectionColorSelected(SwatchColor color) {
        String message = "We have selected swatchColor :" + color.getName() + " -- updating ColorSample at position "
                + ColorcatchApplication.getInstance().workingColorPos;
        selectSwatchColor(color);
    }

    @Override
    public void onDeviceConnected(final BluetoothHelper device) {
        Logger.log(Log.INFO, "ColorSelectActivity", "**** Colorcatch Connected ****");
        if (this.viewType == 2) {
            String serial = ColorcatchApplication.getInstance().applicationState.getColorcatchSN();
            String pass = ColorcatchApplication.getInstance().applicationState.getColorcatchPass();
            Logger.log(Log.DEBUG, "ColorSelectActivity",
                    "Serial is : " + serial + " --- password set : " + StringUtils.isNotEmpty(pass) + " --- and package name is " + this.getPackageName());
            // Password has not been retrieved yet
            if (getResources().getBoolean(R.bool.canUpdateSwatchFromWeb) && StringUtils.isNotEmpty(serial) && StringUtils.isEmpty(pass)) {
                Logger.log(Log.DEBUG, "ColorSelectActivity", "We launch pass request activity");
                startActivityForResult(new Intent(this, ColorcatchPassRequestActivity.class), 1778);
            } else {
                Logger.log(Log.DEBUG, "ColorSelectActivity", "We launch standard connection view");
                this.setColorcatchView(0); // Colorcatch is paired
            }
        }
    }

    @Override
    public void onPaired(final BluetoothHelper device) {
        Logger.log(Log.INFO, "ColorSelectActivity", "Colorcatch Paired");
        if (this.viewType == 2) {
            this.setColorcatchView(1); // Connect button
        }
    }

    @Override
    public void onDeviceDisconnected(final BluetoothHelper device) {
        Logger.log(Log.WARN, "ColorSelectActivity", "**** Colorcatch disconnected ****");
        if (this.viewType == 2) {
            this.resetMeasures();
            this.setColorcatchView(4); // Bluetooth is off
        }
    }

    @Override
    public void onBluetoothOn(final BluetoothHelper device) {
        super.onBluetoothOn(device);
        if (this.viewType == 2) {
            this.setColorcatchView(1); // Connect button
        }
        Logger.log(Log.VERBOSE, "ColorSelectActivity", "Bluetooth turned on");
    }

    @Override
    public void onBluetoothOff(final BluetoothHelper device) {
        super.onBluetoothOff(device);
        if (this.viewType == 2) {
            this.setColorcatchView(4); // Bluetooth is off
        }
        Logger.log(Log.VERBOSE, "ColorSelectActivity", "Bluetooth turned off");
    }

    @Override
    public void onLedsStatusChanged() {
        if (this.viewType == 2) {
            if (ColorcatchApplication.getInstance().nanoConnection.ledsStatus == 4) {
                if (ColorcatchApplication.getInstance().nanoConnection.nanoState.state == 8) {
                    ColorcatchApplication.getInstance().nanoConnection.requestImage();
                }
            } else {
                byte status = ColorcatchApplication.getInstance().nanoConnection.ledsStatus;
            }
        }
    }

    @Override
    public void onButtonStateChanged(boolean isReady) {
        if (this.viewType == 2 && isReady) {
            runOnUiThread(() -> onNanoReady());
        }
    }

    @Override
    public void onBatteryLevel(int level) {
        if (viewType == 2) {
            String message = "****** We received battery level : " + level;
            if (ColorcatchApplication.getInstance().nanoConnection.nanoState.batteryLevel != level) {
                ColorcatchApplication.getInstance().nanoConnection.nanoState.batteryLevel = level;
                runOnUiThread(() -> refreshBatteryView());
            }
        }
        super.onBatteryLevel(level);
    }

    /**
     * Method called when an image is received from the Nano
     *
     * @param imageData
     */
    @Override
    public void onReceiveImage(ByteBuffer imageData) {
        // Frames arrive off the UI thread, so view work is posted with runOnUiThread. A valid
        // frame is stored in the shared device state and shown; the first frame after a measure
        // starts also re-enables the buttons. A frame that arrives while isImageToTreat is false
        // is skipped, and the flag is set back to true.
        String message = "We are treating case we are receiving an image... isImageToTreat is " + isImageToTreat;
        if (this.viewType == 2) {
            if (imageData != null) {
                if (isImageToTreat) {
                    if (!nanoButtonsEnabled) {
                        nanoButtonsEnabled = true;
                        ColorSelectActivity activity = this;
                        runOnUiThread(() -> activity.refreshNanoButtons());
                    }

                    ColorcatchApplication.getInstance().nanoConnection.nanoState.imageData = imageData.array();
                    runOnUiThread(() -> showNanoImage());
                } else {
                    isImageToTreat = true;
                }
            } else {
                // when image is corrupted we request a new one
                try {
                    // A null buffer is treated as a broken frame. After a 40 ms pause on this
                    // callback thread, another frame is requested.
                    Thread.sleep(40L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (ColorcatchApplication.getInstance().nanoConnection != null) {
                    ColorcatchApplication.getInstance().nanoConnection.requestImage();
                }
            }
        }
    }

    @Override
    public void onNanoConnected(boolean connected) {
        String message = "Nano is now " + (connected ? "connected" : "disconnected");

        // refresh buttons
        runOnUiThread(() -> onNanoConnectionRefresh());
    }

    @Override
    public void onSamplesUpdated(final BluetoothHelper device, final int[] rgb) {
        Logger.log(Log.VERBOSE, "ColorSelectActivity", "Colorcatch Color received");
        if (this.viewType == 2) {
            this.displayMeasuredColor(rgb, ++this.measureCount);
        }
    }

    /**
     * Method to change the main view of Colors By Colorcatch
     *
     * @param state
     */
    public void setColorcatchView(int state) {
        // The state is stored first, because BluetoothButtonClickListener branches on it. A panel
        // missing at this point is reported and inflated on the spot before its child views are
        // looked up.
        colorcatchState = state;
        View colorcatchSelect = findViewById(R.id.colorsByColorcatch);
        if (colorcatchSelect == null) {
            Logger.logAndReport(Log.WARN, "ColorSelectActivity",
                    "colorByColorcatchViewInflated is null on setColorCatchView for viewType " + state, true);
            inflateColorcatchView();
            colorcatchSelect = findViewById(R.id.colorsByColorcatch);
        }
        LinearLayout startColorcatchLayout = (LinearLayout) colorcatchSelect.findViewById(R.id.layoutStartColorcatch);
        LinearLayout measureInfosLayout = (LinearLayout) colorcatchSelect.findViewById(R.id.layoutColorDisplay);
        Button discoverNewDeviceButton = (Button) colorcatchSelect.findViewById(R.id.buttonDiscoverDevice);
        ImageButton connectNewDeviceButton = (ImageButton) colorcatchSelect.findViewById(R.id.buttonDiscoverNewDevice);
        TextView firstLine = (TextView) colorcatchSelect.findViewById(R.id.textViewColorcatchFirstLine);
        TextView secondLine = (TextView) colorcatchSelect.findViewById(R.id.textViewColorcatchSecondLine);
        switch (state) {
            case 0: // device connected, ready to measure
                startColorcatchLayout.setVisibility(View.VISIBLE);
                measureInfosLayout.setVisibility(View.GONE);
                firstLine.setText(R.string.colorcatch_manager_device_connected_measure);
                firstLine.setVisibility(View.VISIBLE);
                secondLine.setVisibility(View.GONE);
                discoverNewDeviceButton.setVisibility(View.GONE);
                connectNewDeviceButton.setVisibility(View.GONE);
                findViewById(R.id.colorcatchNanoLayout).setVisibility(View.GONE);
                findViewById(R.id.textViewConnectColorcatch).setVisibility(View.GONE);
                break;
            case 1:
                startColorcatchLayout.setVisibility(View.VISIBLE);
                measureInfosLayout.setVisibility(View.GONE);
                firstLine.setText(R.string.colorcatch_manager_connect_colorcatch);
                firstLine.setVisibility(View.VISIBLE);
                // When a paired device is known, the discover button is offered; otherwise the
                // connect-new-device button and a start hint are shown.
                if (BluetoothHelper.hasPairedDevice()) {
                    discoverNewDeviceButton.setVisibility(View.VISIBLE);
                    connectNewDeviceButton.setVisibility(View.GONE);
                    secondLine.setVisibility(View.GONE);
                } else {
                    secondLine.setText(R.string.colorcatch_manager_start_colorcatch);
                    discoverNewDeviceButton.setVisibility(View.GONE);
                    connectNewDeviceButton.setVisibility(View.VISIBLE);
                    secondLine.setVisibility(View.VISIBLE);
                }
                break;
            case 2: // bluetooth is on we discover
                startColorcatchLayout.setVisibility(View.VISIBLE);
                measureInfosLayout.setVisibility(View.GONE);
                firstLine.setText(R.string.colorcatch_manager_connect_colorcatch);
                secondLine.setText(R.string.colorcatch_manager_start_colorcatch_discover);
                firstLine.setVisibility(View.VISIBLE);
                secondLine.setVisibility(View.VISIBLE);
                discoverNewDeviceButton.setVisibility(View.GONE);
                connectNewDeviceButton.setVisibility(View.GONE);
                break;
            case 3: // UI when color have been measured
                // State 3 shows only the measurement list that displayMeasuredColor fills.
                startColorcatchLayout.setVisibility(View.GONE);
                measureInfosLayout.setVisibility(View.VISIBLE);
                break;
            case 4: // Initial layout when bluetooth is off
                startColorcatchLayout.setVisibility(View.VISIBLE);
                measureInfosLayout.setVisibility(View.GONE);
                firstLine.setText(R.string.colorcatch_manager_connect_colorcatch);
                firstLine.setVisibility(View.VISIBLE);
                secondLine.setText(R.string.colorcatch_manager_bluetooth_off);
                secondLine.setVisibility(View.VISIBLE);
                discoverNewDeviceButton.setVisibility(View.GONE);
                connectNewDeviceButton.setVisibility(View.VISIBLE);
                findViewById(R.id.colorcatchNanoLayout).setVisibility(View.VISIBLE);
                findViewById(R.id.textViewConnectColorcatch).setVisibility(View.VISIBLE);
                break;
            case 5: // Initial layout when BT is not available

                startColorcatchLayout.setVisibility(View.VISIBLE);
                measureInfosLayout.setVisibility(View.GONE);
                firstLine.setText(R.string.colorcatch_manager_bluetooth_not_supported);
                firstLine.setVisibility(View.VISIBLE);
                secondLine.setVisibility(View.GONE);

                discoverNewDeviceButton.setVisibility(View.GONE);
                connectNewDeviceButton.setVisibility(View.GONE);
                break;
            default:
        }
    }

    /**
     * We call this method when a color has been really selected.
     *
     * @param swatchColor
     */
    public final void selectSwatchColor(final SwatchColor swatchColor) {
        // Common path for picker choices. It applies the color at the working position through the
        // harmony generator, clears the placeholder flag, syncs harmonySample and redraws. A color
        // with an image path removes any texture. Nothing happens without a working sample, or
        // when the position holds no color after applying.
        ColorcatchApplication application = ColorcatchApplication.getInstance();
        if (application.workingColorSample != null) {
            HarmonyGenerator.applyHarmony(application.workingColorSample, swatchColor, application.workingColorPos);
            Color colorSample = application.workingColorSample.getColor(application.workingColorPos);
            if (colorSample != null) {
                colorSample.setIsNullSwatchColor(false);
                if (StringUtils.isNotEmpty(swatchColor.getImagePath())) {
                    colorSample.setTexture(null);
                }

                harmonySample.copyFrom(application.workingColorSample);
                refreshSelectionViews(false);
            }
        }
    }

    /**
     * Starts the user calibration with the Nano device
     *
     * @param mView
     */
    private void startUserCalibration(View mView) {
        // Opens calibration in user mode. On return (1857), listeners are registered again.
        Intent toCal = new Intent(this, NanoConnectionAndCalibrationActivity.class);
        toCal.putExtra(getString(R.string.user_calibration), true);
        startActivityForResult(toCal, 1857);
    }

    /**
     * Method called when the user click on save color button
     */
    public final View.OnClickListener saveColorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // canFinishOnStop is cleared first because each save path finishes with RESULT_OK
            // itself. Type 0 is saved as a standalone color set, type 1 belongs to the current
            // project, and other types only return OK.
            ColorSelectActivity.this.canFinishOnStop = false;
            final ColorcatchApplication application = ColorcatchApplication.getInstance();
            if (application.workingColorSample != null) {
                Logger.logAndReport(Log.INFO, "ColorSelectActivity",
                        "workingColorSample type is " + application.workingColorSample.getSampleType(), true);
                if (application.workingColorSample.getSampleType() != null && application.workingColorSample.getSampleType().intValue() == 0) {
                    // An unmodified type-0 sample is saved in place; in installing or color-design
                    // builds the captured photo is stored first. A modified one brings up a yes/no
                    // prompt: yes overwrites, no saves a copy.
                    if (!application.workingColorSample.isModified()) {
                        if ((application.isInstalling || getResources().getBoolean(R.bool.color_design_type)) && application.currentBitmap != null) {
                            savePhotoForSample(application.workingColorSample);
                        }
                        saveColorSample(application.workingColorSample, true);
                    } else {
                        AlertDialogFragment dialog = AlertDialogFragment
                                .newInstance(new AlertDialogFragment.DialogActionListener() {
                                                 @Override
                                                 public void onPositiveClick(int position) {
                                                     final ColorcatchApplication application = ColorcatchApplication.getInstance();
                                                     // Overwriting stores the captured photo only when
                                                     // the sample has no image yet.
                                                     if (StringUtils.isEmpty(application.workingColorSample.getImageURL())) {
                                                         if (application.currentBitmap != null) {
                                                             savePhotoForSample(application.workingColorSample);
                                                         }
                                                     }
                                                     saveColorSample(application.workingColorSample, true);
                                                 }

                                                 @Override
                                                 public void onNegativeClick(int position) {
                                                     // We create a copy of the actual sample
                                                     final ColorSample newColorSample = new ColorSample();
                                                     final ColorcatchApplication application = ColorcatchApplication.getInstance();

                                                     // The copy gets a new creation date. When the
                                                     // original has an image, the copy gets a new
                                                     // "Photo_" plus milliseconds name, and both the full
                                                     // image and the thumbnail are duplicated; without an
                                                     // image, the captured bitmap is saved for it. The
                                                     // working sample is then deleted and the copy saved.
                                                     newColorSample.copyFrom(application.workingColorSample);
                                                     newColorSample.setCreationDate(new Date());
                                                     if (application.workingColorSample.getImageURL() != null) {
                                                         newColorSample.setImageURL(
                                                                 "Photo_" + new Date().getTime());
                                                         // We copy original photo to new
                                                         FilesUtils.duplicateSandboxFile(application.workingColorSample.getImageURL() + ".png",
                                                                 newColorSample.getImageURL() + ".png");
                                                         FilesUtils.duplicateSandboxFile(application.workingColorSample.getImageURL() + "_thumb.png",
                                                                 newColorSample.getImageURL() + "_thumb.png");
                                                     } else if (application.currentBitmap != null) {
                                                         savePhotoForSample(newColorSample);
                                                     }
                                                     application.workingColorSample.delete();
                                                     saveColorSample(newColorSample, true);
                                                 }
                                             }, ColorSelectActivity.this.getString(R.string.painting_save_color_palette),
                                        ColorSelectActivity.this.getString(R.string.colorselect_save_my_color_copy_question),
                                        R.drawable.ic_save_black_48dp, 0, true);

                        dialog.setCancelable(true);
                        dialog.show(ColorSelectActivity.this.getSupportFragmentManager(), "save_color_palette");
                        // Button labels are set after the dialog has been shown.
                        dialog.setButtonLabels(R.string.global_yes, R.string.global_no);
                    }
                } else if (application.workingColorSample.getSampleType() != null && application.workingColorSample.getSampleType().intValue() == 1) {
                    // Project samples are attached to the DAO session and saved. The project's
                    // cached sample list is then reset and its modification date saved before OK
                    // is returned.
                    application.workingColorSample.attachDao(application.daoSession);
                    application.workingColorSample.save();
                    application.currentProject.resetColorSamples();
                    application.currentProject.setModificationDate(new Date());
                    application.currentProject.save();
                    ColorSelectActivity.this.setResult(RESULT_OK);
                    ColorSelectActivity.this.finish();
                } else {
                    String message2 = "ColorSample is from type : ColorSample.SAMPLE_TYPE_PHOTO :-> " + application.workingColorSample.getSampleType();
                    ColorSelectActivity.this.setResult(RESULT_OK);
                    ColorSelectActivity.this.finish();
                }
            }
        }
    };

    /**
     * Saves the captured photo under a new name for the given sample
     *
     * @param colorSample
     */
    public final void savePhotoForSample(final ColorSample colorSample) {
        // The image name is "Photo_" plus the current milliseconds; the bitmap and its thumbnail
        // are written under that name.
        colorSample.setImageURL("Photo_" + new Date().getTime());
        FilesUtils.saveBitmapWithThumb(ColorcatchApplication.getInstance().currentBitmap, colorSample.getImageURL(), true);
    }

    /**
     * Method called when the user click on the cancel button
     *
     * @param view
     */
    public void cancelColorEditing(View view) {
        ColorcatchApplication application = ColorcatchApplication.getInstance();
        // Cancelling discards unsaved editing samples of type 0 or 1 (as the "close" path does). A
        // sample with a null type is left untouched.
        if (application.workingColorSample != null && application.workingColorSample.getSampleType() != null && application.workingColorSample.isModified()
                && (application.workingColorSample.getSampleType().intValue() == 0 || application.workingColorSample.getSampleType().intValue() == 1)) {
            application.workingColorSample.delete();
        }
        // Setting it to true makes onStop report a close to the caller.
        this.canFinishOnStop = true;
        finish();
    }

    /**
     * Method called to display the swatch selection view
     *
     * @param view The view on which the click occur
     */
    public void displaySwatchSelectionView(View view) {
        // Opens the swatch picker on the current swatch. The flag is true when the request comes
        // from any panel other than swatch pages. The result comes back under 352.
        final Intent intent = new Intent(this.getApplicationContext(), SwatchSelectionActivity.class);
        intent.putExtra("swatchId", ColorcatchApplication.getInstance().currentSwatch.getEntityId());
        intent.putExtra("is_closest_color_view_type", this.viewType != 1);
        this.canFinishOnStop = false;
        this.startActivityForResult(intent, 352);
    }

    /**
     * Method called when user click on the suggested harmonies button
     *
     * @param v
     */
    private void onSuggestedHarmoniesClick(View v) {
        // Color-design builds open the shop when a country is stored and the country picker
        // otherwise (3240). Other builds copy the working sample into harmonySample and open
        // harmony selection (6340).
        if (getResources().getBoolean(R.bool.color_design_type)) {
            String selectedCountry = PreferenceStore.getString("SELECTED_COUNTRY", "");
            if ((PreferenceStore.contains("SELECTED_COUNTRY") && !StringUtils.isEmpty(selectedCountry))) {
                openShop();
            } else {
                this.canFinishOnStop = false;
                startActivityForResult(new Intent(ColorcatchApplication.getAppContext(), SelectCountryActivity.class), 3240);
            }
        } else {
            harmonySample.copyFrom(ColorcatchApplication.getInstance().workingColorSample);
            final Intent displayStore = new Intent(ColorcatchApplication.getAppContext(), HarmonySelectActivity.class);
            this.canFinishOnStop = false;
            String message = "HarmonySelectActivity will be launch : canFinishOnStop is set to = " + this.canFinishOnStop;
            ColorSelectActivity.this.startActivityForResult(displayStore, 6340);
        }
    }

    /**
     * Builds the shop link from the sample's color codes, a quantity of 1 per code, the suffix for
     * the stored country, the language and the app version. Example: codes A and B give "A,B" and
     * "1,1". The two country arrays are parallel, so the suffix sits at the country's index. With
     * no suffix, nothing happens. The sample is saved without finishing before the browser opens.
     */
    public final void openShop() {
        ColorcatchApplication application = ColorcatchApplication.getInstance();
        Resources res = ColorcatchApplication.getAppContext().getResources();
        List<String> mColorCodes = application.workingColorSample.getColorCodes();

        String colorCodes = TextUtils.join(",", mColorCodes);
        String[] strArray = new String[mColorCodes.size()];
        Arrays.fill(strArray, "1");
        String itemsQuantities = TextUtils.join(",", Arrays.asList(strArray));
        String selectedCountry = PreferenceStore.getString("SELECTED_COUNTRY", ""); // we get it from app prefs
        Logger.log(Log.VERBOSE, "ColorSelectActivity", "Obtained country from prefs is : " + selectedCountry);
        List<String> countriesIso = Arrays.asList(res.getStringArray(R.array.countries_iso));
        List<String> countriesSuffix = Arrays.asList(res.getStringArray(R.array.countries_suffix));
        if (countriesIso.size() != 0 && countriesSuffix.size() != 0) {
            String suffix = null;
            if (countriesIso.contains(selectedCountry)) {
                suffix = countriesSuffix.get(countriesIso.indexOf(selectedCountry));
            }
            if (!StringUtils.isEmpty(suffix)) {
                final String shopUrl = getString(R.string.shop_url, suffix, colorCodes, itemsQuantities,
                        StringUtils.languageCode().toLowerCase(), Integer.valueOf(DisplayUtils.versionCode()));
                saveColorSample(application.workingColorSample, false);

                Logger.log(Log.VERBOSE, "ColorSelectActivity", "Obtained shopping url is : " + shopUrl);
                application.callExternalProcess = true;
                this.canFinishOnStop = false;
                final Intent showStoreIntent = new Intent(Intent.ACTION_VIEW);
                showStoreIntent.setData(Uri.parse(shopUrl));
                this.startActivity(showStoreIntent);
            }
        }
    }

    /**
     * Method to handle the user choice of a CMYK profile
     *
     * @param di
     * @param which
     */
    private void onCmykProfileSelected(final DialogInterface di, final int which) {
        // which is the index in the profile description list shown by showCmykProfileDialog.
        ColorManager.getInstance().setCmykProfile(which);
        // we refresh color values
        refreshColorValues();
    }

    /**
     * @param requestCode
     * @param uri
     */
    public final void loadImage(final int requestCode, final Uri uri) {
        // Shows progress and loads the image on a separate thread. ImageLoadThread dismisses the
        // progress and hands the bitmap back on the UI thread.
        progressHud = ProgressHud.createWithOptions(this, null, getString(R.string.global_in_progress), true, false, null);
        new ImageLoadThread(this, requestCode, uri).start();
    }

    public void choosePictureFromLibrary(View view) {
        // Leaving for the gallery or the camera must not end the flow, so both flags are set
        // before the request.
        this.canFinishOnStop = false;
        ColorcatchApplication.getInstance().callExternalProcess = true;
        requestGalleryPermission();
    }

    public void takeAPicture(View view) {
        this.canFinishOnStop = false;
        ColorcatchApplication application = ColorcatchApplication.getInstance();
        application.callExternalProcess = true;
        takePhoto();

    }

    /**
     * Method called to show a full screen color sample
     *
     * @param view
     */
    public void displayFullScreenColorSampleView(View view) {
        // LaNail builds open the skin and nail length screen; other builds open the full-screen
        // sample view.
        this.canFinishOnStop = false;
        if (this.isLaNail) {
            startActivityForResult(new Intent(ColorcatchApplication.getAppContext(), SkinAndNailLengthSelectActivity.class),
                    3718);
        } else {
            startActivityForResult(new Intent(ColorcatchApplication.getAppContext(), FullScreenColorSampleActivity.class), 1776);
        }
    }

    public void displayInternetStore(View view) {
        // Color-design builds reuse the harmony selection screen (6340); other builds open the
        // store after a network check.
        if (getResources().getBoolean(R.bool.color_design_type)) {
            harmonySample.copyFrom(ColorcatchApplication.getInstance().workingColorSample);
            Intent intent = new Intent(ColorcatchApplication.getAppContext(), HarmonySelectActivity.class);
            this.canFinishOnStop = false;
            startActivityForResult(intent, 6340);
        } else if (NetworkUtils.checkNetwork(this)) {
            this.canFinishOnStop = false;
            startActivityForResult(new Intent(ColorcatchApplication.getAppContext(), InternetStoreActivity.class), 1854);
        }
    }

    public void onColorcatch3ImageClick(final View v) {
        // Information dialog about the device; both buttons only close it.
        AlertDialogFragment dialog = AlertDialogFragment
                .newInstance(new AlertDialogFragment.DialogActionListener() {
                                 @Override
                                 public void onPositiveClick(int position) {
                                 }

                                 @Override
                                 public void onNegativeClick(int position) {
                                 }
                             }, "COLORCATCH 3",
                        ColorSelectActivity.this.getString(R.string.colorcatch_manager_connect_colorcatch), -1, 0, false);
        dialog.show(this.getSupportFragmentManager(), "Colorcatch3ImageClick");
    }

    public void onNanoImageClick(final View v) {
        AlertDialogFragment dialog = AlertDialogFragment
                .newInstance(new AlertDialogFragment.DialogActionListener() {
                                 @Override
                                 public void onPositiveClick(int position) {
                                 }

                                 @Override
                                 public void onNegativeClick(int position) {
                                 }
                             }, "COLORCATCH NANO", ColorSelectActivity.this.getString(R.string.nano_intro_message),
                        -1, 0, false);
        dialog.show(this.getSupportFragmentManager(), "NanoImageClick");
    }

    /**
     * Method called to display the action selection view : send by e-mail, share, export
     *
     * @param v on which the click occur
     */
    public void displayActionSelectionView(View v) {
        // Items: e-mail always, share when the application allows it, export when the canExport
        // resource is set. SequenceDialogClickListener handles the choice.
        final List<String> actionButtonsLabels = new ArrayList<>();

        actionButtonsLabels.add(this.getString(R.string.global_send_by_email));
        if (ColorcatchApplication.getInstance().canShare) {
            actionButtonsLabels.add(this.getString(R.string.facebook_share_project_with_twitter));
        }
        if (this.getResources().getBoolean(R.bool.canExport)) {
            actionButtonsLabels.add(this.getString(R.string.import_export_colorsample));
        }
        final CharSequence[] sequences = new CharSequence[actionButtonsLabels.size()];
        actionButtonsLabels.toArray(sequences);
        DialogInterface.OnClickListener listener = new SequenceDialogClickListener(sequences);
        String message = "displayActionSelectionView method : canFinishOnStop is set to = " + this.canFinishOnStop;
        AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, androidx.appcompat.R.style.Theme_AppCompat_Light_Dialog))
                .setCancelable(true).setItems(sequences, listener).create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Saves the color sample and, if asked, finishes the activity
     */
    public final void saveColorSample(final ColorSample colorSample, final boolean finish) {
        final ColorcatchApplication application = ColorcatchApplication.getInstance();
        // The modified flag is cleared before saving, so cancel and back no longer delete the
        // sample. The application's saved color list is then reloaded. With finish, a toast is
        // shown and the activity returns RESULT_OK.
        colorSample.setModified(false);
        colorSample.save();
        application.loadMyColors(this);
        if (finish) {
            showToastResource(R.string.colordesign_colors_saved_in_mycolors);
            ColorSelectActivity.this.setResult(RESULT_OK);
            ColorSelectActivity.this.finish();
        }
    }

    public void onBackPressed() {
        // Applies the same rule as cancelColorEditing: a modified sample of type 0 or 1 is deleted
        // before RESULT_CANCELED is returned. Here a working sample must exist.
        ColorcatchApplication application = ColorcatchApplication.getInstance();
        if (application.workingColorSample.isModified() && application.workingColorSample.getSampleType() != null && (application.workingColorSample.getSampleType().intValue() == 0 || application.workingColorSample.getSampleType().intValue() == 1)) {
            application.workingColorSample.delete();
        }
        this.canFinishOnStop = true;
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    /**
     * Method to handle the touch click on the segment
     *
     * @param v
     */
    public void onSegmentWheelClickListener(View v) {
        // Each segment handler switches the panel, then highlights its tab. setViewType clears the
        // previous highlight, so this order must be kept.
        setViewType(0);
        this.selectTab(R.id.segmentWheel);
    }

    /**
     * Method to handle the touch click on the segment
     *
     * @param v
     */
    public void onSegmentSwatchClickListener(View v) {
        setViewType(1);
        this.selectTab(R.id.segmentSwatch);
    }

    /**
     * Method to handle the touch click on the segment
     *
     * @param v
     */
    public void onSegmentClosestColorClickListener(View v) {
        // Closest colors panel (4).
        setViewType(4);

        this.selectTab(R.id.segmentClosest);
    }

    /**
     * Method to handle the touch click on the segment
     *
     * @param v
     */
    public void onSegmentColorSearchClickListener(View v) {
        setViewType(3);
        this.selectTab(R.id.segmentColorSearch);
    }

    /**
     * Method to handle the touch click on the segment
     *
     * @param v
     */
    public void onSegmentColorcatchClickListener(View v) {
        // Device panel (2); its tab is segmentNano.
        setViewType(2);
        this.selectTab(R.id.segmentNano);
    }

    /**
     * Method to handle the touch click on the segment
     *
     * @param v
     */
    public void onSegmentPhotoPickerClickListener(View v) {
        setViewType(5);
        this.selectTab(R.id.segmentPhotoPicker);
    }

    /**
     * Records the tab so setViewType can clear it later; it is tinted only when tint_tab_icon is
     * set.
     */
    public final void selectTab(int buttonId) {
        lastTabButton = (ImageButton) findViewById(buttonId);
        lastTabButton.setSelected(true);
        if (getResources().getBoolean(R.bool.tint_tab_icon)) {
            lastTabButton.setColorFilter(DisplayUtils.getColor(R.color.segment_icon_selected_color));
        }
    }

    /**
     * Displays the color measured by the Colorcatch and the most frequent measured colors
     *
     * @param measuredColor
     */
    public final void displayMeasuredColor(int measuredColor[], int measureCount) {

        // Shows one Bluetooth measurement. The panel switches to results, the count title is
        // updated, the reading is matched to the closest color of the current swatch, and the most
        // frequent matches are listed.
        this.setColorcatchView(3); // We change status list view

        View colorcatchSelect = findViewById(R.id.colorsByColorcatch);

        TextView measureNumberTitle = (TextView) colorcatchSelect.findViewById(R.id.textViewMeasureNumberTitle);
        measureNumberTitle.setText(getString(R.string.colorcatch_manager_number_measures_title, measureCount));

        String message = "We received color value R = " + (measuredColor[0] & 0xff) + " - G = " + (measuredColor[1] & 0xff) + " - B = "
                + (measuredColor[2] & 0xff);

        // Masking with 0xff keeps the low 8 bits, so -56 becomes 200 and every channel falls in
        // 0..255.
        RgbColor measuredRgb = new RgbColor(measuredColor[0] & 0xff, measuredColor[1] & 0xff, measuredColor[2] & 0xff);
        SwatchColor swatchColor = ColorcatchApplication.getInstance().currentSwatch.findClosestColor(measuredRgb);
        String message2 = "We found swatchColor : " + swatchColor.getFullName();

        this.measuredColors.add(swatchColor);

        // Obtain associations swatches colors and frequencies
        List<Map<SwatchColor, Integer>> measuredSimpleColorFrequencyList = new ArrayList<>();
        List<String> shortedColors = new ArrayList<>();
        // Builds one single-entry map per distinct color name, holding the number of equal entries
        // in the whole list. Example: matches A, B, A give [{A=2}, {B=1}]. Later entries with a
        // name already seen are skipped.
        for (SwatchColor simpleSwatchColor : this.measuredColors) {
            if (!shortedColors.isEmpty() && shortedColors.contains(simpleSwatchColor.getName())) {
                continue;
            }
            shortedColors.add(simpleSwatchColor.getName());
            Map<SwatchColor, Integer> simpleSwatchColorFrequency = new HashMap<>();
            simpleSwatchColorFrequency.put(simpleSwatchColor, Collections.frequency(this.measuredColors, simpleSwatchColor));
            measuredSimpleColorFrequencyList.add(simpleSwatchColorFrequency);
        }
        // Sort measured color by frequency
        Collections.sort(measuredSimpleColorFrequencyList, new FrequencyComparator());

        // Limit display to 4 colors
        MeasuredColorsAdapter measuredColorsAdapter;
        // At most four rows are shown: a list of five or more keeps the first four after sorting.
        if (measuredSimpleColorFrequencyList.size() < 5) {
            measuredColorsAdapter = new MeasuredColorsAdapter(this, measuredSimpleColorFrequencyList, measureCount);
        } else {
            measuredColorsAdapter = new MeasuredColorsAdapter(this, measuredSimpleColorFrequencyList.subList(0, 4), measureCount);
        }

        ListView measuredColorsListView = (ListView) colorcatchSelect.findViewById(R.id.listViewColorcatchMeasuredColors);
        measuredColorsListView.setAdapter(measuredColorsAdapter);
        measuredColorsListView.setOnItemClickListener(new MeasuredColorClickListener(measuredColorsAdapter, this));
    }

    @Override
    public void onSwatchColorSelected(SwatchColor swatchColor) {
        selectSwatchColor(swatchColor);
    }

    @Override
    public void onSwatchGroupSelected(LaNailSet set) {
        GridView grid = (GridView) findViewById(R.id.swatchColorsLaNailGridView);
        if (grid != null) {
            LaNailColorAdapter adapter = (LaNailColorAdapter) grid.getAdapter();
            if (adapter != null) {
                laNailColors = set;
                adapter.setColors(set.getColors());
            }
        }
    }

    public void updateLaNailSelection(SwatchColor swatchColor) {
        // Finds the set that holds the color and marks that set in the selection grid.
        laNailColors = LaNailRepository.getInstance().findSetFor(swatchColor);
        GridView grid = (GridView) findViewById(R.id.colorSelectionLaNailGridView);
        if (grid != null) {
            ColorSelectionAdapter adapter = (ColorSelectionAdapter) grid.getAdapter();
            if (adapter != null) {
                adapter.selectGroup(laNailColors);
            }
        }
    }

    /**
     * A row click applies the measured color to the working position, starts a new series and
     * returns to the ready view.
     */
    public static class MeasuredColorClickListener implements AdapterView.OnItemClickListener {
        public final MeasuredColorsAdapter mAdapter;
        public final ColorSelectActivity mActivity;

        public MeasuredColorClickListener(final MeasuredColorsAdapter adapter, ColorSelectActivity activity) {
            this.mAdapter = adapter;
            this.mActivity = activity;
        }

        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
            final Map<SwatchColor, Integer> item = this.mAdapter.getItem(position);
            if (item != null) {
                // Each row holds one entry, so the first entry is the whole item.
                final Map.Entry<SwatchColor, Integer> selection = item.entrySet().iterator().next();
                final SwatchColor color = selection.getKey();
                String message = "We selected the color : " + color.getName();
                this.mActivity.applyMeasuredColor(color);
                this.mActivity.resetMeasures();
                this.mActivity.setColorcatchView(0); // Colorcatch is paired and ready to measure
            }
        }
    }

    /**
     * Adapter of the colors measured by the Colorcatch with their frequency
     */
    public static class MeasuredColorsAdapter extends ArrayAdapter<Map<SwatchColor, Integer>> {
        /**
         * Rows are single-entry maps from color to frequency; measureCount is the length of the
         * series.
         */
        public final List<Map<SwatchColor, Integer>> items;
        public final int measureCount;

        public MeasuredColorsAdapter(final Context context, final List<Map<SwatchColor, Integer>> items, final int measureCount) {
            super(context, R.layout.list_item_colorcatch_color, items);
            this.items = items;
            this.measureCount = measureCount;
        }

        /**
         * Reuses convertView when one is given. The info text uses "%1d/%2d", which pads the total
         * to two characters, so 3 of 5 reads "3/ 5". The swatch is tinted with SRC_ATOP over its
         * background.
         */
        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            View itemView = convertView;
            if (itemView == null) {
                final LayoutInflater inflater = LayoutInflater.from(this.getContext());
                itemView = inflater.inflate(R.layout.list_item_colorcatch_color, parent, false);
            }
            final TextView swatchColorTextView = (TextView) itemView.findViewById(R.id.textViewColorName);
            final TextView infosTextView = (TextView) itemView.findViewById(R.id.textViewInfos);

            Map<SwatchColor, Integer> simpleSwatchColorFrequency = this.items.get(position);
            SwatchColor simpleSwatchColor = null;
            Integer frequency = 0;
            for (Map.Entry<SwatchColor, Integer> entry : simpleSwatchColorFrequency.entrySet()) {
                simpleSwatchColor = entry.getKey();
                frequency = entry.getValue();
                break;
            }
            // A row with no entry is returned without filling.
            if (simpleSwatchColor == null) {
                return itemView;
            }
            int convertedColorSampleListViewTextColor = ColorSampleUtils.getTextColor(simpleSwatchColor);
            swatchColorTextView.setTextColor(convertedColorSampleListViewTextColor);
            infosTextView.setTextColor(convertedColorSampleListViewTextColor);
            swatchColorTextView.setText(simpleSwatchColor.getName());
            infosTextView.setText(String.format(Locale.US, "%1d/%2d", frequency, Integer.valueOf(this.measureCount)));

            // Set display color
            int displayColor = android.graphics.Color.rgb(simpleSwatchColor.getRed().intValue(), simpleSwatchColor.getGreen().intValue(),
                    simpleSwatchColor.getBlue().intValue());
            View colorViewDisplay = itemView.findViewById(R.id.layoutColorViewDisplayColor);
            colorViewDisplay.getBackground().setColorFilter(displayColor, PorterDuff.Mode.SRC_ATOP);
            return itemView;
        }
    }

    /**
     * Sorts rows by frequency, highest first. {A=2} comes before {B=1} because 1 − 2 is negative.
     * Subtraction is sufficient because counts are small and non-negative.
     */
    public static class FrequencyComparator implements Comparator<Map<SwatchColor, Integer>> {
        @Override
        public int compare(Map<SwatchColor, Integer> lhs, Map<SwatchColor, Integer> rhs) {
            int lhsValue = (int) lhs.values().iterator().next();
            int rhsValue = (int) rhs.values().iterator().next();
            return rhsValue - lhsValue;
        }
    }

    /**
     * OK in the new-device prompt shows the discovery state, starts discovery and asks for
     * discoverability; other buttons do nothing.
     */
    public static class DiscoverDeviceDialogListener implements DialogInterface.OnClickListener {

        public final ColorSelectActivity mActivity;

        public DiscoverDeviceDialogListener(final ColorSelectActivity a) {
            this.mActivity = a;
        }

        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                this.mActivity.setColorcatchView(2); // we prepare for discovery
                BluetoothHelper.getInstance().startDiscovery();
                this.mActivity.ensureDiscoverable();
            }
        }
    }

    /**
     * Texture selection (6342); its result only redraws.
     */
    private void onSpecialEffectsClick(View v) {
        this.canFinishOnStop = false;
        startActivityForResult(new Intent(ColorcatchApplication.getAppContext(), TextureSelectActivity.class), 6342);
    }

    /**
     * Fills the grid hosting the colors of the working sample
     */
    public final void refreshColorSampleGrid() {
        // Also sets the current swatch to the working color's swatch, falling back to the default.
        // An empty sample shows the placeholder cell. The existing adapter is reused, and the
        // column count follows the number of cells.
        List<Color> colorsSampleList = null;
        if (ColorcatchApplication.getInstance().workingColorSample.getColorCount() > 0) {
            colorsSampleList = ColorcatchApplication.getInstance().workingColorSample.getColors();
            ColorcatchApplication.getInstance().currentSwatch = ColorcatchApplication.getInstance().workingColorSample
                    .getSwatch(ColorcatchApplication.getInstance().workingColorPos);
        }
        if (colorsSampleList == null) {
            colorsSampleList = new ArrayList<>();
        }

        if (colorsSampleList.size() == 0) {
            // we must add a first empty color
            Color firstColor = Color.createDefault();
            firstColor.clearRgb();
            firstColor.setIsNullSwatchColor(true);
            colorsSampleList.add(firstColor);
        }
        if (ColorcatchApplication.getInstance().currentSwatch == null) {
            ColorcatchApplication.getInstance().currentSwatch = ColorcatchApplication.getInstance().defaultSwatch;
        }
        GridView colorPrimitiveGridView = (GridView) findViewById(R.id.colorSampleGridView);
        ColorGridViewAdapter adapter = (ColorGridViewAdapter) colorPrimitiveGridView.getAdapter();
        adapter.setColors(colorsSampleList);
        colorPrimitiveGridView.setAdapter(adapter);
        colorPrimitiveGridView.setNumColumns(colorsSampleList.size());
        colorPrimitiveGridView.requestLayout();
    }

    /**
     * Redraws after any change to the sample or the working position. computeColors matters only
     * for the wheel, which it repositions. The grid and toolbar are refreshed after the panel in
     * every case; without a sample, nothing is done.
     */
    public void refreshSelectionViews(boolean computeColors) {
        String message = "Passing in refreshSelectionViews - view type = " + Color.creationTypeLabel(this.viewType);

        ColorcatchApplication application = ColorcatchApplication.getInstance();
        if (application.workingColorSample == null) {
            return;
        }
        String message2 = "Working Color pos = " + application.workingColorPos;
        Color currentColor = application.workingColorSample.getColor(application.workingColorPos);
        SwatchColor curSwatchColor = null;
        if (currentColor != null) {
            curSwatchColor = currentColor.resolveSwatchColor();
            // In LaNail builds the set selector follows the working color whichever panel is open.
            if (this.isLaNail && curSwatchColor != null) {
                updateLaNailSelection(curSwatchColor);
            }
        }
        switch (this.viewType) {
            case 0:
                /**
                 * We put swatchcolor corresponding to selected colorsample in the wheel view
                 */
                if (curSwatchColor != null) {
                    if (computeColors) {
                        colorPickerView.setSwatchColor(curSwatchColor);
                        final View colorPickerlayout = findViewById(R.id.colorsByPicker);
                        SeekBar seekBarSaturation = (SeekBar) colorPickerlayout.findViewById(R.id.seekBarSaturation);
                        seekBarSaturation.setProgress((int) (colorPickerView.getSaturation() * seekBarSaturation.getMax() / 1.0));
                        pickerSelectionView.updateClosestColors(curSwatchColor.getLab(), false);
                    }
                }
                break;
            case 1:
                if (this.isLaNail) {
                    currentColor = application.workingColorSample.getColor(application.workingColorPos);
                    if (currentColor != null && currentColor.resolveSwatchColor() != null) {
                        // The LaNail grid selects and scrolls to the working color only when that
                        // color belongs to the current set.
                        int pos = laNailColors.getColors().indexOf(curSwatchColor);
                        if (pos != -1) {
                            GridView grid = (GridView) findViewById(R.id.swatchColorsLaNailGridView);
                            LaNailColorAdapter adapter = (LaNailColorAdapter) grid.getAdapter();
                            if (adapter != null) {
                                adapter.setColors(laNailColors.getColors());
                                adapter.setSelectedPosition(pos);
                            }
                            String msg = "We set selection at pos " + pos;
                            grid.smoothScrollToPosition(pos);
                        }
                    }
                } else {
                    // Swatch pages are reloaded for the current swatch and the working color is
                    // highlighted. The list scrolls so the card sits near the middle: offset =
                    // measured height / 2 − card height. Example: a 1000 px list and 150 px cards
                    // give 350 px from the top.
                    SwatchPageAdapter adapter = (SwatchPageAdapter) swatchPagesRecycler.getAdapter();
                    if (adapter != null) {
                        if (application.currentSwatch != null) {
                            String message3 = "We set swatch in refreshSelectionViews : " + application.currentSwatch.getName();
                            adapter.setPages(application.currentSwatch.getPages());
                        }
                        /**
                         * We scroll list of items to the selected color
                         */
                        if (curSwatchColor != null) {
                            adapter.setSelectedColor(curSwatchColor);
                            int pos = adapter.indexOfColor(curSwatchColor);
                            if (pos != -1) {
                                LinearLayoutManager lm = (LinearLayoutManager) swatchPagesRecycler.getLayoutManager();
                                lm.scrollToPositionWithOffset(pos, swatchPagesRecycler.getMeasuredHeight() / 2 - swatchCardHeight);
                            }
                        }
                    }
                }
                break;
            // The closest list reads from its data source, so invalidating its views is enough.
            case 4:
                closestColorsListView.invalidateViews();
                break;
            case 5:
                this.refreshPhotoPickerView();
                break;
            default:
        }
        refreshColorSampleGrid();
        refreshToolbarButtons();
    }

    /**
     * This method is called to set the Nano views
     */
    public final void setNanoView() {
        // Prepares the device panel for a USB Nano. It clears the stored frame, swaps in the Nano
        // layout, wires the value label, help icon, mode button, calibration and serial dialog,
        // then refreshes battery and buttons. It returns early with no connection, no device state
        // or no inflated panel.
        nanoButtonsEnabled = true;
        NanoConnection connection = ColorcatchApplication.getInstance().nanoConnection;
        if (connection == null) {
            return;
        }
        NanoDeviceState nanoState = connection.nanoState;
        if (nanoState == null) {
            return;
        }
        // we delete the current image data
        nanoState.imageData = null;
        View colorCatchSelect = findViewById(R.id.colorsByColorcatch);
        if (colorCatchSelect == null) {
            Logger.log(Log.ERROR, "ColorSelectActivity", "colorByColorcatchViewInflated is null -- unable to set nanoUI");
            return;
        }
        LinearLayout startColorcatchLayout = (LinearLayout) colorCatchSelect.findViewById(R.id.layoutStartColorcatch);
        LinearLayout measureInfosLayout = (LinearLayout) colorCatchSelect.findViewById(R.id.layoutColorDisplay);
        View nanoManageLayout = colorCatchSelect.findViewById(R.id.layoutNanoManage);
        startColorcatchLayout.setVisibility(View.GONE);
        measureInfosLayout.setVisibility(View.GONE);
        nanoManageLayout.setVisibility(View.VISIBLE);
        initLabValuesViews();
        if (getResources().getBoolean(R.bool.show_lab_rgb_values_in_nano_view)) {
            labAndRgbValuesTextView.setOnClickListener(this::showColorValuesMenu);
        }
        if (getResources().getBoolean(R.bool.show_color_rating)) {
            labHelpView.setOnClickListener(this::showLabHelpDialog);
        }
        View btnNanoModeSelect = findViewById(R.id.btnNanoViewMode);
        btnNanoModeSelect.setOnClickListener(this::onNanoViewModeClick);

        refreshBattery(true); // We refresh battery

        findViewById(R.id.ibCalibrate).setOnClickListener(this::startUserCalibration);
        findViewById(R.id.batteryAndInfoView).setOnClickListener(this::showNanoSerialDialog);
        // we init the nano buttons
        refreshNanoButtons();
    }

    /**
     * Inflates the closest colors view
     */
    public final void inflateClosestColorsView() {
        // Inflates the closest colors panel and wires its listener and data source. The stub is
        // replaced by inflation, so this runs only when setViewType finds no inflated panel.
        ViewStub closestSwatchColorViewStub = (ViewStub) findViewById(R.id.viewColorsByClosest);
        View colorsByClosestLayout = closestSwatchColorViewStub.inflate();

        closestColorsListView = (ClosestColorsListView) colorsByClosestLayout.findViewById(R.id.listViewColorsByClosest);

        closestColorsListView.setOnClosestColorsListViewListener(new ClosestColorsListView.ClosestColorsListener() {
            @Override
            public void onEmptyClick() {
                ColorSelectActivity.this.setViewType(1);
            }

            @Override
            public void onColorSelected(SwatchColor clickedColor) {
                ColorcatchApplication application = ColorcatchApplication.getInstance();

                Color workingColor = application.workingColorSample.getColor(application.workingColorPos);
                // A placeholder working color is filled directly. Otherwise a dialog offers Add
                // and Replace while the sample has fewer than 5 colors, and Replace alone at 5 or
                // more.
                if (workingColor != null && workingColor.isNullSwatchColor()) {
                    ColorSelectActivity.this.selectSwatchColor(clickedColor);
                    // In installing mode, picking a color turns on the suggested harmonies button
                    // with white text.
                    if (application.isInstalling) {
                        Button suggestedHarmoniesButton = (Button) findViewById(R.id.suggestedHarmoniesButton);
                        suggestedHarmoniesButton.setEnabled(true);
                        suggestedHarmoniesButton.setTextColor(DisplayUtils.getColor(android.R.color.white));
                    }
                } else {
                    CharSequence[] sequences;
                    if (ColorcatchApplication.getInstance().workingColorSample.getColorCount() < 5) {
                        final List<String> actionButtonsLabels = new ArrayList<>();
                        actionButtonsLabels.add(ColorSelectActivity.this.getString(R.string.global_add));
                        actionButtonsLabels.add(ColorSelectActivity.this.getString(R.string.global_replace));
                        sequences = new CharSequence[actionButtonsLabels.size()];
                        actionButtonsLabels.toArray(sequences);
                    } else {
                        sequences = new CharSequence[] {getString(R.string.global_replace)};

                    }
                    final CharSequence[] items = sequences;
                    SingleChoiceDialogFragment dialog = SingleChoiceDialogFragment.newInstance((which, unused) -> {
                        Color workingColor1 = application.workingColorSample.getColor(application.workingColorPos);
                        // Replace drops the texture when the current color has no swatch color or
                        // comes from a swatch with status 5, then applies the clicked color at the
                        // working position.
                        if (items[which].equals(ColorSelectActivity.this.getString(R.string.global_replace))) {
                            SwatchColor swatchColor = workingColor1.resolveSwatchColor();
                            if (workingColor1.resolveTexture() != null && (swatchColor == null
                                    || swatchColor.getPage().getSwatch().getStatus().intValue() == 5)) {
                                workingColor1.setTexture(null);
                            }
                            HarmonyGenerator.applyHarmony(application.workingColorSample, clickedColor, application.workingColorPos);
                        } else {
                            // We add the color in a new last position
                            ColorSample sample = application.workingColorSample;
                            // Add regenerates the harmony under the custom name for count + 1,
                            // then applies the clicked color at the position equal to the count
                            // after that refresh.
                            HarmonyGenerator.refreshHarmony(sample, HarmonyGenerator.getCustomHarmonyName(sample.getColorCount() + 1), false);
                            ColorSample sample2 = application.workingColorSample;
                            HarmonyGenerator.applyHarmony(sample2, clickedColor, sample2.getColorCount());
                        }

                        harmonySample.copyFrom(application.workingColorSample);
                        if (application.isInstalling) {
                            Button suggestedHarmoniesButton = (Button) findViewById(R.id.suggestedHarmoniesButton);
                            suggestedHarmoniesButton.setEnabled(true);
                            suggestedHarmoniesButton.setTextColor(DisplayUtils.getColor(android.R.color.white));
                        }
                        String message2 = "We call refreshSelectionViews in : " + new Exception().getStackTrace()[0].getMethodName();
                        ColorSelectActivity.this.refreshSelectionViews(false);
                    }, null, sequences, 0, viewType);
                    dialog.show(getSupportFragmentManager(), "ColorSelectNearestColor");
                }
            }
        });

        closestColorsListView.setClosestColorsListViewDataSource(new ClosestColorsListView.ClosestColorsDataSource() {
            @Override
            public List<Swatch> getSwatches() {
                // The list draws on all application swatches, a swatch looked up by a fixed name
                // and the working color.
                return ColorcatchApplication.getInstance().swatches;
            }

            @Override
            public Swatch getSelectedSwatch() {
                return Swatch.findByName("Pantone Solid Coated");
            }

            @Override
            public Color getSelectedColor() {
                final ColorcatchApplication application = ColorcatchApplication.getInstance();
                return application.workingColorSample.getColor(application.workingColorPos);
            }
        });
    }

    /**
     * Inflates the name search view
     */
    public final void inflateNameSearchView() {

        // Builds the name search panel. Results are refilled in one list, and the adapter is told
        // to refresh after each change.
        ViewStub closestSwatchColorViewStub = (ViewStub) findViewById(R.id.viewColorsByNameSearch);
        View colorsByNameSearchLayout = closestSwatchColorViewStub.inflate();

        EditText filterText = (EditText) colorsByNameSearchLayout.findViewById(R.id.editTextSearch);

        final List<SwatchColor> searchResults = new ArrayList<>();
        filterText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An edit that inserts no characters, such as a deletion, clears the results at
                // once; afterTextChanged then searches again with the remaining text.
                if (count == 0) {
                    searchResults.clear();
                    SwatchColorListView.SwatchColorAdapter adapter = (SwatchColorListView.SwatchColorAdapter) ColorSelectActivity.this.swatchSearchListView
                            .getAdapter();
                    adapter.notifyDataSetChanged();
                }
            }

            /**
             * Searches the colors of enabled swatches whose name matches the query
             *
             * @param s
             */
            private void searchColors(String s) {
                searchResults.clear();

                // Queries shorter than two characters leave the results empty. Longer ones run a
                // LIKE match on both name columns joined with OR and keep only colors whose swatch
                // is active; "re" matches any name containing "re".
                if (s.length() > 1) {
                    WhereCondition where1 = SwatchColorDao.Properties.NameForSearch.like("%" + s + "%");
                    WhereCondition where2 = SwatchColorDao.Properties.Name2ForSearch.like("%" + s + "%");

                    QueryBuilder<SwatchColor> builder = ColorcatchApplication.getInstance().daoSession.getSwatchColorDao().queryBuilder();
                    builder.whereOr(where1, where2);

                    List<SwatchColor> colors = builder.list();
                    for (SwatchColor colorSwatch : new ArrayList<>(colors)) {
                        if (colorSwatch.getPage().getSwatch().isActive()) {
                            searchResults.add(colorSwatch);
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit searches on the UI thread with the text cut to 20 characters. Empty
                // text keeps the cleared list from onTextChanged.
                if (s.length() > 0) {
                    // Query must not contain more than 20 chars
                    searchColors(StringUtils.truncate(s.toString(), 20));
                    SwatchColorListView.SwatchColorAdapter adapter = (SwatchColorListView.SwatchColorAdapter) ColorSelectActivity.this.swatchSearchListView
                            .getAdapter();
                    adapter.notifyDataSetChanged();
                }
            }
        });
        filterText.setOnEditorActionListener((v, actionId, event) -> {
            // The field drops focus on the editor action. Returning false lets the default
            // handling run as well.
            v.clearFocus();
            return false;
        });

        swatchSearchListView = (SwatchColorListView) colorsByNameSearchLayout.findViewById(R.id.listViewSearchedSwatchColors);
        swatchSearchListView.setSwatchColorList(searchResults);
        swatchSearchListView.setOnItemClickListener((parent, view, position, id) -> onSearchedColorClick(parent, view, position, id));
    }

    /**
     * @param view
     */
    public void showAppPreferences(View view) {
        // Only packages containing "sto_renrito" open preferences; they go through the password
        // screen with viewType 3.
        if (this.getPackageName().contains("sto_renrito")) {
            Intent intent = new Intent(this, ColorcatchPassRequestActivity.class);
            intent.putExtra("viewType", 3); // value reserved to show preferences
            startActivityForResult(intent, 1778);
        }
    }

    /**
     * Inflates the photo picker view
     */
    public final void inflatePhotoPickerView() {
        ViewStub stub = (ViewStub) findViewById(R.id.viewColorsByPhotoPicker);
        View viewInflate = stub;
        // A failed inflation is tried once more; if the retry fails as well, the exception
        // propagates.
        try {
            viewInflate = stub.inflate();
        } catch (Exception e) {
            String message = "Error inflating colorByPhotoPickerStub" + '\n' + e;
            viewInflate = stub.inflate();
        }

        if (viewInflate != null) {
            photoPickerView = (ColorPickerView) viewInflate.findViewById(R.id.colorByPhotoPickerLayout)
                    .findViewById(R.id.colorByPhotoPickerView);

            refreshPhotoPickerView();
        }
    }

    public final void refreshPhotoPickerView() {
        // With a photo, the picker is shown, the placeholder hidden and the listeners attached;
        // without one, only the placeholder is shown. photoPickerSelectionView is looked up only
        // on the photo path, and onColorPicked uses it.
        View viewInflate = findViewById(R.id.colorsByPhotoPicker);
        View colorByPhotoPickerLayout = viewInflate.findViewById(R.id.colorByPhotoPickerLayout);
        View colorByPhotoPickerSample = viewInflate.findViewById(R.id.homepageColorByPhotoPickerLinearLayout);
        if (ColorcatchApplication.getInstance().currentBitmap != null) {

            colorByPhotoPickerLayout.setVisibility(View.VISIBLE);
            colorByPhotoPickerSample.setVisibility(View.GONE);

            photoPickerView.setOnColorPickerListener(new ColorPickerView.OnColorPickerListener() {
                @Override
                public void onColorPicked(LabColor color) {
                    photoPickerSelectionView.updateClosestColors(color, false);
                }

                @Override
                public void onImageDrawn() {
                    // we simulate a touch in the middle of the image
                    final long downTime = SystemClock.uptimeMillis();
                    // The synthetic ACTION_UP lands 20 dp right of and 40 dp below the centre, so
                    // a color is picked as soon as the image is drawn. The picker is enabled first
                    // so that it takes the event.
                    MotionEvent event = MotionEvent.obtain(downTime, 100L + downTime, MotionEvent.ACTION_UP,
                            photoPickerView.getWidth() / 2.0F + DisplayUtils.dpToPx(20.0F),
                            photoPickerView.getHeight() / 2.0F + DisplayUtils.dpToPx(40.0F), 0);
                    photoPickerView.setEnabled(true);
                    photoPickerView.onTouchEvent(event);
                }
            });
            photoPickerSelectionView = (ColorPickerSelectionView) viewInflate.findViewById(R.id.colorByPhotoPickerSelectionView);
            photoPickerSelectionView.setOnColorPickerSelectionViewListener(this::onPhotoPickerColorSelected);
            photoPickerSelectionView.setColorPickerSelectionViewDataSource(new ColorPickerSelectionView.ColorPickerDataSource() {
                @Override
                public List<Swatch> getSwatches() {
                    QueryBuilder<Swatch> builder = ColorcatchApplication.getInstance().daoSession.getSwatchDao().queryBuilder();
                    // Closest-color candidates come from swatches flagged for search.
                    builder.where(SwatchDao.Properties.IsSelectedForSearch.eq(Boolean.TRUE));
                    return builder.list();
                }

                @Override
                public SwatchColor getSelectedColor() {
                    return getWorkingSwatchColor();
                }
            });
        } else {

            colorByPhotoPickerLayout.setVisibility(View.GONE);
            colorByPhotoPickerSample.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Inflates the color picker (wheel) view
     */
    public final void inflateColorPickerView() {
        View viewInflate = ((ViewStub) findViewById(R.id.viewColorsByPicker)).inflate();
        // Wheel picks update the closest color list, and a choice from that list comes back
        // through onWheelSelectionColorSelected.
        colorPickerView = (ColorPickerView) viewInflate.findViewById(R.id.colorPickerView);

        pickerSelectionView = (ColorPickerSelectionView) viewInflate.findViewById(R.id.colorPickerSelectionView);
        colorPickerView.setOnColorPickerListener(new ColorPickerView.OnColorPickerListener() {
            @Override
            public void onColorPicked(LabColor color) {
                pickerSelectionView.updateClosestColors(color, false);
            }

            @Override
            public void onImageDrawn() {
            }
        });
        pickerSelectionView.setOnColorPickerSelectionViewListener(ColorSelectActivity.this::onWheelSelectionColorSelected);
        pickerSelectionView.setColorPickerSelectionViewDataSource(new ColorPickerSelectionView.ColorPickerDataSource() {
            @Override
            public SwatchColor getSelectedColor() {
                return getWorkingSwatchColor();
            }

            @Override
            public List<Swatch> getSwatches() {
                QueryBuilder<Swatch> builder = ColorcatchApplication.getInstance().daoSession.getSwatchDao().queryBuilder();
                builder.where(SwatchDao.Properties.IsSelectedForSearch.eq(Boolean.TRUE));

                return builder.list();
            }
        });

        SeekBar seekBarSaturation = (SeekBar) viewInflate.findViewById(R.id.seekBarSaturation);
        // Saturation starts at half of the bar.
        seekBarSaturation.setProgress((int) (seekBarSaturation.getMax() * 0.5 / 1.0));
        seekBarSaturation.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags set saturation (progress / max, e.g. 30 of 100 gives 0.3) and
                // refresh the list. Programmatic setProgress calls, made when the bar is synced
                // from the wheel, are ignored, so syncing does not feed back into the wheel.
                if (fromUser) {
                    colorPickerView.setSaturation(((double) progress) / seekBar.getMax());
                    pickerSelectionView.updateClosestColors(colorPickerView.getPickedColor(), false);
                }
            }
        });
    }

    public final void initColorcatchButtons() {
        // Resets the count. In Bluetooth builds one shared listener serves all three buttons and
        // branches on colorcatchState.
        measureCount = 0;
        if (getResources().getBoolean(R.bool.need_bluetooth)) {
            View colorcatchSelect = findViewById(R.id.colorsByColorcatch);
            if (colorcatchSelect != null) {
                BluetoothButtonClickListener connectButtonClickListener = new BluetoothButtonClickListener(this);
                colorcatchSelect.findViewById(R.id.buttonDiscoverNewDevice).setOnClickListener(connectButtonClickListener);
                colorcatchSelect.findViewById(R.id.buttonDiscoverDevice).setOnClickListener(connectButtonClickListener);
                colorcatchSelect.findViewById(R.id.buttonReset).setOnClickListener(connectButtonClickListener);
            }
        }
    }

    /**
     * Method to initialize the Colorcatch views when no device is connected
     */
    @SuppressLint("MissingPermission")
    public void initColorcatchSelectView() {
        // Starts a new series and picks the panel state. Without Bluetooth: 4 with prompts hidden
        // when the build does not need it, 5 otherwise. With Bluetooth: 1 when the adapter is on
        // or turning on, otherwise 4. Helper state 3 then overrides with 0.
        Logger.log(Log.VERBOSE, "ColorSelectActivity", "We init colorcatchSelectActivity view");
        this.initColorcatchButtons();
        this.measuredColors = new ArrayList<>();
        this.resetMeasures();

        if (!ColorcatchApplication.getInstance().hasBluetooth) {
            if (!getResources().getBoolean(R.bool.need_bluetooth)) {
                this.setColorcatchView(4);
                this.hideColorcatchDiscovery();
            } else {
                this.setColorcatchView(5);
            }
        } else {
            if (BluetoothAdapter.getDefaultAdapter().getState() == BluetoothAdapter.STATE_ON
                    || BluetoothAdapter.getDefaultAdapter().getState() == BluetoothAdapter.STATE_TURNING_ON) {
                this.setColorcatchView(1);
            } else {
                this.setColorcatchView(4);
            }
            if (BluetoothHelper.getInstance().getState() == 3) {
                this.setColorcatchView(0);
            }
        }
    }

    public static class BluetoothButtonClickListener implements View.OnClickListener {

        /**
         * Weak reference; a click after the activity is gone is ignored.
         */
        public final WeakReference<ColorSelectActivity> activityRef;

        public BluetoothButtonClickListener(final ColorSelectActivity a) {
            this.activityRef = new WeakReference<>(a);
        }

        @SuppressLint("MissingPermission")
        @Override
        public void onClick(final View v) {
            final ColorcatchApplication application = ColorcatchApplication.getInstance();
            final ColorSelectActivity activity = this.activityRef.get();

            if (activity == null) {
                return;
            }
            // State 4 asks to enable Bluetooth (1240). State 3 drops the results and returns to
            // the ready view. Otherwise, with Bluetooth enabled, a stored serial brings up a
            // confirmation before discovery, and no serial starts discovery at once; with
            // Bluetooth disabled nothing happens.
            if (activity.colorcatchState == 4) {
                activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 1240);
            } else if (activity.colorcatchState == 3) {
                activity.resetMeasures();
                activity.setColorcatchView(0);
            } else {
                if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                    if (StringUtils.isNotEmpty(application.applicationState.getColorcatchSN())) {
                        final ColorSelectActivity.DiscoverDeviceDialogListener discoverDeviceDialogListener = new ColorSelectActivity.DiscoverDeviceDialogListener(
                                activity);
                        new AlertDialog.Builder(new ContextThemeWrapper(activity, androidx.appcompat.R.style.Theme_AppCompat_Light_Dialog))
                                .setTitle(R.string.colorcatch_manager_discover_device)
                                .setMessage(activity.getString(R.string.colorcatch_manager_connect_new_colorcatch))
                                .setPositiveButton(android.R.string.ok, discoverDeviceDialogListener)
                                .setNegativeButton(android.R.string.cancel, null).show();

                    } else {
                        activity.setColorcatchView(2);
                        BluetoothHelper.getInstance().startDiscovery();
                        activity.ensureDiscoverable();
                    }
                }
            }
        }
    }

    /**
     * Asks for discoverability only when the adapter is not already connectable and discoverable;
     * a refusal comes back under 1247.
     */
    @SuppressLint("MissingPermission")
    public final void ensureDiscoverable() {
        Logger.log(Log.DEBUG, "ColorSelectActivity", "Ensure deivce is discoverable");
        if (BluetoothAdapter.getDefaultAdapter().getScanMode() != BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE), 1247);
        }
    }

    /**
     * Loads the image from the camera or from a file and hands it to the activity
     */
    public static class ImageLoadThread extends Thread {
        /**
         * Loads the photo off the UI thread; mode is the request code (1337 camera, 1338 URI).
         */
        public final WeakReference<ColorSelectActivity> activityRef;
        public final int mode;
        public final Uri imageUri;
        public boolean permissionDenied;
        public Bitmap resultBitmap;

        public ImageLoadThread(final ColorSelectActivity a, final int status, final Uri imgUri) {
            this.activityRef = new WeakReference<>(a);
            this.mode = status;
            this.imageUri = imgUri;
            this.permissionDenied = false;
        }

        @Override
        public void run() {
            // When the URI yields no bitmap and there is no network, the result is flagged so the
            // network check runs instead. Other modes yield null. The result is posted to the UI
            // thread only while the activity exists.
            final ColorSelectActivity activity = this.activityRef.get();
            if (activity != null) {
                switch (this.mode) {
                    case 1337:
                        this.resultBitmap = BitmapUtils.loadFromCamera(activity);
                        break;
                    case 1338:
                        this.resultBitmap = BitmapUtils.loadFromUri(activity, this.imageUri);
                        if (this.resultBitmap == null && !NetworkUtils.isNetworkAvailable()) {
                            this.permissionDenied = true;
                        }
                        break;
                    default:
                        this.resultBitmap = null;
                        break;
                }
                activity.runOnUiThread(() -> this.deliverResult(activity));
            }
        }

        private void deliverResult(final ColorSelectActivity activity) {
            // The progress display is dismissed first. The flag leads to the network check, and a
            // bitmap to onImageLoaded; a null bitmap without the flag is dropped.
            if (activity.progressHud != null) {
                activity.progressHud.dismiss();
            }
            if (this.permissionDenied) {
                NetworkUtils.checkNetwork(activity);
            } else if (this.resultBitmap != null) {
                activity.onImageLoaded(this.resultBitmap);
            }
        }
    }

    /**
     * Displays the Lab, RGB and CMYK values of the selected color
     */
    public final void refreshColorValues() {
        // Runs only when show_lab_rgb_values_in_nano_view is set. It shows Lab, converted RGB and
        // CMYK for selectedRgbColor.
        if (this.getResources().getBoolean(R.bool.show_lab_rgb_values_in_nano_view)) {
            ColorManager colorManager = ColorManager.getInstance();
            RgbColor rgb = colorManager.rgbToSRgb(this.selectedRgbColor);
            LabColor lab = colorManager.rgbToLab(this.selectedRgbColor);
            CMYKColor colorCMYK = colorManager.rgbToCmyk(this.selectedRgbColor);

            Resources localRes = this.getResources();
            this.labAndRgbValuesTextView.setText(getString(R.string.color_select_lab_rgb_cmyk_values, lab.formatLabel(localRes),
                    rgb.toDisplayString(localRes), colorCMYK.toDisplayString(localRes, true)));
            this.labAndRgbValuesTextView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Refreshes the toolbar buttons and the swatch name label
     */
    public void refreshToolbarButtons() {
        // The buttons depend on the sample's last color, not the working one: they are enabled
        // when it resolves to a swatch color, and an image-based last color turns special effects
        // off. An empty sample disables them.
        final int disabledColor = DisplayUtils.getColor(R.color.toolbar_disable_fg);
        final int enabledColor = DisplayUtils.getColor(R.color.toolbar_button_fg);
        if (this.isPainting) {
            this.findViewById(R.id.actionButton).setVisibility(View.INVISIBLE);
        }
        final ColorcatchApplication application = ColorcatchApplication.getInstance();
        ColorSample sample = application.workingColorSample;
        if (sample == null) {
            return;
        }
        // An empty position 1 means the sample has no colors.
        if (sample.getColor(1) == null) {
            this.setActionButtonsState(false, disabledColor);
        } else {
            final Color lastColorSelected = sample.getColor(sample.getColorCount());
            if (lastColorSelected != null && lastColorSelected.resolveSwatchColor() != null) {
                this.setActionButtonsState(true, enabledColor);
                if (StringUtils.isNotEmpty(lastColorSelected.resolveSwatchColor().getImagePath())) {
                    // we disable special effects
                    final ImageButton s = (ImageButton) findViewById(R.id.specialEffectsButton);
                    s.setEnabled(false);
                    s.setColorFilter(disabledColor);
                }
            } else {
                this.setActionButtonsState(false, disabledColor);
            }
        }
        TextView swatchNameTextView = (TextView) findViewById(R.id.swatchNameTextView);
        // Wheel and closest panels show no swatch name, the device and search panels show fixed
        // labels, and swatch pages and photo picker show the current swatch name.
        switch (this.viewType) {
            case 0:
            case 4:
                swatchNameTextView.setText("");
                break;
            case 2:
                swatchNameTextView.setText(getString(R.string.colorcatch));
                break;
            case 3:
                swatchNameTextView.setText(getString(R.string.colorselect_search_a_color));
                break;
            default:
                swatchNameTextView.setText(application.currentSwatch.getName());
                break;
        }
    }

    /**
     * Enables or disables the primary action buttons
     * @param state
     * @param colorId
     */
    public final void setActionButtonsState(boolean state, int colorId) {
        // colorId is a resolved color int used as the button filter. When enabled, the harmonies
        // button text also takes it. The dollar button changes only in color-design builds or with
        // an untinted web icon.
        final ImageButton saveColorButton = (ImageButton) findViewById(R.id.saveColorButton);
        final ImageButton actionButton = (ImageButton) findViewById(R.id.actionButton);
        final ImageButton specialEffectsButton = (ImageButton) findViewById(R.id.specialEffectsButton);
        final ImageButton showInfosButton = (ImageButton) findViewById(R.id.showColorInfosButton);
        final ImageButton showDollarButton = (ImageButton) findViewById(R.id.showDollarButton);
        final Button harmoniesButton = (Button) findViewById(R.id.suggestedHarmoniesButton);
        harmoniesButton.setEnabled(state);
        if (state) {
            harmoniesButton.setTextColor(colorId);
        } else {
            harmoniesButton.setTextColor(DisplayUtils.getColor(R.color.toolbar_disable_fg));
        }
        if (this.getResources().getBoolean(R.bool.color_design_type) || (this.getResources().getBoolean(R.bool.show_color_select_web_icon)
                && !this.getResources().getBoolean(R.bool.tint_color_select_web_icon))) {
            showDollarButton.setColorFilter(DisplayUtils.getColor(state ? android.R.color.transparent : R.color.transparent_disabled_tint));
            showDollarButton.setEnabled(state);
        }
        saveColorButton.setEnabled(state);
        saveColorButton.setColorFilter(colorId);
        showInfosButton.setEnabled(state);
        showInfosButton.setColorFilter(colorId);
        actionButton.setEnabled(state);
        actionButton.setColorFilter(colorId);
        specialEffectsButton.setEnabled(state);
        specialEffectsButton.setColorFilter(colorId);
    }

    private void onNanoViewModeClick(final View view) {
        this.toggleNanoMeasure();
    }

    /**
     * Without a connection the bar is dimmed to 0.4, set to 0 and its text hidden. Otherwise the
     * level is clamped to 0..100: above 20 green, above 10 orange, else red, so 15 or 20 show
     * orange.
     */
    public final void refreshBattery(boolean enabled) {
        final NanoConnection connection = ColorcatchApplication.getInstance().nanoConnection;
        int batteryLevel;
        NanoDeviceState nanoDeviceState;
        if (connection != null && (nanoDeviceState = connection.nanoState) != null) {
            batteryLevel = nanoDeviceState.batteryLevel;
        } else {
            enabled = false;
            batteryLevel = 0;
        }
        ProgressBar mProgressBattery = (ProgressBar) findViewById(R.id.pbBattery);
        mProgressBattery.setAlpha(enabled ? 1.0f : 0.4f);
        mProgressBattery.setProgress(enabled ? DisplayUtils.clamp(batteryLevel, 0, 100) : 0);
        final TextView batteryText = (TextView) findViewById(R.id.batteryLevelTextView);
        batteryText.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
        if (enabled) {
            findViewById(R.id.ivBatteryBorder).setVisibility(View.VISIBLE);
            if (batteryLevel > 20) {
                mProgressBattery.setProgressDrawable(DisplayUtils.getDrawable(R.drawable.battery_progressbar_green));
            } else if (batteryLevel > 10) {
                mProgressBattery.setProgressDrawable(DisplayUtils.getDrawable(R.drawable.battery_progressbar_orange));
            } else {
                mProgressBattery.setProgressDrawable(DisplayUtils.getDrawable(R.drawable.battery_progressbar_red));
            }
            batteryText.setText(getString(R.string.battery_level, batteryLevel));
        }
    }

    private void onNanoReady() {
        this.toggleNanoMeasure();
    }

    /**
     * Opens the serial dialog only when a connection with device state exists.
     */
    private void showNanoSerialDialog(final View view) {
        final NanoConnection connection = ColorcatchApplication.getInstance().nanoConnection;
        if (connection != null && connection.nanoState != null) {
            new NanoSerialDialogFragment().show(getSupportFragmentManager(), "nanoSerial");
        }
    }

    private void refreshBatteryView() {
        this.refreshBattery(true);
    }

    private void onNanoConnectionRefresh() {
        this.nanoButtonsEnabled = true;
        this.refreshNanoButtons();
    }

    private void showNanoImage() {
        this.updateNanoImage(false);
    }

    /**
     * Stops the Nano measure when a tab is selected or the activity is paused
     */
    public final void stopNanoMeasure() {
        // Stops a running measure (state 8) by toggling it, turns the LEDs off when their status
        // is 0 and refreshes the buttons. With no connection, the USB flag is cleared. setViewType
        // and onPause call it.
        ColorcatchApplication application = ColorcatchApplication.getInstance();
        NanoConnection connection = application.nanoConnection;
        if (connection != null) {
            if (connection.nanoState.state == 8) {
                toggleNanoMeasure();
                if (application.nanoConnection.ledsStatus == 0) {
                    application.nanoConnection.turnLedsOff();
                }
                refreshNanoButtons();
            }
        } else {
            application.isUsbActive = false;
        }
    }

    /**
     * Starts or stops the measuring on the Nano
     */
    public final void toggleNanoMeasure() {
        // Start, from state 3: state becomes 8, old colors are cleared, the mode button waits for
        // the first frame, and LED status 4 leads onLedsStatusChanged to request frames. Stop,
        // from state 8: the device pauses, the next frame is dropped, buttons are re-enabled and
        // updateNanoImage(true) extracts colors from the last frame. Other states only refresh the
        // buttons. The pipette overlay is removed first.
        ColorcatchApplication application = ColorcatchApplication.getInstance();
        // we delete first the pipette overlay
        RelativeLayout pipetteMovingLayout = (RelativeLayout) findViewById(R.id.pipetteMovingLayout);
        if (pipetteMovingLayout != null && pipetteView != null) {
            pipetteMovingLayout.removeView(pipetteView);
        }
        NanoConnection connection = application.nanoConnection;
        if (connection != null) {
            NanoDeviceState nanoDeviceState = connection.nanoState;
            if (nanoDeviceState != null) {
                String message = "We change button action mode nanoDeviceState is " + nanoDeviceState.state;
                int deviceState = nanoDeviceState.state;
                if (deviceState == 3 || deviceState == 8) {
                    if (deviceState == 3) {
                        this.isImageToTreat = true;
                        clearNanoColors();
                        nanoDeviceState.state = 8;
                        this.nanoButtonsEnabled = false;
                        connection.setLedsStatus((byte) 4);
                    } else {
                        this.isImageToTreat = false;
                        connection.pause(); // LEDs off, back to ready (3)
                        this.nanoButtonsEnabled = true;
                        /*** We recompute the colors and show up picture here */
                        updateNanoImage(true);
                    }
                }
            }
        }
        // we refresh buttons
        refreshNanoButtons();
    }

    /**
     * Display dialog to select cmyk profile
     */
    public final void showCmykProfileDialog() {
        // The tapped index is passed to onCmykProfileSelected.
        DialogInterface.OnClickListener cmykProfileDialogListener = ColorSelectActivity.this::onCmykProfileSelected;
        Dialog cmykProfileDialog = new AlertDialog.Builder(
                new ContextThemeWrapper(this, androidx.appcompat.R.style.Theme_AppCompat_Light_Dialog)).setCancelable(true)
                .setTitle(R.string.color_select_select_cmyk_profile).setItems(R.array.cmykAvailableProfilesDescriptions, cmykProfileDialogListener)
                .setNegativeButton(android.R.string.cancel, null).create();
        cmykProfileDialog.setCanceledOnTouchOutside(true);
        cmykProfileDialog.show();
    }

    /**
     * Displays the Lab help dialog
     */
    private void showLabHelpDialog(View view) {

        // The advice sections are hidden when there is no shop list and no web swatch update. A
        // tap anywhere on the content closes the dialog.
        AlertDialog.Builder dialog = new AlertDialog.Builder(
                new ContextThemeWrapper(this, androidx.appcompat.R.style.Theme_AppCompat_Light_Dialog));
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.alert_lab_message_layout, null);
        String[] marketShopList = getResources().getStringArray(R.array.shop_swatch_list);
        if (marketShopList.length == 0 && !getResources().getBoolean(R.bool.canUpdateSwatchFromWeb)) {
            layout.findViewById(R.id.adviceTextView).setVisibility(View.GONE);
            layout.findViewById(R.id.adviceTitleTextView).setVisibility(View.GONE);
        }
        dialog.setView(layout);
        AlertDialog alert = dialog.create();
        alert.show();
        layout.setOnClickListener(view1 -> alert.cancel());
    }

    /**
     * Displays a menu to copy the color values or to choose the CMYK profile
     * @param v
     */
    private void showColorValuesMenu(final View v) {
        // we display the menu only if the label is not empty
        if (StringUtils.isNotEmpty(this.labAndRgbValuesTextView.getText().toString())) {
            // The menu appears only when the label has text. SequenceDialogClickListener matches
            // the copy and profile items by their labels.
            final CharSequence[] sequences = new CharSequence[] {this.getString(R.string.color_select_copy_to_clipboard),
                    this.getString(R.string.color_select_select_cmyk_profile)};
            final DialogInterface.OnClickListener selectActionDialogListener = new SequenceDialogClickListener(sequences);

            final AlertDialog alert = new AlertDialog.Builder(new ContextThemeWrapper(this, androidx.appcompat.R.style.Theme_AppCompat_Light_Dialog))
                    .setCancelable(true).setNegativeButton(android.R.string.cancel, null)
                    .setTitle(R.string.color_select_colors_value_title).setItems(sequences, selectActionDialogListener).create();
            alert.setCanceledOnTouchOutside(true);
            alert.show();
        }
    }

    /**
     * Copies the Lab, RGB and CMYK values of the selected color to the clipboard
     */
    public final void copyColorValuesToClipboard() {
        // The clipboard text has five lines: Lab, RGB, CMYK (formatted with false here, true on
        // screen), the short profile name and hex. A toast repeats it.
        final ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null) {
            return;
        }
        final Resources res = getResources();
        ColorManager colorManager = ColorManager.getInstance();
        RgbColor selectedRgb = colorManager.rgbToSRgb(this.selectedRgbColor);
        LabColor selectedLab = colorManager.rgbToLab(this.selectedRgbColor);
        CMYKColor selectedCMYK = colorManager.rgbToCmyk(this.selectedRgbColor);

        String labRgbCmykProfile = CMYKColor.getArrayItem(CMYKColor.getCmykProfile(), R.array.cmykAvailableProfilesShortNames);
        String joinedDatas = TextUtils.join("\n",
                new String[] {selectedLab.formatLabel(res), selectedRgb.toDisplayString(res), selectedCMYK.toDisplayString(res, false),
                        labRgbCmykProfile, selectedRgb.toHexString()});

        clipboard.setPrimaryClip(ClipData.newPlainText("Test label", joinedDatas));
        showToastSafe(joinedDatas + "\n" + getString(R.string.global_copy_to_clipboard));
    }

    /**
     * Rebuilds the pipette column. insideLoop clears the whole overlay layer, the static marker
     * included. Neighbouring rectangles get a 2 dp margin, except the first at top and the last at
     * bottom: three samples get tops 0, m, m and bottoms m, m, 0. The selected sample gets a red
     * border and feeds the closest list and value label.
     */
    @SuppressLint("ClickableViewAccessibility")
    public final void refreshPipetteColors(final boolean insideLoop) {
        final LinearLayout nanoPipetteColorLayout = (LinearLayout) findViewById(R.id.layoutNanoPipetteColors);
        final RelativeLayout pipetteAddLayout = (RelativeLayout) findViewById(R.id.pipetteMovingLayout);
        final View nanoMainView = this.findViewById(R.id.nanoMainView);
        if (insideLoop) {
            pipetteAddLayout.removeAllViews();
        }
        nanoPipetteColorLayout.removeAllViews();
        if (pipetteView != null) {
            pipetteAddLayout.removeView(pipetteView);
        }
        // PX value
        final int margin = DisplayUtils.dpToPx(2.0F);
        final ColorPickerSelectionView colorPickerSelectionView = (ColorPickerSelectionView) findViewById(R.id.colorPickerSelectionNanoView);
        colorPickerSelectionView.setVisibility(View.VISIBLE);
        if (getResources().getBoolean(R.bool.show_color_rating)) {
            labHelpView.setVisibility(View.VISIBLE);
        }
        colorPickerSelectionView.setColorPickerSelectionViewDataSource(new ColorPickerSelectionView.ColorPickerDataSource() {
            @Override
            public List<Swatch> getSwatches() {
                QueryBuilder<Swatch> builder = ColorcatchApplication.getInstance().daoSession.getSwatchDao().queryBuilder();
                builder.where(SwatchDao.Properties.IsSelectedForSearch.eq(Boolean.TRUE));
                return builder.list();
            }

            @Override
            public SwatchColor getSelectedColor() {
                return getWorkingSwatchColor();
            }
        });
        colorPickerSelectionView.setOnColorPickerSelectionViewListener(this::onPipetteSelectionColorSelected);
        if (this.pipetteColors != null && !this.pipetteColors.isEmpty()) {
            for (int i = 0; i < this.pipetteColors.size(); i++) {
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f);
                final ColorFromImage currentColorFromImage = this.pipetteColors.get(i);
                final LinearLayout nanoPipetteColorRectangle = new LinearLayout(nanoPipetteColorLayout.getContext());
                param.setMargins(0, i == 0 ? 0 : margin, 0, i == this.pipetteColors.size() - 1 ? 0 : margin);
                nanoPipetteColorRectangle.setLayoutParams(param);
                String message = "We register listener in pipetteMovingLayout for color " + (i + 1);
                final int index = i;
                nanoPipetteColorRectangle
                        .setOnClickListener(view -> onPipetteColorClick(index, pipetteAddLayout, currentColorFromImage, view));

                final GradientDrawable roundedCornerShape = (GradientDrawable) DisplayUtils.getDrawable(R.drawable.rounded_edges).mutate();
                if (roundedCornerShape == null) {
                    return;
                }
                // The raw RGB drives the Lab comparison; the fill shows the converted sRGB.
                RgbColor currentRgbColor = new RgbColor(currentColorFromImage.red, currentColorFromImage.green,
                        currentColorFromImage.blue);
                RgbColor convertedRgb = ColorManager.getInstance().rgbToSRgb(currentRgbColor);
                if (i == this.pipetteSelectedIndex) {
                    // border displayed because of selection
                    roundedCornerShape.mutate();
                    roundedCornerShape.setStroke(margin, android.graphics.Color.RED);
                    colorPickerSelectionView.updateClosestColors(ColorMath.rgbToLab(currentRgbColor), true);
                    selectedRgbColor = currentRgbColor;
                    refreshColorValues();
                }
                roundedCornerShape.setColor(
                        android.graphics.Color.rgb((int) convertedRgb.red, (int) convertedRgb.green, (int) convertedRgb.blue));
                roundedCornerShape.setCornerRadius(DisplayUtils.dpToPx(10.0F));
                DisplayUtils.setBackground(nanoPipetteColorRectangle, roundedCornerShape);
                nanoPipetteColorLayout.addView(nanoPipetteColorRectangle);
            }
        }
        // we add the pipette button while less than 4 pipette colors are selected
        if (this.pipetteColors == null || this.pipetteColors.size() < 4) {
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f);
            final ImageView pipetteImageView = new ImageView(nanoPipetteColorLayout.getContext());
            pipetteImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            pipetteImageView.setImageResource(R.drawable.ic_pipette_add);
            pipetteImageView.setLayoutParams(param);
            nanoPipetteColorLayout.addView(pipetteImageView);
            final PipetteOverlayView pipetteOverlay = new PipetteOverlayView(pipetteAddLayout.getContext());
            pipetteImageView.setOnTouchListener((v, motionEvent) -> this.onPipetteAddTouch(pipetteAddLayout, pipetteOverlay, pipetteImageView,
                    nanoPipetteColorLayout, nanoMainView, v, motionEvent));
        }
    }

    /**
     * This is called when we use the Nano to start the measure
     */
    public final void clearNanoColors() {
        // We delete nano color values
        ((ColorPickerSelectionView) findViewById(R.id.colorPickerSelectionNanoView)).setVisibility(View.INVISIBLE);
        ((LinearLayout) findViewById(R.id.layoutNanoColorDisplay)).removeAllViews();
        // The value views are reset, and the color lists are created on first use and emptied
        // afterwards.
        initLabValuesViews();
        if (this.nanoColors == null) {
            this.nanoColors = new ArrayList<>();
        } else {
            this.nanoColors.clear();
        }

        // We delete pipette color views
        ((LinearLayout) findViewById(R.id.layoutNanoPipetteColors)).removeAllViews();
        if (this.pipetteColors == null) {
            this.pipetteColors = new ArrayList<>();
        } else {
            this.pipetteColors.clear();
        }
    }

    /**
     * Refreshes the Nano buttons according to the device state
     */
    public final void refreshNanoButtons() {
        // With active USB, ready state 3 shows the camera icon and enables calibration and info;
        // measuring state 8 disables them, and the mode button follows nanoButtonsEnabled. Other
        // states are only logged. Without active USB, a kept frame leaves every control disabled;
        // no frame sends the panel back to the connection view.
        RelativeLayout btnNanoModeSelect = (RelativeLayout) findViewById(R.id.btnNanoViewMode);
        ImageView ivNanoModeButtonCam = (ImageView) findViewById(R.id.ivNanoModeButtonCam);
        ImageButton ibCalibrate = (ImageButton) findViewById(R.id.ibCalibrate);
        View batteryAndInfoView = findViewById(R.id.batteryAndInfoView);
        ColorcatchApplication application = ColorcatchApplication.getInstance();
        if (application.isUsbActive && application.nanoConnection != null && application.nanoConnection.nanoState != null) {
            int deviceState = application.nanoConnection.nanoState.state;
            if (deviceState == 3 || deviceState == 8) {
                Logger.log(Log.WARN, "ColorSelectActivity", "We refresh nano buttons when device is connected");
                Logger.log(Log.WARN, "ColorSelectActivity", "-- device state = " + application.nanoConnection.nanoState.state);
                if (application.nanoConnection.nanoState.state == 3) {
                    ivNanoModeButtonCam.setVisibility(View.VISIBLE);
                    ibCalibrate.setAlpha(1.0f);
                    ibCalibrate.setEnabled(true);
                    View nanoInfoIcon = batteryAndInfoView.findViewById(R.id.nanoInfoIcon);
                    nanoInfoIcon.setVisibility(View.VISIBLE);
                    batteryAndInfoView.setEnabled(true);
                } else {
                    ivNanoModeButtonCam.setVisibility(View.INVISIBLE);
                    ibCalibrate.setAlpha(0.4f);
                    ibCalibrate.setEnabled(false);
                    View nanoInfoIcon = batteryAndInfoView.findViewById(R.id.nanoInfoIcon);
                    nanoInfoIcon.setVisibility(View.INVISIBLE);
                    batteryAndInfoView.setEnabled(false);
                }
                btnNanoModeSelect.setEnabled(this.nanoButtonsEnabled);
                btnNanoModeSelect.setAlpha(this.nanoButtonsEnabled ? 1.0f : 0.4f);
                return;
            } else {
                Logger.log(Log.WARN, "ColorSelectActivity",
                        "On Nano buttons refresh Colorcatch state is " + application.nanoConnection.nanoState.state);
                return;
            }
        }

        if (this.nanoBitmap != null) {
            refreshBattery(false);

            btnNanoModeSelect.setEnabled(false);
            btnNanoModeSelect.setAlpha(0.4f);
            ibCalibrate.setAlpha(0.4f);
            ibCalibrate.setEnabled(false);

            ivNanoModeButtonCam.setVisibility(View.INVISIBLE);
            batteryAndInfoView.setEnabled(false);
            View nanoInfoIcon = batteryAndInfoView.findViewById(R.id.nanoInfoIcon);
            nanoInfoIcon.setVisibility(View.INVISIBLE);
        } else {
            // We are not connected to Nano => go back to connection management view
            initColorcatchSelectView();
        }
    }

    /**
     * Erases all collected measures
     */
    public void resetMeasures() {
        // Starts a new series with a new list, leaving the old one untouched.
        this.measureCount = 0;
        this.measuredColors = new ArrayList<>();
    }

    /**
     * Displays the image received from the Nano
     *
     * @param enabled    true to compute the colors of the image
     */
    public final void updateNanoImage(final boolean enabled) {

        // Builds the preview from the stored frame: pixels are processed and ICC-transformed into
        // 224x224, then 2 px are cut from each side, leaving 220x220. While measuring (8), the
        // next frame is requested, which forms the live preview loop together with onReceiveImage.
        // With enabled, extraction uses the processed pixels before the ICC transform.
        if (ColorcatchApplication.getInstance().nanoConnection == null || ColorcatchApplication.getInstance().nanoConnection.nanoState == null
                || ColorcatchApplication.getInstance().nanoConnection.nanoState.imageData == null) {
            return;
        }

        final int[] argbArray = ImageAnalysis.processPixels(ImageAnalysis.toPixels(ColorcatchApplication.getInstance().nanoConnection.nanoState));
        this.nanoBitmap = Bitmap.createBitmap(ColorManager.getInstance().transformImageToIcc(argbArray), 224, 224, Bitmap.Config.ARGB_8888);
        this.nanoBitmap = Bitmap.createBitmap(this.nanoBitmap, 2, 2, 220, 220);
        String message = "Bitmap from nano size is = " + this.nanoBitmap.getWidth() + "x" + this.nanoBitmap.getHeight();
        if (this.nanoBitmap != null) {
            ((ImageView) findViewById(R.id.ivImageCaptured)).setImageBitmap(this.nanoBitmap);
            try {
                if (ColorcatchApplication.getInstance().nanoConnection.nanoState.state == 8) {
                    ColorcatchApplication.getInstance().nanoConnection.requestImage();
                }
            } catch (Exception e) {
                Logger.logException(Log.ERROR, "ColorSelectActivity", "Unable to retry getImage", e);
            }
        }
        if (enabled) {
            LibraryLoader.getInstance().addCallback(captureEnabled -> onCaptureDecision(argbArray, captureEnabled));
        }
    }

    /**
     * Computes the colors of the Nano image when the capture is enabled
     *
     * @param pixels
     */
    private void onCaptureDecision(int[] pixels, boolean enabled) {
        // Records the loader's decision. When capture is enabled, it builds the full 224x224
        // frame, starts extraction on it and counts the frame.
        LibraryLoader.getInstance().setLoaded(enabled);
        if (enabled) {
            this.colorCaptureBitmap = Bitmap.createBitmap(pixels, 224, 224, Bitmap.Config.ARGB_8888);
            this.computeColorsTask = new ComputeColors(this);
            this.computeColorsTask.execute(colorCaptureBitmap);
            ++this.processedImageCount;
        }
    }

    /**
     * Background color extraction. onCancelled sets the cancelled flag, which makes doInBackground
     * and onPostExecute skip their work.
     */
    public static class ComputeColors extends AsyncTask<Bitmap, Void, Void> {

        public WeakReference<ColorSelectActivity> activityRef;
        public List<ColorFromImage> computedColors = new ArrayList<>();
        public boolean cancelled = false;

        public ComputeColors(ColorSelectActivity a) {
            this.activityRef = new WeakReference<>(a);
        }

        private void finishOnUiThread(final ColorSelectActivity activity) {
            applyComputedColors(activity);
        }

        @Override
        public Void doInBackground(Bitmap... bitmaps) {
            // When the activity is gone or the task was cancelled, extraction is skipped and
            // computedColors stays an empty list.
            if (this.activityRef.get() != null && !this.cancelled) {
                this.computedColors = ImageAnalysis.extractColors(bitmaps[0]);
            }
            return null;
        }

        @Override
        public void onPreExecute() {
            final ColorSelectActivity activity = this.activityRef.get();
            if (activity != null) {
                // The progress display is created on the UI thread unless the activity is
                // finishing.
                activity.runOnUiThread(() -> {
                    if (!activity.isFinishing()) {
                        activity.progressHud = ProgressHud.createWithOptions(activity, null, null, true, false, null);
                    }
                });
            }
        }

        @Override
        public void onPostExecute(Void arg) {
            final ColorSelectActivity activity = this.activityRef.get();

            if (activity != null && !cancelled) {
                // If applying the results throws, one more attempt is posted to the UI thread.
                try {
                    applyComputedColors(activity);
                } catch (Exception e) {
                    activity.runOnUiThread(() -> finishOnUiThread(activity));
                }
            }
        }

        /**
         * Displays the computed colors in the activity
         */
        public final void applyComputedColors(final ColorSelectActivity activity) {
            // Dismisses progress, stores the colors, selects the first one, then redraws the Nano
            // colors, the pipette column (overlays cleared) and the buttons.
            if (activity.progressHud != null) {
                activity.progressHud.dismiss();
            }
            activity.nanoColors = this.computedColors;
            activity.nanoSelectedIndex = 0;
            activity.refreshNanoColors();
            activity.refreshPipetteColors(true);
            activity.refreshNanoButtons();
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
            this.cancelled = true;
        }
    }

    /**
     * Drag gesture from the pipette add icon. Events are moved from icon coordinates into
     * overlay-layer coordinates by adding the left and top offsets of the icon, its column and the
     * main view: lefts of 10, 300 and 16 shift x by 326. Returning true keeps the rest of the
     * gesture coming here.
     */
    private boolean onPipetteAddTouch(RelativeLayout pipetteAddLayout, PipetteOverlayView pipetteOverlay, ImageView pipetteImageView,
                                      LinearLayout nanoPipetteColorLayout, View nanoMainView, View v, MotionEvent me) {
        int action = me.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // On down, the layer is cleared, the icon hidden and an overlay 1.5 times the
                // icon's size aimed at the captured image.
                pipetteAddLayout.removeAllViews();
                v.setVisibility(View.INVISIBLE);

                pipetteOverlay.setLayoutParams(
                        new LinearLayout.LayoutParams((int) (v.getWidth() * 1.5f), (int) (v.getHeight() * 1.5f)));
                pipetteOverlay.setTargetView(findViewById(R.id.ivImageCaptured));
                pipetteAddLayout.addView(pipetteOverlay);
                me.offsetLocation(pipetteImageView.getLeft() + nanoPipetteColorLayout.getLeft() + nanoMainView.getLeft(),
                        pipetteImageView.getTop() + nanoPipetteColorLayout.getTop() + nanoMainView.getTop());
                pipetteOverlay.onTouchEvent(me);
                break;
            }
            case MotionEvent.ACTION_UP:
                String message = "Touch occured on pipetteAddView with action " + MotionEvent.actionToString(action);
                me.offsetLocation(pipetteImageView.getLeft() + nanoPipetteColorLayout.getLeft() + nanoMainView.getLeft(),
                        pipetteImageView.getTop() + nanoPipetteColorLayout.getTop() + nanoMainView.getTop());
                pipetteOverlay.onTouchEvent(me);
                // On release, the area under the overlay is cut from the full frame and averaged.
                // It becomes a new sample with weight 1.0 at its image position, is selected with
                // the Nano selection cleared, and its mask is recycled.
                Bitmap pipetteMaskBitmap = pipetteOverlay.extractBitmap(this.colorCaptureBitmap);
                if (pipetteMaskBitmap != null) {
                    String message2 = "Obtained image size = " + pipetteMaskBitmap.getWidth() + "x" + pipetteMaskBitmap.getHeight();
                    int[] averageRgbColor = ImageAnalysis.averageColor(pipetteMaskBitmap);

                    float[] positionInImage = pipetteOverlay.getPositionInImage();
                    ColorFromImage currentColorFromImage = new ColorFromImage(averageRgbColor[0], averageRgbColor[1], averageRgbColor[2], 1.0,
                            positionInImage[0], positionInImage[1]);
                    if (this.pipetteColors == null) {
                        this.pipetteColors = new ArrayList<>();
                    }
                    this.pipetteColors.add(currentColorFromImage);
                    this.pipetteSelectedIndex = this.pipetteColors.size() - 1;
                    this.nanoSelectedIndex = -1;
                    BitmapUtils.recycle(pipetteMaskBitmap);
                }
                pipetteOverlay.onTouchEvent(me);
                refreshNanoColors();
                refreshPipetteColors(false);
                break;
            default:
                me.offsetLocation(pipetteImageView.getLeft() + nanoPipetteColorLayout.getLeft() + nanoMainView.getLeft(),
                        pipetteImageView.getTop() + nanoPipetteColorLayout.getTop() + nanoMainView.getTop());
                pipetteOverlay.onTouchEvent(me);
                break;
        }
        return true;
    }

    /**
     * Selects the sample and rebuilds both columns, which also clears the layer. A static overlay
     * is then placed at the sample's image position; its vertical offset is 1.5 × height × 9 / 13,
     * so a 52 px row gives 54 px.
     */
    private void onPipetteColorClick(int index, RelativeLayout pipetteAddLayout, ColorFromImage currentColorFromImage, View nanoPipetteColorRectangle) {
        String message = "We clicked on color Layout on color " + (index + 1);
        this.pipetteSelectedIndex = index;
        this.nanoSelectedIndex = -1;
        refreshNanoColors(); // we update nano views
        refreshPipetteColors(true); // we update pipette views
        PipetteOverlayView pipetteOverlay = new PipetteOverlayView(pipetteAddLayout.getContext());
        pipetteOverlay.setLayoutParams(new LinearLayout.LayoutParams((int) (nanoPipetteColorRectangle.getWidth() * 1.5f),
                (int) (nanoPipetteColorRectangle.getHeight() * 1.5f)));
        pipetteOverlay.setTargetView(findViewById(R.id.ivImageCaptured));
        pipetteAddLayout.addView(pipetteOverlay);
        // we place it at the position of the color in the image
        float[] imagePosition = pipetteOverlay.toViewPosition(currentColorFromImage.x, currentColorFromImage.y);
        pipetteOverlay.setX(imagePosition[0]);
        pipetteOverlay.setY(imagePosition[1] + 1.5f * nanoPipetteColorRectangle.getHeight() * 9 / 13);
        pipetteOverlay.setIsStatic(true);
        this.pipetteView = pipetteOverlay;
    }

    /**
     * Displays the colors computed from the Nano image
     */
    public final void refreshNanoColors() {
        // Rebuilds the Nano colors column. The selected entry gets a red border and feeds the
        // closest list and value label. If the drawable is missing, the loop returns early.
        final LinearLayout nanoColorLayout = (LinearLayout) findViewById(R.id.layoutNanoColorDisplay);
        if (nanoColorLayout == null) {
            return;
        }
        nanoColorLayout.removeAllViews();
        initLabValuesViews();
        final int margin = DisplayUtils.dpToPx(2.0F); // PX value
        final ColorPickerSelectionView colorPickerSelectionView = (ColorPickerSelectionView) findViewById(R.id.colorPickerSelectionNanoView);
        colorPickerSelectionView.setVisibility(View.VISIBLE);
        if (getResources().getBoolean(R.bool.show_color_rating)) {
            this.labHelpView.setVisibility(View.VISIBLE);
        }
        colorPickerSelectionView.setColorPickerSelectionViewDataSource(new ColorPickerSelectionView.ColorPickerDataSource() {
            @Override
            public List<Swatch> getSwatches() {
                QueryBuilder<Swatch> builder = ColorcatchApplication.getInstance().daoSession.getSwatchDao().queryBuilder();
                builder.where(SwatchDao.Properties.IsSelectedForSearch.eq(Boolean.TRUE));
                return builder.list();
            }

            @Override
            public SwatchColor getSelectedColor() {
                return getWorkingSwatchColor();
            }
        });
        colorPickerSelectionView.setOnColorPickerSelectionViewListener(this::onNanoSelectionColorSelected);
        LinearLayout.LayoutParams width2p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f);
        for (int i = 0; i < this.nanoColors.size(); i++) {
            ColorFromImage colorFromImage = this.nanoColors.get(i);
            final LinearLayout rectangularColorLayout = new LinearLayout(nanoColorLayout.getContext());
            width2p.setMargins(0, i == 0 ? 0 : margin, 0, i == this.nanoColors.size() - 1 ? 0 : margin);
            rectangularColorLayout.setLayoutParams(width2p);
            final int index = i;
            rectangularColorLayout
                    .setOnClickListener(view -> this.onNanoColorClick(index, view));
            final GradientDrawable roundedCornerShape = (GradientDrawable) DisplayUtils.getDrawable(R.drawable.rounded_edges).mutate();
            if (roundedCornerShape == null) {
                return;
            }
            RgbColor currentRgbColor = new RgbColor(colorFromImage.red, colorFromImage.green, colorFromImage.blue);
            Logger.log(Log.DEBUG, "ColorSelectActivity", "We obtain nano " + currentRgbColor);
            RgbColor convertedRgb = ColorManager.getInstance().rgbToSRgb(currentRgbColor);

            Logger.log(Log.DEBUG, "ColorSelectActivity", "We obtain converted s" + convertedRgb);
            if (i == this.nanoSelectedIndex) {
                // border displayed for selection
                roundedCornerShape.mutate();
                roundedCornerShape.setStroke(margin, android.graphics.Color.RED);
                LabColor labColor = ColorMath.rgbToLab(currentRgbColor);
                Logger.log(Log.DEBUG, "ColorSelectActivity", "Transform labColor for comparison " + labColor);
                colorPickerSelectionView.updateClosestColors(labColor, true);
                selectedRgbColor = currentRgbColor;
                this.refreshColorValues();
            }

            roundedCornerShape.setColor(
                    android.graphics.Color.rgb((int) convertedRgb.red, (int) convertedRgb.green, (int) convertedRgb.blue));
            roundedCornerShape.setCornerRadius(DisplayUtils.dpToPx(10.0F));
            DisplayUtils.setBackground(rectangularColorLayout, roundedCornerShape);

            String msg = "Nano Color display dimensions : " + rectangularColorLayout.getMeasuredWidth() + "x"
                    + rectangularColorLayout.getMeasuredHeight();
            nanoColorLayout.addView(rectangularColorLayout);
        }
    }

    /**
     * When user selects a nano color
     * @param index
     * @param v
     */
    private void onNanoColorClick(int index, View v) {
        // Choosing a Nano color clears the pipette selection. The pipette column is rebuilt first
        // with insideLoop, which also removes the marker.
        this.nanoSelectedIndex = index;
        this.pipetteSelectedIndex = -1;

        // we refresh layouts
        refreshPipetteColors(true);
        refreshNanoColors();
    }

    /**
     * Clears the old tab and hides the keyboard when leaving search, hides every inflated panel
     * and stops a measure. It then shows or inflates the target. The swatch-config button is shown
     * for panels 0, 1, 2 and 5 when more than one swatch exists; 3 and 4 keep it hidden.
     */
    public void setViewType(final int newViewType) {

        // we get the last tab button and deselect it
        if (lastTabButton != null) {
            lastTabButton.setSelected(false);
            if (getResources().getBoolean(R.bool.tint_tab_icon)) {
                lastTabButton.setColorFilter(DisplayUtils.getColor(R.color.segment_icon_unselected_color));
            }
        }

        final ImageButton flickSwatchButton = (ImageButton) findViewById(R.id.configSwatchsButton);
        if (this.viewType == 3) {
            this.hideSearchKeyboard();
        }
        flickSwatchButton.setVisibility(View.INVISIBLE);
        View closestLayoutInflated = findViewById(R.id.colorsByClosest);
        View wheelLayoutInflated = findViewById(R.id.colorsByPicker);
        View swatchLayoutInflated = findViewById(R.id.colorsBySwatch);
        View swatchLaNailLayoutInflated = findViewById(R.id.colorsBySwatchLaNail);
        View searchLayoutInflated = findViewById(R.id.colorsByNameSearch);
        View colorcatchLayoutInflated = findViewById(R.id.colorsByColorcatch);

        View photoPickerLayoutInflated = findViewById(R.id.colorsByPhotoPicker);

        if (closestLayoutInflated != null) {
            closestLayoutInflated.setVisibility(View.GONE);
        }
        if (wheelLayoutInflated != null) {
            wheelLayoutInflated.setVisibility(View.GONE);
        }
        if (swatchLayoutInflated != null) {
            swatchLayoutInflated.setVisibility(View.GONE);
        }
        if (swatchLaNailLayoutInflated != null) {
            swatchLaNailLayoutInflated.setVisibility(View.GONE);
        }
        if (searchLayoutInflated != null) {
            searchLayoutInflated.setVisibility(View.GONE);
        }

        if (colorcatchLayoutInflated != null) {
            colorcatchLayoutInflated.setVisibility(View.GONE);
        }

        if (photoPickerLayoutInflated != null) {
            photoPickerLayoutInflated.setVisibility(View.GONE);
        }
        stopNanoMeasure();
        switch (newViewType) {
            case 0:
                // we get the wheel layout and display it (inflate if null)
                if (wheelLayoutInflated == null) {
                    inflateColorPickerView();
                    wheelLayoutInflated = findViewById(R.id.colorsByPicker);
                }
                wheelLayoutInflated.setVisibility(View.VISIBLE);
                if (ColorcatchApplication.getInstance().swatches.size() == 1) {
                    flickSwatchButton.setVisibility(View.INVISIBLE);
                } else {
                    flickSwatchButton.setVisibility(View.VISIBLE);
                }

                final ColorcatchApplication application = ColorcatchApplication.getInstance();

                // Opening the wheel moves it to the working color and syncs the bar and closest
                // list.
                if (application.workingColorSample != null) {
                    Color workingColor = application.workingColorSample.getColor(application.workingColorPos);
                    if (workingColor != null) {
                        SwatchColor curSwatchColor = workingColor.resolveSwatchColor();
                        if (curSwatchColor != null) {
                            colorPickerView.setSwatchColor(curSwatchColor);
                            SeekBar seekBarSaturation = (SeekBar) wheelLayoutInflated.findViewById(R.id.seekBarSaturation);
                            seekBarSaturation.setProgress((int) (colorPickerView.getSaturation() * seekBarSaturation.getMax() / 1.0));
                            pickerSelectionView.updateClosestColors(curSwatchColor.getLab(), false);
                        }
                    }
                }
                break;

            case 1:
                // we get the swatch layout and display it (inflate if null)
                if (isLaNail) {
                    if (swatchLaNailLayoutInflated == null) {
                        inflateSwatchView();
                        swatchLaNailLayoutInflated = findViewById(R.id.colorsBySwatchLaNail);
                    }
                    swatchLaNailLayoutInflated.setVisibility(View.VISIBLE);

                } else {
                    if (swatchLayoutInflated == null) {
                        inflateSwatchView();
                        swatchLayoutInflated = findViewById(R.id.colorsBySwatch);
                    }

                    swatchLayoutInflated.setVisibility(View.VISIBLE);
                }

                if (ColorcatchApplication.getInstance().swatches.size() == 1) {
                    flickSwatchButton.setVisibility(View.INVISIBLE);
                } else {
                    flickSwatchButton.setVisibility(View.VISIBLE);
                }

                break;
            case 4:
                if (closestLayoutInflated == null) {
                    inflateClosestColorsView();
                    closestLayoutInflated = findViewById(R.id.colorsByClosest);
                }
                closestLayoutInflated.setVisibility(View.VISIBLE);
                break;
            case 3:
                if (searchLayoutInflated == null) {
                    inflateNameSearchView();
                    searchLayoutInflated = findViewById(R.id.colorsByNameSearch);
                }
                searchLayoutInflated.setVisibility(View.VISIBLE);

                break;
            case 2:
                if (colorcatchLayoutInflated == null) {
                    Logger.log(Log.VERBOSE, "ColorSelectActivity", "ColorcatchView was not inflated, we get it now");
                    inflateColorcatchView();
                    colorcatchLayoutInflated = findViewById(R.id.colorsByColorcatch);
                }
                // The device panel is rebuilt as Nano or Bluetooth view each time it is shown.
                if (ColorcatchApplication.getInstance().isUsbActive) {
                    setNanoView();
                } else {
                    initColorcatchSelectView();
                }
                colorcatchLayoutInflated.setVisibility(View.VISIBLE);
                if (ColorcatchApplication.getInstance().swatches.size() == 1) {
                    flickSwatchButton.setVisibility(View.INVISIBLE);
                } else {
                    flickSwatchButton.setVisibility(View.VISIBLE);
                }
                break;
            case 5:
                // A freshly inflated picker is left as inflated; an existing one is made visible
                // again.
                if (photoPickerLayoutInflated == null) {
                    inflatePhotoPickerView();
                } else {
                    photoPickerLayoutInflated.setVisibility(View.VISIBLE);
                }
                if (ColorcatchApplication.getInstance().swatches.size() == 1) {
                    flickSwatchButton.setVisibility(View.INVISIBLE);
                } else {
                    flickSwatchButton.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
        // Assigned last, so the checks above saw the previous panel, while refreshSelectionViews
        // reads the new one.
        this.viewType = newViewType;

        String message = "We call refreshSelectionViews in : " + new Exception().getStackTrace()[0].getMethodName();
        this.refreshSelectionViews(false);

    }

    /**
     * Before the search panel is inflated, findViewById returns null; the resulting
     * NullPointerException is caught and logged.
     */
    public final void hideSearchKeyboard() {
        try {
            EditText editText = (EditText) findViewById(R.id.colorsByNameSearch).findViewById(R.id.editTextSearch);
            editText.clearFocus();
            InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (mgr != null) {
                mgr.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
        } catch (NullPointerException e) {
            Logger.log(Log.ERROR, "ColorSelectActivity", e.toString());
        }
    }

    /**
     * Swatch color at the working position, or null when the position holds no color; a working
     * sample must exist.
     */
    public final SwatchColor getWorkingSwatchColor() {
        ColorcatchApplication application = ColorcatchApplication.getInstance();
        Color workingColor = application.workingColorSample.getColor(application.workingColorPos);
        return workingColor == null ? null : workingColor.resolveSwatchColor();
    }

    /**
     * Adds an empty slot: the sample is reset under the custom harmony for count + 1, the working
     * position moves to the new count, and changeSwatch selects the default swatch and redraws. In
     * LaNail swatch mode the grid returns to the default set with no selection and scrolls to the
     * top.
     */
    public void addColorToColorSample(View view) {
        ColorcatchApplication application = ColorcatchApplication.getInstance();
        ColorSample sample = application.workingColorSample;
        HarmonyGenerator.resetSampleColor(sample, HarmonyGenerator.getCustomHarmonyName(sample.getColorCount() + 1));
        application.workingColorPos = application.workingColorSample.getColorCount();
        String message = "We call refreshSelectionViews in : " + new Exception().getStackTrace()[0].getMethodName();
        changeSwatch(application.defaultSwatch);
        if (isLaNail && viewType == 1) {
            GridView grid = (GridView) findViewById(R.id.swatchColorsLaNailGridView);
            LaNailColorAdapter adapter = (LaNailColorAdapter) grid.getAdapter();
            if (adapter != null) {
                laNailColors = LaNailRepository.getInstance().defaultSet();
                adapter.setColors(laNailColors.getColors());
                adapter.setSelectedPosition(-1);
            }
            updateLaNailSelection(null);
            grid.smoothScrollToPosition(0);
        }
    }

    /**
     * Switches swatch and replaces the working color with its nearest Lab match in the new swatch.
     * The sample is named after the previous color, not the new match. Views are redrawn and the
     * recycler gets the new pages.
     */
    public void changeSwatch(Swatch swatch) {
        ColorcatchApplication application = ColorcatchApplication.getInstance();
        application.currentSwatch = swatch;
        Logger.log(Log.DEBUG, "ColorSelectActivity", "Entering swatchChange method with swatch " + swatch.getName());
        Logger.log(Log.DEBUG, "ColorSelectActivity", "HarmonyType is 0");
        if (application.workingColorSample.getColorCount() > 0) {
            Logger.log(Log.DEBUG, "ColorSelectActivity", "workingColorSample is not empty");
            Color workingColor = application.workingColorSample.getColor(application.workingColorPos);
            if (workingColor != null) {
                SwatchColor swatchColor = workingColor.resolveSwatchColor();
                if (swatchColor != null) {
                    SwatchColor closestColor = swatch.findClosestColor(swatchColor.getLab());
                    HarmonyGenerator.applyHarmony(application.workingColorSample, closestColor, application.workingColorPos);
                    String message = "ColorSample harmony = " + application.workingColorSample.getHarmony();
                    application.workingColorSample.setName(swatchColor.getName());
                }
            }
        }
        String message2 = "We call refreshSelectionViews in : " + new Exception().getStackTrace()[0].getMethodName();
        refreshSelectionViews(false);
        RecyclerView recycler = swatchPagesRecycler;
        if (recycler != null) {
            ((SwatchPageAdapter) recycler.getAdapter()).setPages(swatch.getPages());
        }
    }

    /**
     * Inflates the swatch view
     */
    public final void inflateSwatchView() {
        // LaNail builds show the set holding the working color, or the default set, plus a
        // selection grid; this activity is both adapters' listener. Other builds use a recycler of
        // the current swatch's pages, with the default swatch when none is set.
        if (isLaNail) {
            View swatchLaNailLayoutInflated = ((ViewStub) findViewById(R.id.viewColorsBySwatchLaNail)).inflate();
            ColorcatchApplication application = ColorcatchApplication.getInstance();
            laNailColors = null;
            Color workingColor = application.workingColorSample.getColor(application.workingColorPos);
            if (workingColor != null) {
                SwatchColor swatchColor = workingColor.resolveSwatchColor();
                if (swatchColor != null) {
                    laNailColors = LaNailRepository.getInstance().findSetFor(swatchColor);
                }
            }
            if (laNailColors == null) {
                laNailColors = LaNailRepository.getInstance().defaultSet();
            }

            GridView colorGrid = (GridView) swatchLaNailLayoutInflated.findViewById(R.id.swatchColorsLaNailGridView);
            LaNailColorAdapter draftAdapter = new LaNailColorAdapter(this, this, laNailColors.getColors());
            colorGrid.setAdapter(draftAdapter);
            GridView selectionGrid = (GridView) swatchLaNailLayoutInflated.findViewById(R.id.colorSelectionLaNailGridView);
            ColorSelectionAdapter selectionAdapter = new ColorSelectionAdapter(this, this);
            selectionGrid.setAdapter(selectionAdapter);
        } else {
            View swatchLayoutInflated = ((ViewStub) findViewById(R.id.viewColorsBySwatch)).inflate();
            swatchPagesRecycler = (RecyclerView) swatchLayoutInflated.findViewById(R.id.recyclerViewSwatchPages);
            final ColorcatchApplication application = ColorcatchApplication.getInstance();
            /**
             * If no swatch is selected we use the default one
             */
            if (application.currentSwatch == null) {
                application.currentSwatch = application.defaultSwatch;
            }
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            swatchPagesRecycler.setLayoutManager(linearLayoutManager);
            SwatchPageAdapter swatchPageAdapter = new SwatchPageAdapter(application.currentSwatch.getPages(), this::onSwatchPageColorClick);
            swatchPagesRecycler.setAdapter(swatchPageAdapter);
            if (application.currentSwatch == null) {
                application.currentSwatch = application.defaultSwatch;
            }
        }
    }

    /**
     * Inflates the Colorcatch view
     */
    public final void inflateColorcatchView() {
        ((ViewStub) findViewById(R.id.viewColorsByColorcatch)).inflate();
        // With USB active, the Nano connection gets this activity as listener and the Nano view is
        // built; otherwise the Bluetooth connection view is.
        ColorcatchApplication application = ColorcatchApplication.getInstance();
        if (application.isUsbActive) {
            application.nanoConnection.setListener(this, this);
            setNanoView();
        } else {
            initColorcatchSelectView();
        }
    }

    /**
     * Initializes the views displaying the Lab and RGB values
     */
    public final void initLabValuesViews() {

        // Either flag hides both views until a color is selected; with neither flag the whole
        // value layout is removed.
        this.labAndRgbValuesTextView = (TextView) findViewById(R.id.labAndRgbValuesTextView);
        this.labHelpView = findViewById(R.id.labHelpImageView);
        boolean showLabAndRgbValuesForNano = getResources().getBoolean(R.bool.show_lab_rgb_values_in_nano_view);
        boolean showColorRating = getResources().getBoolean(R.bool.show_color_rating);
        if (showLabAndRgbValuesForNano || showColorRating) {
            this.labAndRgbValuesTextView.setVisibility(View.INVISIBLE);
            this.labHelpView.setVisibility(View.INVISIBLE);
        } else {
            findViewById(R.id.labAndRgbValuesLayout).setVisibility(View.GONE);
        }
    }
}
