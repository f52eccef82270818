/*
 * Drives the purchase of the application's current swatch. onCreate shows the swatch's image, name
 * and pages, plus any price cached in shared preferences. A tap on the buy button calls either the
 * Amazon purchasing service or an IabHelper whose setup callback launches the purchase flow, with
 * handlePurchaseResult as the listener. Results come back through onActivityResult under request
 * code 8500 and are handed to the helper. purchaseInProgress blocks a second purchase until
 * onActivityResult clears it. onStop disposes the helper and usually finishes the activity, with
 * the close extra set to true.
 */
package com.renrito.colorcatch.gui.colors;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amazon.device.iap.PurchasingService;
import com.renrito.amefird.R;
import com.renrito.colorcatch.BaseAppInstaller;
import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.Swatch;
import com.renrito.colorcatch.gui.main.BaseActivity;
import com.renrito.colorcatch.inapp.IabHelper;
import com.renrito.colorcatch.inapp.IabResult;
import com.renrito.colorcatch.inapp.Purchase;

import java.io.IOException;
import java.io.InputStream;

import unnamed.Logger;
import unnamed.NetworkUtils;
import unnamed.StringUtils;
import unnamed.SwatchPageAdapter;

public class SwatchBuyActivity extends BaseActivity {
  /** IAB helper */
  public IabHelper iabHelper;

  /** Test if we are running debug mode */
  public boolean debugEnabled = false;

  /**
   * Set by buySwatchOnClick and cleared only in onCreate and in onActivityResult (request 8500, or
   * 6355 without RESULT_OK); while it is true, clicks on the buy button do nothing.
   */
  public boolean purchaseInProgress;

  /**
   * Handles the result from an IAB query
   *
   * @param application
   * @param result
   * @param info
   */
  private void handlePurchaseResult(
      final ColorcatchApplication application,
      final IabResult result,
      final Purchase info) {
    // Three outcomes. A failure shows an error dialog and sets RESULT_CANCELED without finishing.
    // A SKU equal to the current swatch's in-app id marks that swatch active, calls update() and
    // finishes with RESULT_OK. Any other SKU also finishes with RESULT_OK but leaves the swatch
    // unchanged.
    Logger.logIf(debugEnabled, Log.VERBOSE, "SwatchBuy", "onIabPurchaseFinished");
    if (result.isFailure()) {
      Logger.logIf(debugEnabled, Log.VERBOSE, "SwatchBuy", "result is failure with message :\n " + result.getMessage() + "\n and response int is : " + result.getResponse());
      Logger.logIf(debugEnabled, Log.VERBOSE, "SwatchBuy", "Not canceled");
      // handle error
      showMessageDialog(
          getResources().getString(R.string.swatch_buy_purchase_error) + result);
      setResult(Activity.RESULT_CANCELED);
    } else if (info.getSku()
        .equals(application.currentSwatch.getInappId())) {
      Logger.logIf(debugEnabled, Log.VERBOSE, "SwatchBuy", "Purchase is " + application.currentSwatch.getInappId());
      application.currentSwatch.setStatus(Swatch.SWATCH_STATUS_ACTIF);
      application.currentSwatch.update();
      // Send back the fact that our buy was successful
      setResult(Activity.RESULT_OK);
      // and we close the activity
      finish();
    } else {
      // Send back the fact that our buy was successful
      setResult(Activity.RESULT_OK);
      // and we close the activity
      finish();
    }
  }

  /**
   * A click on the main layout closes the screen with RESULT_CANCELED and extras outTouch=true and
   * close=false, which separates it from a back press (close=false only) and from onStop
   * (close=true).
   */
  private void onLayoutTouched(View v) {
    Logger.logIf(debugEnabled, Log.VERBOSE, "SwatchBuy", "Back has been pressed");
    Intent data = new Intent();
    data.putExtra("outTouch", true);
    data.putExtra("close", false);
    this.setResult(RESULT_CANCELED, data);
    finish();
  }

  /**
   * Successful setup starts the purchase flow at once for the current swatch, with request code
   * 8500, the same code onActivityResult checks; a failed setup drops the helper, so onStop finds
   * nothing to dispose.
   */
  private void onIabSetupFinished(final IabResult result) {
    if (result.isSuccess()) {
      final ColorcatchApplication application = ColorcatchApplication.getInstance();
      iabHelper.launchPurchaseFlow(
          this,
          application.currentSwatch.getInappId(),
          8500,
          (result1, info) -> handlePurchaseResult(application, result1, info)
      );
    } else {
      iabHelper = null;
    }
  }

