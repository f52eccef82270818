/*
 * Looks up each view of a list row once, when the holder is made, so binding code can set text and
 * images through these fields without searching the layout again. findViewById returns null for an
 * id the inflated layout lacks, so a field is null on a row without that view.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renrito.amefird.R;

/**
 * Row of the project list (layout list_item_2_lines_with_icon): name, date, thumbnail and the
 * placeholder text shown when the list is empty. PhotoAdapter uses the same row.
 */
public class ProjectViewHolder extends RecyclerView.ViewHolder {

    public final View container;
    public final TextView nameText;
    public final TextView dateText;
    public final TextView emptyText;
    public final ImageView thumbnail;

    public ProjectViewHolder(View view) {
        super(view);
        container = view.findViewById(R.id.itemContainer);
        nameText = view.findViewById(R.id.itemNameTextView);
        dateText = view.findViewById(R.id.itemDateTextView);
        emptyText = view.findViewById(R.id.itemEmptyTextView);
        thumbnail = view.findViewById(R.id.itemThumbnailImageView);
    }
}
