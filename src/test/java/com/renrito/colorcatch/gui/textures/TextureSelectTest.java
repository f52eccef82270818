package com.renrito.colorcatch.gui.textures;

import static com.renrito.colorcatch.gui.colors.ColoursKit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.*;
import android.widget.ListView;

import com.renrito.amefird.R;
import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.Texture;
import com.renrito.colorcatch.gui.colors.ColorSelectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.helpers.AttributesImpl;

/** Job 12: a texture chosen for the working colour ends in the saved sample. */
@RunWith(RobolectricTestRunner.class)
public class TextureSelectTest {

    @Test
    public void textureIsAppliedToTheWorkingColour() throws Exception {
        ColorcatchApplication app = ColorcatchApplication.getInstance();
        AttributesImpl node = new AttributesImpl(); // a texture as an exchange file brings it
        node.addAttribute("", "name", "name", "CDATA", "Linen");
        node.addAttribute("", "textureGroup", "textureGroup", "CDATA", "Fabrics");
        Texture linen = Texture.fromXml(node);
        linen.setImageUrl("background_color_amefird_full.png");
        linen.update();

        ColorSelectActivity editor = editor(1); // Brick
        View effects = editor.findViewById(R.id.specialEffectsButton);
        assertEquals(View.VISIBLE, effects.getVisibility());
        effects.performClick();
        TextureSelectActivity textures = follow(editor, TextureSelectActivity.class);
        ViewGroup lists = textures.findViewById(R.id.originalColorLayout);
        assertEquals(2, lists.getChildCount()); // the bare colour, then one list per group
        assertEquals("Fabrics", text(lists.getChildAt(1).findViewById(R.id.textureTitleTextView)));
        View row = ((ListView) lists.getChildAt(1).findViewById(R.id.texturesListView)).getChildAt(0);
        assertEquals(linen.glazedOverWith(editor.getWorkingSwatchColor().getDisplayName()), text(row));
        row.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(textures).getResultCode());
        returnTo(editor, textures);
        assertEquals("Brick+Linen", names(app.workingColorSample));

        editor.findViewById(R.id.saveColorButton).performClick();
        yes();
        app.daoSession.clear();
        app.loadMyColors(editor);
        assertEquals("Brick+Linen", names(app.myColors.get(0)));
    }
}
