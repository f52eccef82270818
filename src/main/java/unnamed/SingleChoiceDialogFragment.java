/*
 * Shows a titled list of choices and reports the tapped index along with a caller-supplied
 * viewType. newInstance stores the display values in the arguments and sets the shared static
 * listener. onCreateDialog reads those arguments back, with fallbacks, and sends clicks to
 * whatever listener is current. The instance is retained across re-creation. onDestroy clears the
 * shared listener only while it is still the one this instance set.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.renrito.amefird.R;

public class SingleChoiceDialogFragment extends DialogFragment {

    /**
     * Static, so it is shared by every instance; the most recent newInstance call decides where
     * clicks go.
     */
    public static ItemClickListener listener;

    // The listener this instance set, so destroying clears it only if no later dialog replaced it.
    private ItemClickListener ownListener;

    public interface ItemClickListener {
        void onItemClick(int id, int viewType);
    }

    /**
     * Create a new instance of SingleChoiceDialogFragment, providing the selectable choice text.
     *
     * @param title: title text of alert
     * @param items: selectable text array
     * @param icon:  icon resource id, -1 for the launcher icon
     * @return A new instance of SingleChoiceDialogFragment.
     */
    public static SingleChoiceDialogFragment newInstance(
            ItemClickListener itemClickListener,
            String title,
            CharSequence[] items,
            int icon,
            int viewType) {

        SingleChoiceDialogFragment alertFragment = new SingleChoiceDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putCharSequenceArray("items", items);
        args.putInt("icon", icon);
        args.putInt("viewType", viewType);
        alertFragment.setArguments(args);
        // Replaces the listener of any dialog created earlier, even one still showing.
        listener = itemClickListener;
        alertFragment.ownListener = itemClickListener;
        return alertFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps ownListener across activity re-creation, so the ownership
        // check in onDestroy still works.
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        String title = this.getArguments().getString("title");
        // A null or empty title falls back to the application name.
        if (StringUtils.isEmpty(title)) {
            // Fallback to app name
            title = getString(R.string.app_name);
        }
        // An absent icon reads as -1, which then maps to the launcher icon.
        int icon = this.getArguments().getInt("icon", -1);
        if (icon == -1) {
            icon = R.mipmap.ic_launcher;
        }
        CharSequence[] items = this.getArguments().getCharSequenceArray("items");
        final int viewType = this.getArguments().getInt("viewType");


        // Build the dialog
        return new AlertDialog.Builder(
                new ContextThemeWrapper(getActivity(), androidx.appcompat.R.style.Theme_AppCompat_Light_Dialog))
                .setTitle(title)
                .setIcon(icon)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The listener may already be null after onDestroy, or it may belong to a
                        // newer dialog.
                        if (listener != null) {
                            // id is the clicked row's index, so the third item gives 2.
                            listener.onItemClick(id, viewType);
                        }
                    }
                })
                .create();
    }

    @Override
    public void onDestroyView() {
        // Clearing the dismiss message stops view teardown from dismissing a retained dialog, so
        // it reappears after re-creation.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Example: dialogs A then B are created; when A is destroyed, listener is still B's and is
        // kept.
        if (listener == ownListener) {
            listener = null;
        }
        ownListener = null;
        super.onDestroy();
    }
}
