/*
 * Shows the working color sample as a horizontal strip and, below it, two grids of harmonies for
 * the current swatch color. One grid holds preset harmonies generated for each entry of a string
 * array. The other holds, when a resource flag allows it, the color's own Tollens harmonies.
 * onCreate keeps a snapshot of the working sample, and the back key, the cancel handler and the
 * no-harmony case copy it back before finishing with RESULT_CANCELED. Tapping a strip color moves
 * the working position and reloads both grids. Tapping a harmony opens a yes/no dialog, and on yes
 * the working sample is rewritten and the activity finishes with RESULT_OK.
 */
package com.renrito.colorcatch.gui.harmony;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renrito.amefird.R;
import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.Color;
import com.renrito.colorcatch.datamodel.ColorSample;
import com.renrito.colorcatch.datamodel.Harmony;
import com.renrito.colorcatch.datamodel.SwatchColor;
import com.renrito.colorcatch.gui.main.BaseActivity;
import com.renrito.colorcatch.gui.tollens.TollensHarmonyView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.ColorSampleAdapter;
import unnamed.DisplayUtils;
import unnamed.HarmonyGenerator;
import unnamed.AlertDialogFragment;

/**
 * This activity lets the user pick a harmony for the current color sample:
 * the generated preset harmonies and, where enabled, the Tollens harmonies of the current color.
 */
public class HarmonySelectActivity extends BaseActivity implements HarmonyView.OnHarmonyClickListener, TollensHarmonyView.OnTollensHarmonyClickListener, ColorSampleAdapter.OnColorSampleClickListener
{
  /**
   * Copy of the working sample taken in onCreate, before any change, so that finishWithCancel can
   * undo what happened on this screen.
   */
  public ColorSample colorSample;
  public RecyclerView colorSampleList;
  public View separator;
  /**
   * Both grids are switched to expanded mode whenever they receive items, so they take their full
   * content height instead of scrolling themselves.
   */
  public ExpandableHeightGridView harmoniesGrid;
  public ExpandableHeightGridView tollensHarmoniesGrid;
  // set once the sample colors were replaced, so that onStop does not cancel
  public boolean colorsReplaced;

  public void finishWithCancel()
  {
    // Overwrites the shared working sample with the snapshot, which discards any change made to it
    // while this screen was open.
    ColorcatchApplication.getInstance().workingColorSample.copyFrom(colorSample);

    // The launching intent itself is returned as the result data.
    final Intent intent = getIntent();
    this.setResult(RESULT_CANCELED, intent);
    finish();
  }

  // if we have no harmonies in the list, inform the user with a message, else show the harmonies
  public final void checkNoHarmonies()
  {
    final SwatchColor color = SwatchColor.getCurrentColor();

    // Both loaders must run on every call because each one also shows or hides its own grid. The
    // second call comes before the && so it is never short-circuited, and noHarmonies stays true
    // only when both report nothing.
    boolean noHarmonies = this.loadTollensHarmonies(color);
    noHarmonies = this.loadSwatchHarmonies(color) && noHarmonies;

    if (noHarmonies)
    {
      // Nothing to choose from, so the user sees the message and the screen closes as a cancel.
      showToastResource(R.string.harmony_select_no_customer_harmony_found);
    
      this.finishWithCancel();
    }
  }
  
  public final boolean loadSwatchHarmonies(final SwatchColor swatchColor)
  {
    final List<List<SwatchColor>> harmonies = new ArrayList<>();
    final String[] harmonyEntries = this.getResources().getStringArray(R.array.harmonies_array);
    // Each preset name is handed to the generator together with the current color, and names for
    // which it returns null are left out of the grid.
    for (String harmonyName : harmonyEntries)
    {
      ArrayList<SwatchColor> harmony = HarmonyGenerator.harmonyFor(harmonyName, swatchColor);
      if (harmony != null)
      {
        harmonies.add(harmony);
      }
    }

    boolean noHarmonies = true;
    if (harmonies.size() > 0)
    {
      noHarmonies = false;
      // Expansion is set before the adapter is attached or refreshed, so the grid measures to the
      // height of all its rows.
      harmoniesGrid.setExpanded(true);
      harmoniesGrid.setVisibility(View.VISIBLE);

      // On a reload after a strip tap the existing adapter only swaps its list. The first call
      // creates the adapter and attaches it.
      HarmonyAdapter adapter = (HarmonyAdapter) harmoniesGrid.getAdapter();
      if (adapter == null)
      {
        adapter = new HarmonyAdapter(harmonies);
        harmoniesGrid.setAdapter(adapter);
      }
      else
      {
        adapter.setHarmonies(harmonies);
      }
    }
    else
    {
      // With no preset harmonies, both the grid and the separator are removed from the layout.
      harmoniesGrid.setVisibility(View.GONE);
      separator.setVisibility(View.GONE);
    }
    return noHarmonies;
  }

