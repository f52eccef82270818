/*
 * Builds an alert dialog with two text fields that edit the note of the colour at the
 * application's selected position in the current photo's mask sample. The stored note is split at
 * the first separator into a surface name and free text. Save joins the two fields back with that
 * separator, and writes the colour through update only when it is already stored.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.renrito.amefird.R;
import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.Color;

/**
 * Edits the note of the selected mask color of the working photo. The note holds the surface name
 * and the free text joined by "%@", as the export reads it.
 */
public class ColorNoteDialogFragment extends DialogFragment {

    public EditText surfaceEditText;
    public EditText noteEditText;

    public Color getSelectedColor() {
        ColorcatchApplication app = ColorcatchApplication.getInstance();
        // Reads shared application state, so currentPhoto and selectedColorPosition must be set
        // before the dialog is created.
        return app.currentPhoto.getMaskColorSample().getColor(app.selectedColorPosition);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Color color = getSelectedColor();
        // A limit of 2 splits only at the first separator, so a separator typed into the note
        // stays in the second part; a note with no separator gives a single part and an empty note
        // field.
        String[] parts = color.getNoteWithSurface().split("%@", 2);

        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = DisplayUtils.dpToPx(16);
        layout.setPadding(padding, padding, padding, 0);
        surfaceEditText = new EditText(getActivity());
        surfaceEditText.setSingleLine(true);
        surfaceEditText.setText(parts[0]);
        layout.addView(surfaceEditText);
        noteEditText = new EditText(getActivity());
        noteEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        noteEditText.setText(parts.length > 1 ? parts[1] : "");
        layout.addView(noteEditText);

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.global_note)
                .setView(layout)
                .setPositiveButton(R.string.global_save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The separator is always written, even when both fields are empty.
                        color.setNote(surfaceEditText.getText().toString() + "%@" + noteEditText.getText().toString());
                        if (!color.isNew()) {
                            color.update();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