  /**
   * The key from the app installer passes through StringUtils.decode before it reaches IabHelper;
   * setup runs asynchronously and continues in onIabSetupFinished. If the key is missing, no
   * helper is created and no purchase starts.
   */
  public final void startIabHelper() {
    final ColorcatchApplication application = ColorcatchApplication.getInstance();
    try {
      String appKey =
          application.appInstaller.getAppKey(getResources());
      iabHelper = new IabHelper(StringUtils.decode(appKey));
      iabHelper.enableDebugLogging(debugEnabled, "SwatchBuyIapDbg");

      iabHelper.startSetup(result -> onIabSetupFinished(result));
    } catch (BaseAppInstaller.MissingAppKeyException e) {
      // no app key, the purchase is not started
    }
  }

  /**
   * Needs application.currentSwatch to be non-null, because its name and in-app id are read before
   * any check.
   */
  public void buySwatchOnClick(View v) {
    // We launch the buy for selected Swatch, if not already in progress
    if (!purchaseInProgress) {
      purchaseInProgress = true;
      final ColorcatchApplication application = ColorcatchApplication.getInstance();
      String msg =
          "We start Shop Activity with datas : \n- selectedSwatch = "
              + application.currentSwatch.getName()
              + "--- with swatchInappID = "
              + application.currentSwatch.getInappId();
      Logger.logIf(debugEnabled, Log.VERBOSE, "SwatchBuy", msg);

      // With no network connection, nothing is launched and no message is shown.
      if (NetworkUtils.isNetworkAvailable(this)) {
        msg = "Network connection found, launch intent ";
        Logger.logIf(debugEnabled, Log.VERBOSE, "SwatchBuy", msg);
        // When appType is 2, the Amazon purchasing service is called directly; any other value
        // goes through startIabHelper.
        if (application.appType == 2) {
          // For amazon call service to purchase IAP item
          PurchasingService.purchase(application.currentSwatch.getInappId());
        } else { // otherwise use the IAB helper
          startIabHelper();
        }
      }
    }
  }