  public final boolean loadTollensHarmonies(final SwatchColor swatchColor)
  {
    boolean noTHarmonies = true;
    List<Harmony> tollensHarmonies  = new ArrayList<>();
    // When this flag is off, the Tollens grid and separator are hidden and the method returns
    // true, so only the preset harmonies decide whether the screen stays open.
    if (getResources().getBoolean(R.bool.hasTollensHarmony))
    {
      tollensHarmonies = swatchColor.getHarmonies();
      if (tollensHarmonies.size() > 0)
      {
        noTHarmonies = false;
        tollensHarmoniesGrid.setExpanded(true);
        tollensHarmoniesGrid.setVisibility(View.VISIBLE);

        TollensHarmonyAdapter adapter = (TollensHarmonyAdapter) tollensHarmoniesGrid.getAdapter();
        if (adapter == null)
        {
          adapter = new TollensHarmonyAdapter(this, tollensHarmonies);
          tollensHarmoniesGrid.setAdapter(adapter);
        }
        else
        {
          adapter.setHarmonies(tollensHarmonies);
        }
      }
      else
      {
        tollensHarmoniesGrid.setVisibility(View.GONE);
        // Tollens harmonies are enabled but this color has none, so a text view is shown in place
        // of the grid.
        findViewById(R.id.noCustomerHarmonyTextView).setVisibility(View.VISIBLE);
      }
    }
    else
    {
      tollensHarmoniesGrid.setVisibility(View.GONE);
      separator.setVisibility(View.GONE);
    }
    return noTHarmonies;
  }

  @Override public void onColorSampleClick(int swatchIndex)
  {
    final String msg = "We clicked on color at position " + swatchIndex;

    final ColorcatchApplication color = ColorcatchApplication.getInstance();
    // workingColorPos is one-based, so clicking position 2 sets it to 3; the sample list is redrawn
    // and both harmony grids are reloaded for the newly current color.
    color.workingColorPos = swatchIndex + 1;
    if (colorSampleList != null)
    {
      final RecyclerView.Adapter<?> adapter = colorSampleList.getAdapter();
      // Redraws every strip item now that the working position has changed.
      if (adapter != null) adapter.notifyDataSetChanged();
    }

    // Reloads both grids for the newly current color. If neither grid has any items, the screen
    // closes as a cancel.
    checkNoHarmonies();
  }

  /**
   * Inner class so that getView can register the enclosing activity as the click listener of each
   * tile. It has one item per generated preset harmony.
   */
  public class HarmonyAdapter extends BaseAdapter
  {
    public List<List<SwatchColor>> harmonies;
    /**
     * Holds whichever tile view was bound last, and each getView call overwrites it.
     */
    public HarmonyView harmonyView;

    public HarmonyAdapter(List<List<SwatchColor>> harmonies)
    {
      this.harmonies = harmonies;
    }

    public void setHarmonies(List<List<SwatchColor>> harmonies)
    {
      this.harmonies = harmonies;
      notifyDataSetChanged();
    }

    public int getCount()
    {
      return this.harmonies.size();
    }

    public Object getItem(int i)
    {
      return this.harmonies.get(i);
    }

    public long getItemId(int i)
    {
      return i;
    }

    public int getViewTypeCount()
    {
      return 1; //only one type of view, return 1
    }

    public int getItemViewType(int i)
    {
      return 1;
    }

    /**
     * A new row is inflated and its HarmonyView is looked up, while a recycled row gets it back
     * from the tag stored on the row. Position i is passed to the view, which uses it to pick its
     * label and to report clicks.
     */
    public View getView(int i, View view, ViewGroup viewGroup)
    {
      if (view == null)
      {
        LayoutInflater mLayoutInflater =
            (LayoutInflater) ColorcatchApplication.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        view = mLayoutInflater.inflate(R.layout.harmony_item_view, viewGroup, false);

        harmonyView = view.findViewById(R.id.harmonyView);
      }
      else
      {
        harmonyView = (HarmonyView) view.getTag();
      }

      harmonyView.setHarmony(this.harmonies.get(i), i);
      harmonyView.setListener(HarmonySelectActivity.this, i);

      view.setTag(harmonyView);
      return view;
    }
  }

