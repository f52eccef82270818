/*
 * RecyclerView adapter that shows a single editable note for a project. The note text is loaded
 * from the given project when the row is bound. Edits are written to the application's current
 * project when the field loses focus, and the optional listener is then told. A click or gaining
 * focus shows the soft keyboard; the editor action and the back key clear focus, which leads into
 * that save.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.RecyclerView;

import com.renrito.amefird.R;
import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.Project;
import com.renrito.colorcatch.gui.global.EditTextWithBackPressed;

import java.util.Date;

public class ProjectNoteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final Project project;
    public final NoteChangeListener listener;

    public ProjectNoteAdapter(Project project, NoteChangeListener listener)
    {
         this.project = project;
         this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        String msg = "On bind view holder at pos " + position + " view type is : " + holder.getItemViewType();

        String projectNote = project.getNotes();

        NoteViewHolder vg = (NoteViewHolder) holder;

        // Only a non-empty note is written into the field; a null or empty note leaves the field's
        // text untouched.
        boolean update = StringUtils.isNotEmpty(projectNote);

        if(update) {
            vg.noteEditText.setText(projectNote);
        }
    }

    /**
     * Called after a note has been saved, with the field that was edited.
     */
    public static interface  NoteChangeListener
    {
        public  void onNoteSaved(AppCompatEditText editedItem);
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        String msg = "ProjectNoteRecyclerAdapter - ViewType onCreateViewHolder is : " + viewType;

        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_note_text, parent, false);

        NoteViewHolder holder = new NoteViewHolder(rootView);

        // Each listener captures its own holder, so every callback acts on that holder's EditText.
        holder.noteEditText.setOnClickListener(view -> ProjectNoteAdapter.this.onNoteClicked(holder, view));
        holder.noteEditText.setOnFocusChangeListener((view,b) -> ProjectNoteAdapter.this.onNoteFocusChanged(holder, view,b));

        // Returning false lets the default editor-action handling run after focus has been
        // cleared.
        holder.noteEditText.setOnEditorActionListener((textView, i, keyEvent) -> {
            holder.noteEditText.clearFocus();
            holder.noteEditText.setCursorVisible(false);
            return false;
        });
        holder.noteEditText.setOnBackPressedKeyListener(() -> {
            holder.noteEditText.clearFocus();
            holder.noteEditText.setCursorVisible(false);
        });
        return holder;
    }

    private void onNoteClicked(NoteViewHolder holder, View view)
    {
        holder.noteEditText.setCursorVisible(true);
        showKeyboard(holder.noteEditText);
    }

    private void onNoteFocusChanged(NoteViewHolder holder, View view, boolean value)
    {

        // The save goes to the application's currentProject, not to the adapter's project field,
        // so both must refer to the same project for the shown text to match what is stored; the
        // modification date is stamped on every save.
        if(!value){
            // we lost focus save the note
            hideKeyboard(holder.noteEditText);
            ColorcatchApplication.getInstance().currentProject.setNotes(holder.noteEditText.getText().toString());
            ColorcatchApplication.getInstance().currentProject.setModificationDate(new Date());
            ColorcatchApplication.getInstance().currentProject.save();

            if(listener != null)
            {
                listener.onNoteSaved(holder.noteEditText);
            }
        } else {
           showKeyboard(holder.noteEditText);
        }
    }

    /**
     * hide keyboard and edittext cursor
     */
    public void hideKeyboard(EditTextWithBackPressed editText) {
        // hideKeyboard also clears focus; when it is called from the focus-loss handler the field
        // is already unfocused, so clearFocus does nothing and the save is not entered again.
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

        editText.clearFocus();
        editText.setCursorVisible(false);
    }

    /**
     * Show soft keyboard and edit text view cursor
     */

    public void showKeyboard(EditTextWithBackPressed editText) {

        editText.setCursorVisible(true);

        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Focus is requested before showSoftInput, because the input method only shows the
        // keyboard for a focused view.
        editText.requestFocus();
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public int getItemCount() {
        // There is always exactly one row, the note field.
        return 1;
    }



}
