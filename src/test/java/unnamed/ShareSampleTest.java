/*
 * Opens the colour editor through ColoursKit and uses its action menu twice. Sending by e-mail
 * builds a chooser in the background, and the test polls for it; the wrapped ACTION_SEND_MULTIPLE
 * must carry the sample image saved in the exports dir. Exporting starts ACTION_SEND at once, with
 * an exchange file whose XML holds the sample.
 */
package unnamed;

import static com.renrito.colorcatch.gui.colors.ColoursKit.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.net.Uri;

import com.renrito.amefird.R;
import com.renrito.colorcatch.gui.colors.ColorSelectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** Job 16: the editor's sample sent by e-mail and exported as an exchange file. */
@RunWith(RobolectricTestRunner.class)
public class ShareSampleTest {

    @Test
    public void sampleIsMailedAndExported() throws Exception {
        ColorSelectActivity editor = editor(1);
        editor.findViewById(R.id.actionButton).performClick();
        choose(editor.getString(R.string.global_send_by_email));
        Intent chooser = null;
        // Up to 100 idle-and-poll rounds. If no chooser has appeared by then, chooser stays null
        // and the next line fails with a NullPointerException.
        for (int i = 0; i < 100 && chooser == null; i++) { // built in the background
            idle();
            chooser = started(editor);
        }
        // A chooser wraps the real mail intent in EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        List<Uri> files = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertTrue(files.get(0).toString().endsWith("color_sample_infos.png"));
        assertTrue(new File(FilesUtils.getExportsDir(editor), "color_sample_infos.png").length() > 0);

        editor.findViewById(R.id.actionButton).performClick();
        choose(editor.getString(R.string.import_export_colorsample));
        Intent send = started(editor);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The exported file is named colorsample followed by the exportExtension string resource.
        File exported = new File(FilesUtils.getExportsDir(editor), "colorsample" + editor.getString(R.string.exportExtension));
        assertEquals(exported.getName(), ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());
        String xml = new String(Files.readAllBytes(exported.toPath()), "UTF-8");
        assertTrue(xml, xml.contains("<colorSample") && xml.contains("R02"));
    }
}
