/*
 * Turns a project's linked contact into a list of at most one row, reusing the project list's view
 * holder and a one-line icon layout. getItemCount decides from the contact id whether the row
 * exists. onBindViewHolder fills the row with address book details when contacts may be read, or
 * with a generic label otherwise, and wires a tap to the listener with the contact id.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.renrito.amefird.R;
import com.renrito.colorcatch.datamodel.Project;

import rebus.permissionutils.PermissionEnum;

/**
 * Shows the contact linked to the project, one row when there is one; a tap opens it in the
 * contacts app through the listener.
 */
public class ContactAdapter extends RecyclerView.Adapter<ProjectRecyclerAdapter.ProjectViewHolder> {

    public interface OnContactClickListener {
        void onContactClick(long contactId);
    }

    public final Context context;
    public final Project project;
    public final OnContactClickListener listener;

    public ContactAdapter(Context context, Project project, OnContactClickListener listener) {
        this.context = context;
        this.project = project;
        this.listener = listener;
    }

    @Override
    public ProjectRecyclerAdapter.ProjectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_1_line_with_icon_large, parent, false);
        return new ProjectRecyclerAdapter.ProjectViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ProjectRecyclerAdapter.ProjectViewHolder holder, int position) {
        // Read from the project at every bind rather than kept, so the row reflects the current
        // link.
        final Long contactId = project.getContactId();
        String details = null;
        // The address book is read only with the permission; otherwise the row shows its label
        if (PermissionChecker.isGranted(context, PermissionEnum.READ_CONTACTS)) {
            details = ContactUtils.getContactDetails(contactId);
        }
        // Details arrive with <br> as the line break and are shown with newlines instead; empty or
        // missing details fall back to the label.
        holder.titleView.setText(StringUtils.isNotEmpty(details) ? details.replace("<br>", "\n")
                : context.getString(R.string.project_contact));
        holder.titleView.setVisibility(View.VISIBLE);
        holder.messageView.setVisibility(View.GONE);
        holder.iconView.setVisibility(View.VISIBLE);
        holder.iconView.setImageResource(R.drawable.ic_contact);
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener a tap does nothing.
                if (listener != null) {
                    listener.onContactClick(contactId);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // No row until a contact is linked
        return StringUtils.isValidId(project.getContactId()) ? 1 : 0;
    }
}
