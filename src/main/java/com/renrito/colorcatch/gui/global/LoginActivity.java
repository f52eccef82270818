/*
 * Collects a user name and password, checks them on the device, sends them with a device key to a
 * login URL through OkHttp and acts on the text reply. onCreate shows either the disclaimer path
 * or the login button, depending on the has_disclaimer resource. The Enter key and the login
 * button both go through validateAndLogin, which then calls submitLogin. The OkHttp callbacks run
 * on a worker thread, so processLoginResponse and showNetworkError post their work to the UI
 * thread before touching views or progressDialog. A reply with code "00" stores the login state,
 * loads swatches and opens the main activity; every other reply shows a dialog and keeps the user
 * here.
 */
package com.renrito.colorcatch.gui.global;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.util.Log;

import androidx.annotation.StringRes;

import com.renrito.amefird.R;
import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.gui.main.BaseActivity;
import com.renrito.colorcatch.gui.main.ColorcatchActivity;

import java.io.IOException;

import unnamed.NetworkUtils;
import unnamed.ProgressHud;
import unnamed.Logger;
import unnamed.LoginUrlBuilder;
import unnamed.AlertDialogFragment;
import unnamed.PreferenceStore;
import unnamed.StringUtils;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Handle user login.
 */
public class LoginActivity extends BaseActivity {

    /** Tag to use in log. */
    private static final String TAG = "LoginActivity";
    /** Code to use with startActivityForResult for disclaimer page. */
    private static final int REQUEST_DISCLAIMER_PAGE = 1347;

    /** The user name field. */
    public EditText userNameEditText;

    /** The password field. */
    public EditText passwordEditText;

    /** The loading dialog to show when starting login process. */
    public ProgressHud progressDialog;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fields can only be looked up after setContentView, because the views exist once the
        // login_page layout is inflated.
        setContentView(R.layout.login_page);

        userNameEditText = (EditText) findViewById(R.id.userNameEditText);
        passwordEditText = (EditText) findViewById(R.id.passWordEditText);

        // make the link clickable
        final TextView requestTextView = (TextView) findViewById(R.id.loginRequestTextView);
        // The request link view may be absent from the layout, so the movement method that makes
        // its links clickable is set only when the view is found.
        if (requestTextView != null) {
            requestTextView.setMovementMethod(LinkMovementMethod.getInstance());
        }

