/*
 * Shows projects as two-line rows with a thumbnail and reports taps and long presses to an
 * optional listener. getItemCount reports one row when the list is null or empty, and
 * onBindViewHolder fills that row with the empty text instead of project data. Rows show the name,
 * the creation date and time, and the first photo's thumbnail from app storage. setProjects swaps
 * the list and redraws all rows only when the new list is not equal to the current one.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.renrito.amefird.R;
import com.renrito.colorcatch.datamodel.Photo;
import com.renrito.colorcatch.datamodel.Project;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.Date;
import java.util.List;

public class ProjectListAdapter extends RecyclerView.Adapter<ProjectViewHolder>{

    /**
     * May be null or empty; both cases show a single placeholder row.
     */
    public List<Project> projects;
    public OnProjectClickListener listener;
    /**
     * Taps and long presses are reported separately; listener may be null, in which case gestures
     * are ignored.
     */
    public interface OnProjectClickListener {
        public void onProjectClick(Project project);
        public void onProjectLongClick(Project project);
    }

    public ProjectListAdapter(List<Project> projectList, OnProjectClickListener listener) {
        this.projects = projectList;
        this.listener = listener;
    }

    @Override
    public ProjectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        String debugMessage = "ViewType onCreateViewHolder is : " + viewType;
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_2_lines_with_icon, parent, false);

        return new ProjectViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ProjectViewHolder holder, int position) {
        // Placeholder row, where only the empty text is shown; this relies on getItemCount
        // returning 1 in this case.
        if (projects == null || projects.isEmpty()) {
            holder.emptyText.setVisibility(View.VISIBLE);
            holder.dateText.setVisibility(View.GONE);
            holder.nameText.setVisibility(View.GONE);
            holder.thumbnail.setVisibility(View.GONE);
            return;
        }

        Context context = holder.itemView.getContext();
        final Project project = projects.get(position);
        if (project == null) {
            return;
        }
        // Visibility is reset on every bind because a recycled row may come from the placeholder
        // state.
        holder.emptyText.setVisibility(View.GONE);
        holder.dateText.setVisibility(View.VISIBLE);
        holder.nameText.setVisibility(View.VISIBLE);
        holder.nameText.setText(project.getName());
        // Date and time are joined by a two-argument string resource; a project without a date
        // shows fixed resource text.
        if (project.getCreationDate() != null) {
            Date creationDate = project.getCreationDate();
            String date = StringUtils.formatDate(creationDate);
            String time = StringUtils.formatTime(creationDate);
            String combinedStr = holder.itemView.getContext().getString(R.string.default_2_strings_dash_separated, date, time);
            holder.dateText.setText(combinedStr);
        } else {
            holder.dateText.setText(R.string.no_project_date);
        }


        if (project.getPhotos() != null && project.getPhotos().size() > 0) { // show image thumbnail for project

            Photo firstPhoto = project.getPhotos().get(0);
            String imageUrl = firstPhoto.getImageUrl();

            holder.thumbnail.setVisibility(View.VISIBLE);

            // The thumbnail file is the photo's image URL with _thumb.png appended, resolved
            // inside the app's private files directory: a URL photos/a gives photos/a_thumb.png
            // there.
            String fullyQualImgPath = imageUrl + "_thumb.png";
            File imgThumbFile = new File(context.getFilesDir(), fullyQualImgPath);
            // fit() delays loading until the ImageView is measured and sizes the image to it, and
            // centerCrop fills the view before CropTransformation runs.
            RequestCreator request = Picasso.get().load(imgThumbFile);
            request.fit();
            request.centerCrop();
            request.transform(new CropTransformation());
            request.into(holder.thumbnail);
        } else {
            // INVISIBLE, unlike the GONE used in the placeholder, keeps the thumbnail's space in
            // the layout.
            holder.thumbnail.setVisibility(View.INVISIBLE);
        }

        // Listeners are set again on each bind so the captured project matches the current
        // position.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null)
                    listener.onProjectClick(project);
            }
        });
        holder.container.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(listener!=null) {
                    listener.onProjectLongClick(project);
                }
                // Returning true consumes the long press, so no tap is delivered after it.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        // One placeholder row for a null or empty list; otherwise, one row per project.
        return (projects == null || projects.isEmpty()) ? 1 : projects.size();
    }

    public void setProjects(List<Project> projectList){
        // List.equals compares element by element, so a new list with the same projects in the
        // same order triggers no redraw; the current list must be non-null, since equals is called
        // on it.
        if(!this.projects.equals(projectList)){
            projects = projectList;
            notifyDataSetChanged();
        }

    }
}
