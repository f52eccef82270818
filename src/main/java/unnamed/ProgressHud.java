/*
 * Centered, lightly dimmed progress dialog inflated from a layout with optional title and message
 * text, an animated spinner and a validation image. createWithOptions builds and shows the dialog
 * in one call. After that, setTitle, setMessage and setValidateVisibility update the views already
 * shown, hiding a text view whenever its text is null or empty, and reset clears all three. The
 * spinner animation is started on every window focus change.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrito.amefird.R;

public class ProgressHud extends Dialog {
    public ProgressHud(Context context, int theme) {
        super(context, theme);
    }

    public static ProgressHud create(Context context) {
        // Creates a dialog with no title or message, the spinner shown, not cancelable and no
        // cancel listener; it is already showing when returned.
        return createWithOptions(context, null, null, true, false, null) ;
    }

    public static ProgressHud createWithOptions(Context context,
                                               CharSequence title, CharSequence message, boolean indeterminate,
                                               boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        ProgressHud dialog = new ProgressHud(context, R.style.ProgressHUD);
        dialog.setTitle("");
        LayoutInflater inflater = dialog.getLayoutInflater();
        View layout = inflater.inflate(R.layout.progress_hud, null);
        dialog.setContentView(layout);
        if (title == null || title.length() == 0)
            dialog.findViewById(androidx.media.R.id.title).setVisibility(
                    View.GONE);
        else {
            ((TextView) dialog.findViewById(androidx.media.R.id.title))
                    .setText(title);
        }

        if (message == null || message.length() == 0)
            dialog.findViewById(R.id.message).setVisibility(View.GONE);
        else {
            ((TextView) dialog.findViewById(R.id.message)).setText(message);
        }

        ImageView imageView = (ImageView) layout
                .findViewById(R.id.spinnerImageView);
        ImageView validateView = (ImageView) layout
                .findViewById(R.id.validateImageView);
        // The indeterminate flag picks the spinner or the validation image, so exactly one of the
        // two is visible.
        if (!indeterminate) {
            imageView.setVisibility(View.GONE);
            validateView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            validateView.setVisibility(View.GONE);
        }

        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        // Gravity is written into the window's attributes object, and setAttributes then applies
        // it together with the 0.2 dim amount.
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.dimAmount = 0.2f;
        dialog.getWindow().setAttributes(lp);

        // Because the dialog is shown here, callers get a visible dialog and are responsible for
        // dismissing it.
        dialog.show();

        return dialog;
    }

    /**
     * Hides the title, message and validation image but leaves the spinner and the dialog itself
     * as they are; it returns this so calls can be chained.
     */
    public ProgressHud reset() {
        setMessage(null);
        setTitle(null);
        setValidateVisibility(View.GONE);
        return this;
    }

    /**
     * Does nothing if the message view is absent; null or empty text hides the view instead of
     * leaving a blank line.
     */
    public void setMessage(CharSequence message) {
        TextView txt = (TextView) findViewById(R.id.message);
        if (txt != null) {
            if (message != null && message.length() > 0) {
                txt.setVisibility(View.VISIBLE);
                txt.setText(message);
                txt.invalidate();
            } else
                txt.setVisibility(View.GONE);
        }
    }

    public void setValidateVisibility(int visibility) {
        ImageView validateView = (ImageView) findViewById(R.id.validateImageView);
        if (validateView != null) {
            validateView.setVisibility(visibility);
        }

    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs on both focus gain and focus loss, and requires the spinner view's background to be
        // an AnimationDrawable.
        ImageView imageView = (ImageView) findViewById(R.id.spinnerImageView);
        AnimationDrawable spinner = (AnimationDrawable) imageView.getBackground();
        spinner.start();
    }

    /**
     * Writes into the layout's own title view instead of the window title, hiding that view for
     * null or empty text.
     */
    @Override
    public void setTitle(CharSequence title) {
        TextView txt = (TextView) findViewById(androidx.media.R.id.title);
        if (txt != null) {
            if (title != null && title.length() > 0) {
                txt.setVisibility(View.VISIBLE);
                txt.setText(title);
                txt.invalidate();
            } else
                txt.setVisibility(View.GONE);
        }

    }
}
