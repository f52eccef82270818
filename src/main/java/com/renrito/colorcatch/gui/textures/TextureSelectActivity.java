/*
 * Shows the working colour once on its own and once per texture group, each as a list of tappable
 * rows, so the user can give that colour a texture or none. onCreate reads the colour at the
 * application's working position and hands the same Color object to every SwatchTextureAdapter. A
 * tap sets or clears the texture on that shared object and finishes with RESULT_OK. Cancelling,
 * going back or being stopped finishes with RESULT_CANCELED, and only the stop path adds the
 * "close" extra.
 */
package com.renrito.colorcatch.gui.textures;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrito.amefird.R;
import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.Color;
import com.renrito.colorcatch.datamodel.SwatchColor;
import com.renrito.colorcatch.datamodel.Texture;
import com.renrito.colorcatch.datamodel.TextureGroup;
import com.renrito.colorcatch.gui.main.BaseActivity;

import java.util.List;

import unnamed.ColorSampleUtils;
import unnamed.FilesUtils;

public class TextureSelectActivity extends BaseActivity {

    /**
     * Takes a View so it has the signature a layout onClick attribute needs; the view itself is
     * not used.
     */
    public void cancelTextureSelect(View view) {
        cancelSelection();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.texture_select_view);
        ColorcatchApplication application = ColorcatchApplication.getInstance();
        // Every section inflated below is appended here: the plain swatch first, then one section
        // per texture group in the order loadAll returns them.
        LinearLayout layout = findViewById(R.id.originalColorLayout);
        // our layout inflater
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // first inflate the view of the original color and its swatch
        View originalView = inflater.inflate(R.layout.texture_list_view, null, true);
        NonScrollListView listView = (NonScrollListView) originalView.findViewById(R.id.texturesListView);
        // The colour is read once and shared by all adapters, so a tap in any section changes this
        // one object.
        Color color = application.workingColorSample.getColor(application.workingColorPos);
        // A null texture list makes the adapter show a single row for the plain swatch with no
        // texture.
        listView.setAdapter(new SwatchTextureAdapter(color, null));
        layout.addView(originalView);

        for (TextureGroup textureGroup : application.daoSession.getTextureGroupDao().loadAll()) {
            View textureView = inflater.inflate(R.layout.texture_list_view, null, true);
            NonScrollListView textureListView = (NonScrollListView) textureView.findViewById(R.id.texturesListView);
            TextView textView = (TextView) textureView.findViewById(R.id.textureTitleTextView);
            textView.setText(textureGroup.getName());
            // A group whose texture list is empty but not null gets zero rows, so only its title
            // shows.
            textureListView.setAdapter(new SwatchTextureAdapter(color, textureGroup.getTextures()));
            layout.addView(textureView);
        }
    }

    /**
     * Used by both the cancel button and the back key; unlike the result set in onStop, this
     * result carries no intent.
     */
    public void cancelSelection() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onBackPressed() {
        cancelSelection();
        super.onBackPressed();
    }

    @SuppressLint("NewApi")
    @Override
    public void onStop() {
        super.onStop();
        // Finishes on every stop except a configuration change on a tablet, or on a phone not held
        // in portrait (O and later), where the activity is recreated instead. The "close" extra
        // lets the caller tell this case apart from cancelSelection, which sends no extra.
        if (!(getResources().getBoolean(R.bool.is_tablet) || Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) || !isChangingConfigurations()) {
            Intent intent = new Intent();
            intent.putExtra("close", true);
            setResult(RESULT_CANCELED, intent);
            finish();
        }
    }

    /**
     * Serves rows for one Color, either one row per texture or, when the list is null, one
     * plain-swatch row. The swatch name and RGB are resolved once in the constructor and reused
     * for every row.
     */
    public class SwatchTextureAdapter extends BaseAdapter {
        public final boolean hasTextures;
        public final List<Texture> textures;

        public final Color color;
        public String swatchName;
        public int swatchRgb;

        /**
         * Constructor
         *
         * @param color    the color of the swatch
         * @param textures list of textures, null if there are none
         */
        public SwatchTextureAdapter(Color color, List<Texture> textures) {
            this.color = color;
            // When no swatch colour resolves, swatchName stays null and swatchRgb stays 0, so rows
            // show no name and a fully transparent colour.
            SwatchColor swatchColor = color.resolveSwatchColor();
            if (swatchColor != null) {
                swatchName = swatchColor.getDisplayName();
                swatchRgb = android.graphics.Color.rgb(swatchColor.getRed(), swatchColor.getGreen(), swatchColor.getBlue());
            }
            this.textures = textures;
            // Fixed here, this flag decides in every method below between texture rows and the
            // single swatch row.
            hasTextures = textures != null;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public Texture getItem(int position) {
            return hasTextures ? textures.get(position) : null;
        }

        @Override
        public int getCount() {
            // Null textures give exactly one row; an empty list gives none.
            return hasTextures ? textures.size() : 1;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("NewApi")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RelativeLayout colorLayout;
            // A fresh row is inflated only when none is recycled. Its colour layout is stored as
            // the tag so that a recycled row skips the lookup.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) ColorcatchApplication.getAppContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.texture_list_view_item, parent, false);
                colorLayout = (RelativeLayout) convertView.findViewById(R.id.textureColorLayout);
                convertView.setTag(colorLayout);
            } else {
                colorLayout = (RelativeLayout) convertView.getTag();
            }
            TextView textureTextView = (TextView) colorLayout.findViewById(R.id.textureNameTextView);
            ImageView paintingBucketImageView = (ImageView) colorLayout.findViewById(R.id.paintingBucketImageView);

            textureTextView.setTextColor(ColorSampleUtils.getTextColor(color));

            // now load the texture images
            if (hasTextures) {
                // show texture canvas
                Texture texture = textures.get(position);
                textureTextView.setText(texture.glazedOverWith(swatchName));
                // The image path is the textures directory followed by the texture's relative
                // image URL; an imported texture's URL is already its path in the files directory.
                String imageUrl = texture.getImageUrl();
                // swatchRgb goes in as the opacity argument, which ImageLoader applies as a
                // DST_OVER colour filter on both its cached and its freshly loaded paths. The
                // swatch colour therefore fills the transparent parts behind the texture image.
                ColorcatchApplication.getInstance().imageLoader.displayImage(imageUrl != null && imageUrl.startsWith("imports/textures/") ? imageUrl : FilesUtils.getTexturesPath() + imageUrl, paintingBucketImageView, swatchRgb,
                        2);
            } else {
                // Relies on rounded_edges inflating to a GradientDrawable, because the cast on the
                // next line throws otherwise. Tinting it with swatchRgb paints the plain swatch
                // inside the rounded shape.
                paintingBucketImageView.setBackgroundResource(R.drawable.rounded_edges);
                GradientDrawable drawable = (GradientDrawable) paintingBucketImageView.getBackground();
                drawable.setColor(swatchRgb);
                textureTextView.setText(swatchName);
            }
            // A new listener is set on each bind, so a recycled row always acts on its current
            // position.
            colorLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The chosen texture, or null for the plain swatch, is written onto the shared
                    // Color; the result set below carries no data of its own.
                    if (hasTextures) {
                        String message = "Selected swatchColor " + swatchName + " and texture is :"
                                + textures.get(position).getName();
                        color.setTexture(textures.get(position));
                    } else {
                        String message = "Selected swatchColor " + swatchName + " with no texture";
                        color.setTexture(null);
                    }

                    setResult(RESULT_OK);
                    finish();
                }
            });
            return colorLayout;
        }
    }
}