  /**
   * Static, so it gets the activity passed in explicitly and uses it as the listener of every
   * Tollens tile.
   */
  public static class TollensHarmonyAdapter extends BaseAdapter
  {
    public final HarmonySelectActivity activity;
    public List<Harmony> harmonies;

    public TollensHarmonyAdapter(HarmonySelectActivity activity, List<Harmony> harmonies)
    {
      this.activity = activity;
      this.harmonies = harmonies;
    }

    public void setHarmonies(List<Harmony> harmonies)
    {
      this.harmonies = harmonies;
      notifyDataSetChanged();
    }

    public int getCount()
    {
      return harmonies.size();
    }

    public Object getItem(int i)
    {
      return harmonies.get(i);
    }

    public long getItemId(int i)
    {
      return i;
    }

    public int getViewTypeCount()
    {
      return 1; //only one type of view, return 1
    }

    public int getItemViewType(int i)
    {
      return 1;
    }

    public View getView(int i, View view, ViewGroup viewGroup)
    {
      TollensHarmonyView harmonyView;
      if (view == null)
      {
        LayoutInflater mLayoutInflater =
            (LayoutInflater) ColorcatchApplication.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        view = mLayoutInflater.inflate(R.layout.tollens_harmony_item_view, viewGroup, false);

        harmonyView = view.findViewById(R.id.harmonyView);
        // The tag is stored only when the row is inflated, because a recycled row already carries
        // it.
        view.setTag(harmonyView);
      }
      else
      {
        harmonyView = (TollensHarmonyView) view.getTag();
      }

      harmonyView.setHarmonyView(harmonies.get(i));
      // The listener is reassigned on every bind, so recycled views always report to this
      // activity.
      harmonyView.listener = activity;

      return view;
    }

  }

  /**
   * Puts a gap to the left of every strip item and none on the other sides.
   */
  public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    public final int spacing;

    public SpacingItemDecoration(int spacing) {
      this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {
      outRect.left = spacing;
    }
  }

  @Override public void onCreate(Bundle instance)
  {
    super.onCreate(instance);
    // The layout has to be set first, because every findViewById below depends on it.
    setContentView(R.layout.harmony_select_view_new);

    this.colorsReplaced = false;

    final ColorcatchApplication color = ColorcatchApplication.getInstance();
    color.onResumeApp(false);

    if (!this.getResources().getBoolean(R.bool.is_tablet))
    {
      if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.O )
      {
        // Phones below Android O are locked to portrait, while tablets and O-and-later phones may
        // rotate. onStop repeats this split when it decides whether to cancel.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      }
    }

    // keep colorSample instance in case user click "Cancel":
    colorSample = new ColorSample();
    // The snapshot is an independent ColorSample filled by copyFrom, not a second reference to the
    // working sample.
    colorSample.copyFrom(color.workingColorSample);

    // The strip is backed by the colors of the live working sample, not by the snapshot.
    List<Color> pedigree = color.workingColorSample.getColors();
    ColorSampleAdapter adapter = new ColorSampleAdapter(HarmonySelectActivity.this, pedigree, this, true);

    colorSampleList = findViewById(R.id.colorSampleRecyclerView);
    colorSampleList.setAdapter(adapter);

    final LinearLayoutManager layoutManager = new LinearLayoutManager(HarmonySelectActivity.this,
            LinearLayoutManager.HORIZONTAL, false);
    colorSampleList.setLayoutManager(layoutManager);

    // A spacing of 4 dp is converted to pixels for the current screen density.
    int spacingPx = DisplayUtils.dpToPx(4); // Adjust spacing here
    colorSampleList.addItemDecoration(new SpacingItemDecoration(spacingPx));
    
    harmoniesGrid = findViewById(R.id.harmoniesGridView);

    tollensHarmoniesGrid = findViewById(R.id.tollensHarmoniesGridView);
    separator = findViewById(R.id.separator2);
    // Runs last because it needs both grids and the separator assigned. It may close the activity
    // right away when there is nothing to show.
    checkNoHarmonies();
  }

