/*
 * Holds the note editor of a project note row, looked up once so that binding does not search the
 * view tree each time.
 */
package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.renrito.amefird.R;
import com.renrito.colorcatch.gui.global.EditTextWithBackPressed;

/**
 * Row of the project note (layout list_item_note_text).
 */
public class NoteViewHolder extends RecyclerView.ViewHolder {

    public final EditTextWithBackPressed noteEditText;

    public NoteViewHolder(View view) {
        super(view);
        // Looked up in the constructor, so the inflated layout must contain noteEditText.
        noteEditText = view.findViewById(R.id.noteEditText);
    }
}