  @Override
  public void onCalibrationToggled(boolean calibrationShown) {
    if (calibrationShown) {
      setResult(Activity.RESULT_OK);
    } else {
      setResult(Activity.RESULT_CANCELED);
    }
    finish();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    Logger.logIf(debugEnabled, Log.VERBOSE, "SwatchBuy", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
    ColorcatchApplication.getInstance().callExternalProcess = false;

    // Routing: 6355 with RESULT_OK only logs and returns. 6355 with another result falls through
    // like a purchase result. Codes other than 6355 and 8500 are ignored. For example, 8500 with
    // RESULT_CANCELED clears purchaseInProgress and does nothing else.
    if (requestCode == 6355) {
      if (resultCode == RESULT_OK) {
        Logger.logIf(debugEnabled, Log.VERBOSE, "SwatchBuy", "onActivityResult return from activating network settings with success.");
        return;
      }
    } else if (requestCode != 8500) {
      return;
    }
    purchaseInProgress = false;
    // Only RESULT_OK reaches iabHelper, which must be non-null at this point. If the helper does
    // not accept the result, it goes to the superclass; if it does, the activity finishes with
    // RESULT_OK.
    if (resultCode == Activity.RESULT_OK) {
      // We should have a return for :
      // - the Iab request
      // - others request for activate network, which we handled separately before
      if (!iabHelper.handleActivityResult(requestCode, resultCode, data)) {
        Logger.logIf(debugEnabled, Log.ERROR, "SwatchBuy", "not handle from a flow purchase");
        Logger.logIf(debugEnabled, Log.ERROR, "SwatchBuy", "action received = " + data.getAction());
        Logger.logIf(debugEnabled, Log.ERROR, "SwatchBuy", "data received = " + data.getData());
        super.onActivityResult(requestCode, resultCode, data);
      } else {
        Logger.logIf(debugEnabled, Log.VERBOSE, "SwatchBuy", "onActivityResult handled by IABUtil.");
        setResult(Activity.RESULT_OK);
        finish();
      }
    }
  }

  @Override
  public void onBackPressed() {
    // A back press reports RESULT_CANCELED with close=false and no outTouch extra.
    Logger.logIf(debugEnabled, Log.VERBOSE, "SwatchBuy", "Back has been pressed");
    Intent data = new Intent();
    data.putExtra("close", false);
    this.setResult(RESULT_CANCELED, data);
    super.onBackPressed();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Get debug status from resources
    debugEnabled = this.getResources().getBoolean(R.bool.dbg_inapp);
    Logger.logIf(debugEnabled, Log.VERBOSE, "SwatchBuy", "We start the SwatchBuyActivity");
    setContentView(R.layout.swatch_buy);

    // assume iab is not running
    purchaseInProgress = false;

    final ColorcatchApplication application = ColorcatchApplication.getInstance();

    // We display the swatch side image
    ImageView buySwatchImageView =
        findViewById(R.id.imageViewSwatchDescription);
    TextView buySwatchTextView =
        findViewById(R.id.textViewSwatchName);
    RecyclerView buyRecyclerView =
        findViewById(R.id.recyclerViewSwatchPages);
    Button buySwatchButton = findViewById(R.id.buySwatchButton);

    // When no current swatch is set, all swatch content is skipped and the views keep their layout
    // defaults.
    if (application.currentSwatch != null) {
      try {
        // get input stream
        InputStream ims;
        String msg = "Working Swatch is : " + application.currentSwatch.getName();
        Logger.logIf(debugEnabled, Log.VERBOSE, "SwatchBuy", msg);
        // The image is read from the app assets under swatchs/; an IOException only logs a warning
        // and leaves the image view unchanged.
        ims =
            getAssets().open("swatchs/" + application.currentSwatch.getImageUrl());

        Bitmap selectedSwatchSideBmp = BitmapFactory.decodeStream(ims);
        buySwatchImageView.setImageBitmap(selectedSwatchSideBmp);
      } catch (IOException ex) {
        Logger.log(
            Log.WARN,
            "SwatchBuy",
            "Unable to set swatch logo",
            ex);
      }

      buySwatchTextView.setText(application.currentSwatch.getName());

      // Load the pages associated with swatch into recycler view
      buyRecyclerView.setLayoutManager(new LinearLayoutManager(this));
      buyRecyclerView.setAdapter(new SwatchPageAdapter(application.currentSwatch.getPages(), null));

      // Set price if available
      SharedPreferences prefs =
          application.getSharedPreferences(getPackageName() + "_prefs", MODE_PRIVATE);
      if (prefs != null) {
        // The price is cached under the in-app id plus _price, so id X is looked up as X_price. An
        // empty or missing value leaves the button text as it is; otherwise " : " and the price
        // are appended.
        final String swatchItemId = application.currentSwatch.getInappId() + "_price";
        String price = prefs.getString(swatchItemId, "");
        if (StringUtils.isNotEmpty(price)) {
          buySwatchButton.append(" : " + price);
        }
      }
    }

    // We add action on layout touch
    LinearLayout mainLayout = findViewById(R.id.mainLayout);
    if (mainLayout != null) {
      mainLayout.setOnClickListener(v -> onLayoutTouched(v));
    }
  }

  @Override
  public void onDialogDismissed() {
    super.onDialogDismissed();
  }

  /**
   * The helper is disposed only when the shop_swatch_list array is non-empty. The activity then
   * finishes with RESULT_CANCELED and close=true unless it runs on a tablet whose configuration is
   * changing; on other devices it finishes even during a configuration change.
   */
  @SuppressLint("NewApi")
  @Override
  public void onStop() {
    // We close the IabHelper if any opened
    String[] items = getResources().getStringArray(R.array.shop_swatch_list);
    if (items.length > 0) {
      if (iabHelper != null) {
        Logger.logIf(debugEnabled, Log.VERBOSE, "SwatchBuy", "we are freeing buy helper");
        iabHelper.dispose();
        iabHelper = null;
      }
    }
    // Finish unless a tablet is only changing its configuration
    if (!getResources().getBoolean(R.bool.is_tablet)
        || !this.isChangingConfigurations()) {
      Logger.logIf(debugEnabled, Log.VERBOSE, "SwatchBuy", "We pass through the onStop method, activity is no more on foreground");
      Intent data = new Intent();
      data.putExtra("close", true);
      this.setResult(RESULT_CANCELED, data);
      finish();
    }

    super.onStop();
  }
}
