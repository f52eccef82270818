package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;

import androidx.appcompat.R;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public class AlertDialogFragment extends DialogFragment {

    //Dialog listener interface
    public interface DialogActionListener {    //Create action listener for dialog actions interface with method we have to implement
        void onPositiveClick(int viewType);    //the positive button click
        void onNegativeClick(int viewType);    //the negative button click
    }

    /**
     * Kept by each instance, so a later newInstance call does not redirect this dialog's buttons.
     */
    private DialogActionListener instanceListener;
    /**
     * -1 means unset; onCreateDialog then falls back to the platform OK and Cancel strings.
     */
    public int positiveButtonLabel = -1;
    public int negativeButtonLabel = -1;
    public boolean canceledOnTouchOutside;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A recreated activity replaces the destroyed one as listener.
        if ((instanceListener == null || instanceListener instanceof Activity) && context instanceof DialogActionListener) {
            instanceListener = (DialogActionListener) context;
        }
    }

    @Override
    public void onDestroyView() {
        // Clearing the dismiss message keeps a retained fragment from being dismissed when its
        // view is destroyed on a configuration change.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public void setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
        // Stored so onCreateDialog applies the same value to touch-outside. It only affects
        // dialogs created afterwards.
        canceledOnTouchOutside = cancelable;
    }

    /**
     * A dialog listener can be specified when creating a new instance.
     *
     * @param dialogListener DialogActionListener
     * @param title          Title of the dialog
     * @param message        Message of the dialog
     * @param iconId         Optional resource ID for the dialog icon
     * @param viewType       value to transmit in the interface method
     * @param isCancelButton true if a cancel button is wanted
     * @return new dialog instance
     */
    public static AlertDialogFragment newInstance(DialogActionListener dialogListener, String title, String message, int iconId, int viewType, boolean isCancelButton) {

        AlertDialogFragment frag = new AlertDialogFragment();
        //Create a new bundle to store args
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        // Pass -1 to show no icon.
        args.putInt("icon", iconId);
        args.putInt("viewType", viewType);
        args.putBoolean("cancelButton", isCancelButton);
        frag.setArguments(args);
        frag.instanceListener = dialogListener;

        return frag;
    }

    // set the string id to show in the positive and negative buttons.
    public void setButtonLabels(int positiveId, int negativeId) {
        this.positiveButtonLabel = positiveId;
        this.negativeButtonLabel = negativeId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is retained across configuration changes, so button labels set on this
        // object survive; the arguments are re-read each time the dialog is built.
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Arguments exist only when the fragment is built through newInstance.
        String title = getArguments().getString("title");
        String message = getArguments().getString("message");
        int iconId = getArguments().getInt("icon");
        final int viewType = getArguments().getInt("viewType");

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.Theme_AppCompat_Light_Dialog)).setTitle(title).setMessage(message);

        //Check if an icon resource Id was specified
        if (iconId != -1) {
            builder.setIcon(iconId);
        }

        //Set positive button OK
        if (this.positiveButtonLabel == -1) {    //if has not been set using setButtonlabels()
            this.positiveButtonLabel = android.R.string.ok;
        }
        builder.setPositiveButton(this.positiveButtonLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (instanceListener != null) {
                    instanceListener.onPositiveClick(viewType);
                }
            }
        });

        //Set negative button Cancel if dialog is requested
        if (getArguments().getBoolean("cancelButton")) {
            if (this.negativeButtonLabel == -1) {    //if has not been set using setButtonlabels()
                this.negativeButtonLabel = android.R.string.cancel;
            }
            builder.setNegativeButton(this.negativeButtonLabel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (instanceListener != null) {
                        instanceListener.onNegativeClick(viewType);
                    }
                }
            });
        }

        final Dialog dialog = builder.create();
        // Uses the value last passed to setCancelable, which is false by default.
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);

        return dialog;
    }
}