        // When has_disclaimer is true, the connect layout is hidden and only the show-disclaimer
        // link gets a listener. Otherwise the disclaimer layout is hidden and the login button is
        // wired to onLoginClick.
        if (getResources().getBoolean(R.bool.has_disclaimer)) {
            ((LinearLayout) findViewById(R.id.loginConnectLayout)).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.showDisclaimerTextView)).setOnClickListener(
                    (View v) -> onShowDisclaimerClick(v));
        } else {
            ((LinearLayout) findViewById(R.id.loginDisclaimerLayout)).setVisibility(View.GONE);
            ((Button) findViewById(R.id.loginPageButton))
                    .setOnClickListener((View v) -> onLoginClick(v));
        }

    }

    /**
     * Callback when user click the show disclaimer button or link.
     * @param v the view clicked
     */
    private void onShowDisclaimerClick(final View v) {
        final Intent activityIntent = new Intent(this, DisclaimerActivity.class);
        // The result comes back in onActivityResult under REQUEST_DISCLAIMER_PAGE, where it ticks
        // or clears the disclaimer check box.
        startActivityForResult(activityIntent, REQUEST_DISCLAIMER_PAGE);
    }

    /**
     * Callback when login button is clicked.
     * @param v the view clicked
     */
    private void onLoginClick(final View v) {
        validateAndLogin();
    }

    /**
     * Show a dialog with the corresponding text.
     * @param titleIdRes the resource id for the title
     * @param messageIdRes the resource id for the message
     * @param inputView the view to focus on OK click
     */
    public final void showMessageById(final int titleIdRes, final int messageIdRes,
            final EditText inputView) {
        // Resolves the message resource to text and delegates to showMessage, so both entry points
        // share one dialog setup.
        showMessage(titleIdRes, getString(messageIdRes), inputView);
    }

    /**
     * Show a dialog with the corresponding text.
     * @param titleIdRes the resource id for the title
     * @param message the message
     * @param inputView the view to focus on OK click
     */
    public final void showMessage(final int titleIdRes, final String message,
            final EditText inputView) {
        // Only the positive button does anything: it focuses inputView so the user lands on the
        // field the message is about. The negative button is a no-op.
        final AlertDialogFragment fragment = AlertDialogFragment.newInstance(new AlertDialogFragment.DialogActionListener() {
            @Override
            public void onNegativeClick(final int which) {
                // do nothing
            }

            @Override
            public void onPositiveClick(final int which) {
                focusInput(inputView);
            }

        }, getString(titleIdRes), message, R.drawable.ic_action_warning, 0, false);
        // Being cancelable lets the user dismiss the dialog without pressing OK, in which case no
        // field is focused.
        fragment.setCancelable(true);
        fragment.show(getSupportFragmentManager(), "login_message_fragment");
    }

    /**
     * Start the login process.
     */
    public final void submitLogin() {
        final String logUsername = "Username is : "
                + userNameEditText.getText()
                + " with password : " + passwordEditText.getText();

        // Check the disclaimer box if we need to
        final CheckBox disclaimerCheckBox = (CheckBox) findViewById(R.id.disclaimerCheckBox);
        // isChecked is evaluated before the resource flag, so the layout must contain
        // disclaimerCheckBox even when has_disclaimer is false. The unticked box blocks the login
        // only when a disclaimer is in use.
        if (!disclaimerCheckBox.isChecked()
                && getResources().getBoolean(R.bool.has_disclaimer)) {
            showMessageById(R.string.disclaimer, R.string.disclaimer_must_accept,
                    userNameEditText);
            return;
        }

        final String userName = userNameEditText.getText().toString();
        final String passWord = passwordEditText.getText().toString();

        final String logUsernameCurrent = "String Username is : "
                + userName + " with password : " + passWord;

        // The device key is passed with the credentials to LoginUrlBuilder, so it is part of the
        // request URL.
        final String uniqueKey = StringUtils.getDeviceKey(this);

        Logger.log(Log.DEBUG, TAG, "***** Device uuid key is : "
                + uniqueKey);

        // When NetworkUtils reports no network, nothing is sent and no dialog is shown.
        if (NetworkUtils.isNetworkAvailable(this)) {
            // Starting the dialogue
            progressDialog = ProgressHud.createWithOptions(this, null, null, true, false, null);

            final String urlToLoad = LoginUrlBuilder.buildLoginUrl(this, userName, passWord,
                    uniqueKey);

            final OkHttpClient client = new OkHttpClient();
            final Request.Builder builder = new Request.Builder();
            builder.url(urlToLoad);
            // enqueue runs the call asynchronously, and both callbacks run off the UI thread. That
            // is why the handlers they call post to runOnUiThread.
            client.newCall(builder.build()).enqueue(new Callback() {

                @Override
                public void onResponse(final Call call, final Response response) throws IOException {
                    // The whole body is read into a string here, on the worker thread, before
                    // processLoginResponse is called.
                    processLoginResponse(response.body().string());
                }

                @Override
                public void onFailure(final Call call, final IOException e) {
                    // Every transport failure leads to the same generic network-error dialog; the
                    // code passed in is never shown.
                    showNetworkError(9);
                }
            });
        }
    }

    /**
     * When StringUtils.isNotEmpty accepts both values, the login is submitted. Otherwise the
     * empty-code message, which focuses the user name, is tried before the empty-password message,
     * which focuses the password field, so the branch order decides which message wins.
     */
    public final void validateAndLogin() {
        if (userNameEditText.getText() != null && passwordEditText.getText() != null) {
            final String userName = userNameEditText.getText().toString();
            final String passWord = passwordEditText.getText().toString();
            if (StringUtils.isNotEmpty(userName, passWord)) {
                submitLogin();
            } else if (StringUtils.isEmpty(userName, passWord)) {
                showMessageById(R.string.login_page_login_error,
                        R.string.login_page_empty_code, userNameEditText);
            } else if (StringUtils.isEmpty(passWord)) {
                showMessageById(R.string.login_page_login_error,
                        R.string.login_page_empty_pass, passwordEditText);
            }
        }
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        final String l = "**** On Key Up **** keycode = " + keyCode;

        // Releasing Enter anywhere in the activity runs the same validation as the login button,
        // and the event is still passed on to super.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            validateAndLogin();
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Set input and password field to empty.
     */
    public final void clearFields() {
        // Used by resetAndShowError and by the unknown-code branch so the next attempt starts from
        // empty fields.
        userNameEditText.setText("");
        passwordEditText.setText("");
    }

    /**
     * Reinitialize fields and show an error.
     * @param titleRes the resource for the title.
     * @param messageRes the resource for the message.
     */
    public final void resetAndShowError(@StringRes final int titleRes,
            @StringRes final int messageRes) {
        clearFields();

        // Both fields were just cleared, so OK returns focus to the user name, the first field to
        // refill.
        showMessageById(titleRes, messageRes, userNameEditText);
    }

    /** Show a dialog with error informing user about network problems.
     * @param message the failure code, not shown to the user
     */
    public final void showNetworkError(final int message) {

        // Reached from OkHttp's failure callback, so the dismissal and the dialog are posted to
        // the UI thread.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                showMessage(R.string.login_page_network_error,
                        getString(R.string.login_page_error_occured), userNameEditText);
            }

        });
    }

    /**
     * Process login response and relevant activation.
     * @param response the response from the connection to process.
     */
    public final void processLoginResponse(final String response) {

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                final String logReturn = "***** Connection return is : " + response;

                // Dismiss the progress bar
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                // Trimming keeps leading whitespace from defeating the prefix test and keeps a
                // trailing newline out of the last split part.
                final String trimedResponseString = response.trim();

                // If response is not an error
                final boolean isError = trimedResponseString.startsWith("Error:");
                // Every expected reply starts with "Error:" followed by a code, success included.
                // A reply without that prefix clears the fields and shows the generic network
                // error.
                if (!isError) {
                    resetAndShowError(R.string.login_page_network_error,
                            R.string.login_page_error_occured);
                    return;
                }

                // Retrieve information from response
                final String[] responseParts = trimedResponseString.split(":");
                // 1st is Error (always)
                final String errorCode = responseParts[1];
                // For example, "Error:00:1" splits into ["Error", "00", "1"], giving errorCode
                // "00" and userType "1". "Error:01" has no third part, so userType becomes "".
                final String userType;
                if (responseParts.length > 2) {
                    userType = responseParts[2];
                } else {
                    userType = "";
                }

                if (errorCode.equals("00")) {
                    // SUCCESSFUL
                    PreferenceStore.putBoolean("loginStatus", true);
                    // The login code joins the typed user name and the current millisecond count
                    // with a dash, so user "abc" gives "abc-" followed by the millis.
                    final String loginCode = userNameEditText.getText().toString() + "-"
                            + System.currentTimeMillis();
                    PreferenceStore.putString("loginCode", loginCode);

                    // The user type is applied only when the reply carried a non-empty third part,
                    // and applyUserType receives whether that part equals "1".
                    if (StringUtils.isNotEmpty(userType)) {
                        Logger.log(Log.VERBOSE, TAG, "User type is " + userType);
                        ColorcatchApplication.getInstance().appInstaller.applyUserType(
                                getResources(), "1".equals(userType));
                    }

                    // Swatches are loaded before the main activity starts. setResult precedes
                    // finish so the caller receives RESULT_OK.
                    ColorcatchApplication.getInstance().loadSwatches();
                    final Intent intent = new Intent(getApplicationContext(),
                            ColorcatchActivity.class);
                    startActivity(intent);
                    setResult(RESULT_OK);
                    finish();
                } else if (errorCode.equals("01")) {
                    // NO ACCOUNT MATCHING THIS CODE & PWD
                    passwordEditText.setText("");
                    // For code "01" only the password is cleared, keeping the typed user name.
                    showMessageById(R.string.login_page_no_corresponding,
                            R.string.login_page_please_retry,
                            userNameEditText);
                } else if (errorCode.endsWith("02")) {
                    // Maximum number of devices in use
                    resetAndShowError(R.string.login_page_max_devices,
                            R.string.login_page_max_devices_message);

                } else if (errorCode.equals("03")) {
                    // Code "03" clears both fields and reuses the no-corresponding text as the
                    // message.
                    resetAndShowError(R.string.login_page_login_error,
                            R.string.login_page_no_corresponding);
                } else {
                    // OTHER ERROR
                    clearFields();
                    // Any other code clears both fields and appends the trimmed reply to the
                    // generic message, so the server's text is visible to the user.
                    showMessage(R.string.login_page_login_error,
                            getString(R.string.login_page_error_occured)
                                    + " " + trimedResponseString,
                            userNameEditText);
                }
            }

        });
    }

    /**
     * Focus the given view.
     * @param editText the edit text to focus on
     */
    public final void focusInput(final EditText editText) {
        // Asks for the soft keyboard along with the focus; onPause switches the mode back to
        // hidden.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        editText.requestFocus();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
            final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the disclaimer request is handled. The box is ticked when DisclaimerActivity
        // returns RESULT_OK and cleared for any other result, including a back press there.
        if (requestCode == REQUEST_DISCLAIMER_PAGE) {
            final CheckBox disclaimerCheckBox = (CheckBox) findViewById(R.id.disclaimerCheckBox);
            // if user has agreed to disclaimer, automatically check agree
            if (disclaimerCheckBox != null) {
                disclaimerCheckBox.setChecked(resultCode == RESULT_OK);
            }
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Handle item selection
        if (item.getItemId() == android.R.id.home) {
            // Home closes this screen with RESULT_CANCELED. Every item returns true, so selections
            // are reported as handled and are not passed to super.
            setResult(RESULT_CANCELED);
            finish();
        }
        return true;
    }

    @Override
    public void onPause() {
        // Hides the keyboard while leaving so it does not stay open over the next screen.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        super.onPause();
    }

    @Override
    public void onResume() {
        // Runs on every return to the foreground. userNameEditText is already set because onCreate
        // runs before onResume.
        focusInput(userNameEditText);
        super.onResume();
    }

}
