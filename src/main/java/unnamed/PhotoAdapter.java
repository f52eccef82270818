/*
 * Adapts the project's photo list to rows of the two-line-with-icon layout. Each row shows the
 * photo's name, its modification date and time, and a thumbnail loaded by Picasso from the app
 * files directory. Taps and long taps go to OnPhotoClickListener. A null or empty list still
 * yields one row, which binds as a placeholder with all click handling removed.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.renrito.amefird.R;
import com.renrito.colorcatch.datamodel.Photo;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.Date;
import java.util.List;

/**
 * Shows one row per project photo with its thumbnail, or a single placeholder row when there is no
 * photo.
 */
public class PhotoAdapter extends RecyclerView.Adapter<ProjectViewHolder> {

    public interface OnPhotoClickListener {
        void onPhotoClick(Photo photo);

        void onPhotoLongClick(Photo photo);
    }

    /**
     * updatePhotos only replaces this reference and sends no change notification itself.
     */
    public List<Photo> photos;
    public final OnPhotoClickListener listener;

    public PhotoAdapter(List<Photo> photos, OnPhotoClickListener listener) {
        this.photos = photos;
        this.listener = listener;
    }

    public void updatePhotos(List<Photo> photos) {
        this.photos = photos;
    }

    @Override
    public ProjectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the layout params are resolved.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_2_lines_with_icon, parent, false);
        return new ProjectViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ProjectViewHolder holder, int position) {
        // Holders are recycled, so the placeholder clears the click listeners. Otherwise a holder
        // that last showed a photo would still report that photo when the placeholder row is
        // tapped.
        if (photos == null || photos.isEmpty()) {
            holder.emptyText.setText(R.string.project_no_photo);
            holder.emptyText.setVisibility(View.VISIBLE);
            holder.dateText.setVisibility(View.GONE);
            holder.nameText.setVisibility(View.GONE);
            holder.thumbnail.setVisibility(View.GONE);
            holder.container.setOnClickListener(null);
            holder.container.setOnLongClickListener(null);
            return;
        }

        Context context = holder.itemView.getContext();
        final Photo photo = photos.get(position);
        // Every visibility is set again because this holder may last have shown the placeholder.
        holder.emptyText.setVisibility(View.GONE);
        holder.nameText.setVisibility(View.VISIBLE);
        holder.dateText.setVisibility(View.VISIBLE);
        holder.thumbnail.setVisibility(View.VISIBLE);
        holder.nameText.setText(photo.getName());
        Date date = photo.getModificationDateOrNow();
        holder.dateText.setText(context.getString(R.string.default_2_strings_dash_separated,
                StringUtils.formatDate(date), StringUtils.formatTime(date)));

        // The thumbnail sits in the app files directory under the image URL plus "_thumb.png". For
        // example, image URL "p1" gives filesDir/p1_thumb.png.
        File thumbFile = new File(context.getFilesDir(), photo.getImageUrl() + "_thumb.png");
        // fit() makes Picasso wait until the thumbnail view has a size and scale the image to it;
        // centerInside keeps the aspect ratio.
        Picasso.get().load(thumbFile).fit().centerInside().into(holder.thumbnail);

        // The listener captures the photo that was bound to this position at bind time.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPhotoClick(photo);
                }
            }
        });
        holder.container.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onPhotoLongClick(photo);
                }
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        // One placeholder row for an empty list, as the other project lists do
        return (photos == null || photos.isEmpty()) ? 1 : photos.size();
    }
}
