package com.renrito.colorcatch.gui.colors;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatCallback;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;

import com.renrito.amefird.R;
import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.Color;
import com.renrito.colorcatch.datamodel.SwatchColor;
import com.renrito.colorcatch.gui.main.BaseActivity;
import com.renrito.colorcatch.views.NailsImageView;

import java.util.List;

import unnamed.ColorGridAdapter;
import unnamed.PreferenceStore;

/**
 * Lets the user pick a nail length and a skin tone for previewing the selected sample color on
 * nails. Both choices are stored in preferences when the screen is left.
 */
public class SkinAndNailLengthSelectActivity extends BaseActivity implements AppCompatCallback {
  public List<Color> colors;
  public int nailsLength = 0;
  public int skinTone = 0;
  public int menuType = 0;
  public NailsImageView nailsImageView;
  public Toolbar toolbar;
  public RelativeLayout skinToneLayout;
  public RelativeLayout nailsLengthLayout;
  public ColorGridAdapter colorAdapter = null;

  /**
   * Get selected colors
   *
   * @return SwatchColor
   */
  public final SwatchColor getSelectedColor() {
    if (colors != null && !colors.isEmpty()) {
      final ColorcatchApplication currentInstance = ColorcatchApplication.getInstance();
      // workingColorPos is 1-based, so position 0 of the list is selected when workingColorPos is 1; a
      // value of 0 or above the list size throws here.
      Color color = colors.get(currentInstance.workingColorPos - 1);
      if (color != null) {
        return color.resolveSwatchColor();
      }
    }
    return null;
  }

  public final void hideMenu() {
    toolbar.setVisibility(View.GONE);
  }

  /**
   * Does nothing when no color is selected or the nails view is absent, so it is safe to call
   * before the grid is set up.
   */
  public final void updateNailsColor() {
    SwatchColor resolvedSwatchColor = getSelectedColor();
    if (resolvedSwatchColor != null) {
      if (nailsImageView != null) {
        nailsImageView.setNailsColor(resolvedSwatchColor.getRgb().toColorInt());
      }
    }
  }

  @Override
  public void onBackPressed() {
    // Back goes through the same path as the exit button so the choices are always saved and
    // RESULT_OK is returned.
    finishActivity(null);
  }

  /**
   * Exit from skin selection Activity.
   */
  public void finishActivity(View v) {
    // Save them in preferences
    PreferenceStore.putInt(
        "last_nails_length", nailsLength);
    PreferenceStore.putInt(
        "last_skin_tone", skinTone);

    setResult(RESULT_OK);
    finish();
  }

  public AppCompatDelegate delegate;

  /**
   * The delegate is created with this activity as both host and callback, and all content and the
   * toolbar go through it.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    delegate = AppCompatDelegate.create(this, this);
    delegate.onCreate(savedInstanceState);

    // Set content view
    delegate.setContentView(R.layout.skin_and_nail_length_select);

    // Setup toolbar
    toolbar =
        findViewById(R.id.overBottomToolbar);
    delegate.setSupportActionBar(toolbar);

    // We store the view for skin and nail selecttion
    skinToneLayout = findViewById(R.id.skinToneSelectLayout);
    nailsLengthLayout = findViewById(R.id.nailsLengthSelectLayout);

    // We store the view to show the nails
    nailsImageView = findViewById(R.id.nailsImageView);

    // Get back all colors
    colors = ColorcatchApplication.getInstance().workingColorSample.getColors();
    // Called before the grid exists so the preview shows the color already selected in the
    // application state.
    updateNailsColor();

    if (colors != null) {
      final GridView gridview =
          findViewById(R.id.colorSampleGridView);
      colorAdapter = new ColorGridAdapter(this, colors, true);
      gridview.setAdapter(colorAdapter);
      // Show all colors from page
      gridview.setNumColumns(colors.size());

      // Store the selected color and refresh the nails
      gridview.setOnItemClickListener(
          new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(
                AdapterView<?> parent, View v, int position, long id) {
              String msg = "We clicked on color at position " + position + " -- with id " + id;

              // And store in application
              ColorcatchApplication currentInstance = ColorcatchApplication.getInstance();
              // Stored 1-based to match getSelectedColor, for example position 2 becomes
              // workingColorPos 3.
              currentInstance.workingColorPos = position + 1;

              // And notify
              colorAdapter.notifyDataSetChanged();
              // Refresh nails color
              updateNailsColor();
            }
          });
    }

    // Restore last nails length and skin tone
    nailsLength = PreferenceStore.getInt("last_nails_length", 0);
    skinTone = PreferenceStore.getInt("last_skin_tone", 0);
  }

  /**
   * The view tag must hold a numeric string used as the level; menuType decides whether it is a
   * nail length or a skin tone. Other menu types only hide the menu.
   */
  public void onOptionSelected(View v) {
    int level = Integer.parseInt((String) v.getTag());

    // menu type 0 is the nails length, 1 the skin tone
    switch (menuType) {
      case 0:
        nailsImageView.setNailsSize(level);
        nailsLength = level;
        break;

      case 1:
        nailsImageView.setSkinTone(level);
        skinTone = level;
        break;
    }

    // Hide menu
    hideMenu();
  }

  /**
   * The tag selects the menu, 0 for nail length and 1 for skin tone. Tapping the button of the
   * menu already open closes it instead.
   */
  public void showNailMenu(View v) {
    menuType = Integer.parseInt((String) v.getTag());

    /** We toggle the view if already visible */
    if (toolbar.isShown()
        && (nailsLengthLayout.isShown() && menuType == 0
        || (skinToneLayout.isShown() && menuType == 1))) {
      hideMenu();
    } else {
      toolbar.setVisibility(View.VISIBLE);

      String msg = "We clicked on showMenu with menu type " + menuType;

      switch (menuType) {
        case 0:
          skinToneLayout.setVisibility(View.GONE);
          nailsLengthLayout.setVisibility(View.VISIBLE);
          // Option views must have ids nailsLength0 to nailsLength4; a missing id makes
          // findViewById return null and the next line throws.
          for (int inc_size = 0; inc_size < 5; inc_size++) {
            // We get the image view and we mark as selected if it is the right nails size
            View img_view_size =
                nailsLengthLayout.findViewById(
                    getResources()
                        .getIdentifier("nailsLength" + inc_size, "id", getPackageName()));
            img_view_size.setSelected(nailsLength == inc_size);
          }
          break;

        case 1:
          nailsLengthLayout.setVisibility(View.GONE);
          skinToneLayout.setVisibility(View.VISIBLE);
          // Same rule for skinTone0 to skinTone4.
          for (int inc_tone = 0; inc_tone < 5; inc_tone++) {
            View img_view_size =
                skinToneLayout.findViewById(
                    getResources()
                        .getIdentifier("skinTone" + inc_tone, "id", getPackageName()));
            img_view_size.setSelected(skinTone == inc_tone);
          }
          break;
      }
    }
  }

  @Override
  public void onSupportActionModeStarted(ActionMode mode) {
  }

  @Override
  public void onSupportActionModeFinished(ActionMode mode) {
  }

  @Nullable
  @Override
  public ActionMode onWindowStartingSupportActionMode(ActionMode.Callback callback) {
    return null;
  }
}
