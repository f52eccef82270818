package com.renrito.colorcatch.gui.painting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;

import com.renrito.amefird.R;
import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.Color;
import com.renrito.colorcatch.datamodel.ColorSample;
import com.renrito.colorcatch.datamodel.SwatchColor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FavoriteColorSamplesTest {

    @Test
    public void paletteFromFavouritesReplacesTheCurrentOne() throws Exception {
        PaintingActivity painting = PaintingTest.openPainting();
        ColorcatchApplication app = ColorcatchApplication.getInstance();
        // A favourite in my colours with three colours of the default swatch
        List<SwatchColor> swatchColors = app.defaultSwatch.getPages().get(0).getColors();
        ColorSample favourite = new ColorSample();
        favourite.setCreationDate(new Date());
        favourite.setSampleType(0);
        for (int i = 0; i < 3; i++) {
            Color color = Color.createDefault();
            color.setSwatchColor(swatchColors.get(i + 2));
            favourite.addColor(color);
        }
        favourite.save(app.daoSession);
        app.loadMyColors(painting);

        painting.displayFavoriteColorSamples(null);
        ShadowActivity.IntentForResult started = shadowOf(painting).getNextStartedActivityForResult();
        assertEquals(467, started.requestCode);
        FavoriteColorSamplesActivity favourites = Robolectric.buildActivity(FavoriteColorSamplesActivity.class, started.intent).setup().get();
        RecyclerView list = favourites.findViewById(R.id.listViewFavoriteColors);
        GridView row = list.getChildAt(list.getChildCount() - 1).findViewById(R.id.colorSampleGridView);
        row.performItemClick(row.getChildAt(0), 0, 0);
        assertTrue(favourites.isFinishing());

        shadowOf(painting).receiveResult(started.intent, shadowOf(favourites).getResultCode(), shadowOf(favourites).getResultIntent());
        PaintingTest.idle(painting);
        List<Color> palette = app.currentPhoto.currentColorSample().getColors();
        assertEquals(3, palette.size());
        for (int i = 0; i < 3; i++) assertEquals(swatchColors.get(i + 2).getEntityId(), palette.get(i).getSwatchColorId());
    }
}
