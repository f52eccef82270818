/*
 * Shows a list of swatch colors. Each row holds a swatch image or colored background, the color's
 * name and a hidden delta text. setSwatchColorList creates the inner adapter on its first call and
 * later swaps the list inside that adapter. The adapter inflates each row once and reuses it
 * through a ViewHolder kept as the view's tag. Rows are filled by one of three branches: a texture
 * image when the color has an image path, a tinted background texture when the package name
 * contains a given substring, or a rounded plain fill otherwise.
 */
package com.renrito.colorcatch.gui.colors;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renrito.amefird.R;
import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.SwatchColor;

import java.util.ArrayList;
import java.util.List;

import unnamed.ColorSampleUtils;
import unnamed.FilesUtils;
import unnamed.StringUtils;

/** List view showing swatch colors with their names */
public class SwatchColorListView extends ListView {
  public SwatchColorListView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public SwatchColorListView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  /**
   * Releases the row views shown, then tells the adapter its data changed so rows are rebuilt.
   * The list the adapter holds, which may be the one passed by the caller, is left intact.
   */
  public void refreshViews() {
    if (getAdapter() != null) {
      // The cast assumes the adapter was set through setSwatchColorList; an adapter of any other
      // type throws ClassCastException.
      SwatchColorAdapter swatchAdapter = (SwatchColorAdapter) getAdapter();

      for (int i = 0; i < getChildCount(); i++) {
        // Each visible child goes back through getView as convertView, which returns it with its
        // ViewHolder tag, so the holder's views and the row itself can be released.
        View v = swatchAdapter.getView(i, getChildAt(i), SwatchColorListView.this);
        if (v != null) {
          ViewHolder holder = (ViewHolder) v.getTag();
          ColorSampleUtils.releaseView(holder.deltaText);
          ColorSampleUtils.releaseView(holder.swatchImage);
          ColorSampleUtils.releaseView(holder.nameText);
          ColorSampleUtils.releaseView(holder.row);
          ColorSampleUtils.releaseView(v);
        }
      }
      swatchAdapter.notifyDataSetChanged();
    }
  }

  /**
   * The first call creates the adapter; later calls swap the list reference without copying it, so
   * changes the caller later makes to that list show in the rows. invalidateViews then redraws the
   * visible rows.
   */
  public void setSwatchColorList(List<SwatchColor> colors) {
    if (getAdapter() == null) {
      setAdapter(new SwatchColorAdapter(colors));
    } else {
      SwatchColorAdapter swatchAdapter = (SwatchColorAdapter) getAdapter();
      swatchAdapter.setColors(colors);
      swatchAdapter.notifyDataSetChanged();
    }
    invalidateViews();
  }

  public class SwatchColorAdapter extends BaseAdapter {
    /**
     * Starts empty, but the constructor always replaces it with the given list, so clearColors
     * empties the caller's own list; a null list makes getCount throw.
     */
    public List<SwatchColor> colors = new ArrayList<SwatchColor>(0);

    public SwatchColorAdapter(List<SwatchColor> colors) {
      super();
      setColors(colors);
    }

    public void setColors(List<SwatchColor> colors) {
      this.colors = colors;
    }

    public void clearColors() {
      this.colors.clear();
    }

    @Override
    public int getViewTypeCount() {
      return 1;
    }

    @Override
    public int getCount() {
      return this.colors.size();
    }

    @Override
    public Object getItem(int position) {
      return this.colors.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public int getItemViewType(int position) {
      return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder holder;
      // Inflation and view lookups run only for new rows; reused rows take their holder back from
      // the tag.
      if (convertView == null) {
        LayoutInflater inspector = LayoutInflater.from(getContext());
        convertView =
            inspector.inflate(R.layout.closest_and_search_color_item, parent, false);

        // Setup the holder
        holder = new ViewHolder();
        holder.row = convertView.findViewById(R.id.swatchColorLinearLayout);
        holder.swatchImage =
            holder.row.findViewById(R.id.swatchColorImageView);
        holder.nameText = convertView.findViewById(R.id.swatchColorNameTextView);
        holder.nameText.setOnEditorActionListener(null);
        holder.deltaText = convertView.findViewById(R.id.deltaTextView);

        convertView.setTag(holder);
      } else {
        holder = (ViewHolder) convertView.getTag();
      }

      SwatchColor color = this.colors.get(position);

      // A non-empty image path wins: the texture loads rounded, any tint and row background are
      // cleared, and the image is made visible.
      if (StringUtils.isNotEmpty(color.getImagePath())) {
        ColorcatchApplication.getInstance().
            imageLoader.displayRoundedImage(
                FilesUtils.getTexturesPath() + color.getImagePath(),
                holder.swatchImage,
                2,
                false);
        holder.swatchImage.clearColorFilter();
        holder.row.setBackgroundResource(0);
        holder.swatchImage.setVisibility(View.VISIBLE);
      } else if (getContext().getPackageName().contains("amefird")) {
        String backgroundImagePath;
        // The swatch's entity id is compared with an integer resource to choose between the two
        // background textures.
        if (color.getPage().getSwatch().getEntityId()
            == getContext().getResources().getInteger(R.integer.amefird_csi_colorwall)) {
          backgroundImagePath =
              FilesUtils.getTexturesPath()
                  + "background_color_csi_full.png";
        } else {
          backgroundImagePath =
              FilesUtils.getTexturesPath() + "background_color_amefird_full.png";
        }
        ColorcatchApplication.getInstance().
            imageLoader.displayRoundedImage(
                backgroundImagePath,
                holder.swatchImage,
                1,
                false);
        // MULTIPLY scales each texture pixel by the color's RGB, so a white pixel becomes exactly
        // the color and darker pixels become darker shades of it.
        holder.swatchImage.setColorFilter(
            android.graphics.Color.rgb(
                color.getRed(),
                color.getGreen(),
                color.getBlue()),
            android.graphics.PorterDuff.Mode.MULTIPLY);
      } else {
        // Reused rows may keep earlier state that the amefird branch does not reset.
        holder.row.setBackgroundResource(R.drawable.rounded_edges);
        ((GradientDrawable) holder.row.getBackground())
            .setColor(
                android.graphics.Color.argb(
                    255,
                    color.getRed(),
                    color.getGreen(),
                    color.getBlue()));
        holder.swatchImage.setVisibility(View.INVISIBLE);
      }

      // The text color comes from ColorSampleUtils.getTextColor for this color, and the delta text
      // is always hidden in this list.
      holder.nameText.setTextColor(ColorSampleUtils.getTextColor(color));
      holder.deltaText.setVisibility(View.GONE);
      // Under the same package check, the name is the display name followed by the color name;
      // otherwise it is the display name with the swatch name in parentheses, for example "Red
      // (Spring)".
      if (getContext().getPackageName().contains("amefird")) {
        holder.nameText.setText(color.getDisplayName() + " " + color.getName());
      } else {
        holder.nameText.setText(color.getDisplayName() + " (" + color.getPage().getSwatch().getName() + ")");
      }

      return convertView;
    }
  }

  /**
   * Holds a row's child views so getView skips repeated lookups; refreshViews reads it back from
   * each row's tag to release those views.
   */
  public static class ViewHolder {
    public LinearLayout row;
    public ImageView swatchImage;
    public TextView nameText;
    public TextView deltaText;
  }
}