  @SuppressLint("NewApi")
  @Override public void onStop()
  {
    // Leaving the screen counts as a cancel and closes it, with a "close" extra, unless a harmony
    // was applied or a screen that may rotate is only changing configuration.
    super.onStop();
    //unless the colors were replaced
    if (!this.colorsReplaced)
    {
      //if tablet, or phone not held in portrait (O and later), and screen was changed, ignore it
      if (!((this.getResources().getBoolean(R.bool.is_tablet) || Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) && this.isChangingConfigurations()))
      {
        // A phone below O that is sent to the background is not changing configuration, so it ends
        // up here. A rotating tablet skips this. The caller then receives a fresh intent with
        // close=true rather than the launching intent.
        Intent intent = new Intent();
        intent.putExtra("close", true);
        this.setResult(RESULT_CANCELED, intent);
        finish();
      }
  	}
  }

  ////BEGIN BUTTON CLICK HANDLERS////

  @Override
  public void onHarmonyClick(final int position, final SwatchColor color)
  {
    final String msg = ColorcatchApplication.getInstance().getString(R.string.harmony_select_replace_colors_question);
    final AlertDialogFragment dialog = AlertDialogFragment.newInstance(new AlertDialogFragment.DialogActionListener()
    {
      public void onPositiveClick(int ID)
      {
        final ColorcatchApplication application = ColorcatchApplication.getInstance();

        final List<String> harmonies = Arrays.asList(getResources().getStringArray(R.array.harmonies_array));
        // The grid position indexes harmonies_array, and the matching generator index then selects
        // the name that refreshHarmony expects.
        final String harmonyName = HarmonyGenerator.harmonyNames[HarmonyGenerator.indexOfHarmony(harmonies.get(position))];
        final ColorSample colorSample = application.workingColorSample;
        // The clicked color, which the tile reports as its first swatch, is written into the
        // sample color returned by getColor(1). refreshHarmony then regenerates the harmony from
        // it.
        colorSample.getColor(1).setSwatchColor(color);

        HarmonyGenerator.refreshHarmony(colorSample, harmonyName, false);

        // Keeps the working position inside the new color count. For example, position 5 in a
        // sample that now has 3 colors becomes 3.
        if (application.workingColorPos > colorSample.getColorCount())
        {
          application.workingColorPos = colorSample.getColorCount();
        }

        // Must be set before finish, otherwise onStop would replace RESULT_OK with a cancel.
        colorsReplaced = true;
        setResult(RESULT_OK);
        finish();
      }

      public void onNegativeClick(int ID)
      {
        // User cancel'd the dialog, do nothing.
      }
    }, null, msg, -1, 0, true);
    dialog.setButtonLabels(R.string.global_yes, R.string.global_no);
    dialog.show(getSupportFragmentManager(), "harmony_select_question");
  }

  @Override
  public void onHarmonySelected(final Harmony harmony)
  {
    final String msg = ColorcatchApplication.getInstance().getString(R.string.harmony_select_replace_colors_question);
    final AlertDialogFragment dialog = AlertDialogFragment.newInstance(new AlertDialogFragment.DialogActionListener()
    {
      public void onPositiveClick(int ID)
      {
        final ColorcatchApplication application = ColorcatchApplication.getInstance();
        // The harmony type is stored on the sample before its colors are replaced with those of
        // the chosen Tollens harmony.
        application.workingColorSample.setHarmonyType((harmony.getHarmonyType()));
        HarmonyGenerator.applyHarmonyColors(application.workingColorSample, harmony);

        // Set before finish for the same reason as in onHarmonyClick, so that onStop does not
        // cancel.
        colorsReplaced = true;
        setResult(RESULT_OK);
        finish();
      }

      public void onNegativeClick(int ID)
      {
        // User cancelled the dialog, do nothing.
      }
    }, null, msg, -1, 0, true);
    dialog.setButtonLabels(R.string.global_yes, R.string.global_no);
    dialog.show(getSupportFragmentManager(), "harmony_select_question");
  }

  public void cancelHarmonySelect(final View view)
  {
    // The view argument is not used.
    this.finishWithCancel();
  }

  @Override public void onBackPressed()
  {
    // Restores the snapshot and sets RESULT_CANCELED before the default back handling runs.
    this.finishWithCancel();
    super.onBackPressed();
  }
}
