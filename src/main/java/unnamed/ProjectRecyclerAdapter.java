/*
 * Shows a one-row list describing a project's location. With no country, the row shows a prompt,
 * plus a blinking icon if the device reports any location provider; tapping the icon asks the
 * activity for a fresh location. Otherwise the row shows the formatted address with a home icon.
 * Long-pressing an address row opens a confirmation dialog with this adapter as its listener, and
 * a positive answer clears and saves the location, then rebinds the row. Tapping the row in either
 * state opens location editing.
 */
package unnamed;

import android.content.Context;
import android.location.LocationManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renrito.amefird.R;
import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.Project;
import com.renrito.colorcatch.gui.main.BaseActivity;

import java.util.List;

public class ProjectRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements AlertDialogFragment.DialogActionListener {

    public final BaseActivity activity;
    public final Project project;

    public ProjectRecyclerAdapter(Project mProject, BaseActivity activity) {
        this.activity = activity;
        this.project = mProject;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ProjectViewHolder viewHolder = (ProjectViewHolder) holder;
        String msg = "On bind view holder at pos " + position + " view type is : " + holder.getItemViewType();


        // Holders are reused, so each branch sets visibility, icon and tint itself rather than
        // relying on what an earlier bind left behind.
        if (StringUtils.isEmpty(project.getLocationCountry())) {
            viewHolder.titleView.setVisibility(View.GONE);
            viewHolder.messageView.setVisibility(View.VISIBLE);
            ((TextView) viewHolder.messageView).setText(R.string.project_do_location);

            LocationManager locationManager = (LocationManager) ColorcatchApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);

            List<String> allProviders = locationManager.getAllProviders();
            // An empty provider list hides the icon but keeps its space, because INVISIBLE is used
            // rather than GONE.
            if (allProviders.size() == 0) {
                viewHolder.iconView.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.iconView.setVisibility(View.VISIBLE);
                viewHolder.iconView.setColorFilter(DisplayUtils.getColor(R.color.animation_icon_color));
                viewHolder.iconView.setImageResource(R.drawable.ic_my_location_black_48dp);
                // Alpha runs from 0.6 to 1.0 over 1000 ms and then back, forever, so one full
                // blink takes 2 seconds.
                Animation anim = new AlphaAnimation(.6f, 1.0f);
                anim.setDuration(1000); //You can manage the time of the blink with this parameter
                anim.setRepeatMode(Animation.REVERSE);
                anim.setRepeatCount(Animation.INFINITE);
                viewHolder.iconView.setAnimation(anim);
                viewHolder.iconView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // User has triggered a refresh of the current location
                        activity.requestLocation();
                    }
                });
            }
        } else {
            viewHolder.titleView.setText(project.getFormattedAddress());

            viewHolder.titleView.setVisibility(View.VISIBLE);
            viewHolder.messageView.setVisibility(View.GONE);
            viewHolder.iconView.setVisibility(View.VISIBLE);

            // Clears the blink animation that an earlier empty-state bind may have left on a
            // recycled icon.
            viewHolder.iconView.setAnimation(null);

            viewHolder.iconView.setImageResource(R.drawable.ic_home_black_48dp);

            viewHolder.iconView.setColorFilter(DisplayUtils.getColor(R.color.icons_tint_color));

            viewHolder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(final View v) {
                    // The check reads the application's currentProject, not this adapter's project
                    // field; with a null country the long press is consumed and no dialog appears.
                    if (ColorcatchApplication.getInstance().currentProject.getLocationCountry() != null) {

                        // This adapter is the dialog's listener, so the answer comes back to
                        // onPositiveClick or onNegativeClick.
                        AlertDialogFragment.newInstance(ProjectRecyclerAdapter.this, activity.getString(R.string.project_remove_location),
                                activity.getString(R.string.project_remove_location_from_the_project),
                                R.drawable.ic_action_warning, -1, true)
                                .show(activity.getSupportFragmentManager(), "delete_location_dialog");
                    }
                    return true;
                }
            });
        }

        // Set outside both branches so the row opens location editing whichever state it shows.
        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                ShareIntents.openLocationEdit(activity);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        String msg = "InfosRecyclerAdapter - ViewType onCreateViewHolder is : " + viewType;

        View v = null;
        RecyclerView.ViewHolder resultResult = null;

        v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_1_line_with_icon_large, parent, false);
        resultResult = new ProjectViewHolder(v);
        ((TextView) ((ProjectViewHolder) resultResult).messageView).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        return resultResult;
    }

    @Override
    public void onNegativeClick(int position) {
        // Do nothing = no dismiss
    }

    @Override
    public void onPositiveClick(final int position) {
        // Clears the application's lastLocation as well as the project's location; save persists
        // the project before notifyDataSetChanged rebinds the single row.
        ColorcatchApplication.getInstance().lastLocation = null;
        project.clearLocation();
        project.save();

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Always exactly one row, the project's location.
        return 1;
    }

    /**
     * Row of the project information (layout list_item_1_line_with_icon_large): an icon, a title
     * and a message shown in its place. ContactAdapter uses the same row.
     */
    public static class ProjectViewHolder extends RecyclerView.ViewHolder {
        public final View rootView;
        public final TextView titleView;
        /**
         * Typed as View; the code that sets its text casts it to TextView.
         */
        public final View messageView;
        public final ImageView iconView;

        public ProjectViewHolder(View view) {
            super(view);
            rootView = view;
            titleView = view.findViewById(R.id.itemTitleTextView);
            messageView = view.findViewById(R.id.itemMessageTextView);
            iconView = view.findViewById(R.id.itemIconImageView);
        }
    }

}
