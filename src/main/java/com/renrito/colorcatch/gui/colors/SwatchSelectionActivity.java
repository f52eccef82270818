/*
 * Shows the application's swatches on a scroll wheel with a preview image, and lets the user pick
 * one, make it the favourite, open a purchase screen for it, or, in multi-select mode, choose
 * which swatches are cached. The swatch list and the current and default swatches live on the
 * ColorcatchApplication singleton, and each action ends in updateView, which redraws the preview,
 * the buttons and the wheel from the wheel's current item. Purchases take one of two paths chosen
 * in onCreate: IabHelper setup, then InventoryListener, an inventory query and PurchaseListener;
 * or a PurchasingService listener that gets its requests in onStart and onResume. The caller gets
 * the choice through setResult, and any cancel restores currentSwatch from the name saved on
 * entry.
 */
package com.renrito.colorcatch.gui.colors;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.util.Log;

import com.amazon.device.drm.LicensingService;
import com.amazon.device.iap.PurchasingService;
import com.renrito.amefird.R;
import com.renrito.colorcatch.BaseAppInstaller;
import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.Swatch;
import com.renrito.colorcatch.gui.main.BaseActivity;
import com.renrito.colorcatch.inapp.IabHelper;
import com.renrito.colorcatch.inapp.IabResult;
import com.renrito.colorcatch.inapp.Inventory;
import com.renrito.colorcatch.inapp.Purchase;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import kankan.wheel.widget.WheelView;

import unnamed.DisplayUtils;
import unnamed.Logger;
import unnamed.PurchaseObserver;
import unnamed.PurchasingListenerAdapter;
import unnamed.StringUtils;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * Each swatch action reads the wheel's current item again rather than caching it, so the wheel
 * position is the single source of the selection.
 */
public class SwatchSelectionActivity extends BaseActivity {
    /**
     * Filled from a resource array in onCreate; when it is empty, neither purchase path is
     * started.
     */
    public List<String> shopSkus;
    /**
     * One instance is shared by every inventory query that InventoryListener starts.
     */
    public final PurchaseListener purchaseListener = new PurchaseListener(this);
	/**
	 * Set from the wheel position by selectSwatch2, selectSingleSwatch and toggleMultiSelection,
	 * and reset from selectedSwatchId when the purchase screen returns without RESULT_OK.
	 */
	public Swatch selectedSwatch;
	/**
	 * updateView dereferences this, so it is created in onCreate just before the first updateView
	 * call.
	 */
	public Rect previewBounds;
	/**
	 * Name of the current swatch on entry; cancel, back and taps on the outer layout look it up
	 * again to undo any change to currentSwatch.
	 */
	public String savedSwatchKey;
	/**
	 * Chooses the layout and the button set, and both updateView and SwatchAdapter branch on it.
	 */
	public boolean multiSelectMode;
	/**
	 * Guards onStop: while it is true, stopping disposes the helper and closes this screen.
	 * selectSwatch2 clears it before opening the purchase screen, and the 645 result sets it
	 * again.
	 */
	public boolean activityVisible;
	/**
	 * Set true once an inventory query has been started; cleared when setup fails or when
	 * IabHelper.shouldResetPurchaseFlow reports so after a failed query.
	 */
	public boolean purchaseFlowActive;
	/**
	 * True only after registerPurchasingListener runs; it gates the store calls in onStart and
	 * onResume, the helper disposal in onStop and the cancel_inapps menu action.
	 */
	public boolean purchasingRegistered;
	/**
	 * Starts as the entity id from the "swatchId" extra. selectSwatch2 replaces it with the
	 * current swatch's server id before a purchase, which onActivityResult then passes to
	 * findByServerId.
	 */
	public long selectedSwatchId;
    /**
     * Null on the store-listener path, after a failed setup and after dispose; PurchaseListener
     * returns early when it is null.
     */
    public IabHelper iapHelper; // Helper pour trafiquer avec le marketplace.

    /**
     * Pairs purchases.get(i) with results.get(i), so results must hold at least as many entries as
     * purchases, in the same order. After logging, the view is refreshed so statuses are redrawn.
     */
    private void onPurchasesConsumed(List purchases, List results) {
        int purchaseSize = purchases.size();
        for (int i = 0; i < purchaseSize; i++) {
            Purchase purchase = (Purchase) purchases.get(i);
            IabResult consumeResult = (IabResult) results.get(i);
            Logger.log(Log.INFO, "SwatchSelection", "Purchase " + purchase.getSku() + " - Result = " + consumeResult.getMessage());
        }

        updateView();
    } // end of onPurchasesConsumed()

    /**
     * Static nested class that reaches the activity only through the reference passed in, and
     * writes prices to preferences and statuses to swatches.
     */
    public static class PurchaseListener implements IabHelper.QueryInventoryListener {
        public final SwatchSelectionActivity activity;

        public PurchaseListener(SwatchSelectionActivity act) { activity = act; }

        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            // If the helper was disposed or cleared before this answer arrived, the inventory is
            // ignored.
            if (activity.iapHelper == null) {
                return;
            }

            if (result.isFailure()) {
                // On failure, the purchase flow flag is cleared only when IabHelper says so.
                // Prices and statuses are left untouched.
                if (IabHelper.shouldResetPurchaseFlow()) activity.purchaseFlowActive = false;
                String errorMessage = "Error message is : " + result.getMessage();
                return;
            }

            // For each shop SKU, the price is cached first, then the matching swatch's status is
            // set from the purchase, if there is one.
            for (String sku : activity.shopSkus) {
                if (inventory.hasSkuDetails(sku)) {
                    // update price
                    SharedPreferences.Editor editor = activity.getSharedPreferences(activity.getPackageName() + "_prefs", Context.MODE_PRIVATE).edit();
                    editor.putString(sku + "_price", inventory.getSkuDetails(sku).getPrice());
                    editor.apply();
                }

                Purchase purchase = inventory.getPurchase(sku);
                if (purchase != null) {
                    // update current purchase status
                    int purchaseState = purchase.getPurchaseState();
                    String purchaseStateValue = "Purchase state for sku " + sku + " is " + purchaseState;

                    // Purchase states 1 and 2 set status 3. A SKU with no purchase also gets
                    // status 3 unless its status is 6. These changes are not followed by update()
                    // here.
                    if (purchaseState == 1 || purchaseState == 2) {
                        Swatch swatch = Swatch.findByInappId(sku);
                        if (swatch != null) {
                            swatch.setStatus(3);
                        }
                    }
                } else {
                    Swatch swatch = Swatch.findByInappId(sku);
                    if (swatch != null && swatch.getStatus() != 6) {
                        swatch.setStatus(3);
                    }
                }
            }

            // update the swatches information
            for (String mySwatch : inventory.getOwnedSkus()) {
                // For each swatch, update the info
                String swatchItem = "Sku item = " + mySwatch + " with infos = " + inventory.getSkuDetails(mySwatch) + " --- Status = " + inventory.getPurchase(mySwatch).getPurchaseState();
                for (Swatch swatch : ColorcatchApplication.getInstance().swatches) {
                    if (swatch.getDetail() != null && swatch.getDetail().equals(mySwatch)) {
                        if (inventory.getPurchase(mySwatch).getPurchaseState() == 0) {
                            swatch.setStatus(1);
                            swatch.update();
                        } else {
                            if (swatch.getStatus() != 6) {
                                swatch.setStatus(3);
                                swatch.update();
                            }
                        }
                    }
                }
            }

            // Redraws buttons and wheel icons with the new statuses.
            activity.updateView();
        } // end of onQueryInventoryFinished()
    } // end of PurchaseListener

    /**
     * Runs when IabHelper setup completes, and the inventory query starts only if setup succeeded
     * and the SKU list is not empty.
     */
    public static class InventoryListener implements IabHelper.SetupListener {
        public final List<String> skuList;
        public final SwatchSelectionActivity activity;

        public InventoryListener(SwatchSelectionActivity act, List<String> skus) {
            skuList = skus;
            activity = act;
        }

        @Override
        public void onSetupFinished(IabResult result) {
            if (skuList.size() > 0 && result.isSuccess()) {
                Logger.log(Log.DEBUG, "SwatchSelection", "We query inventory - myAvailableItems is not empty");
                // The query is asynchronous, and its results arrive in the shared
                // purchaseListener.
                activity.iapHelper.queryInventory(true, skuList, activity.purchaseListener);
                activity.purchaseFlowActive = true;
            } else {
                // Clearing the helper makes PurchaseListener ignore late answers and makes onStop
                // skip disposal.
                activity.iapHelper = null;
                activity.purchaseFlowActive = false;
            }
        } // end of onSetupFinished()
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reset on every result, whatever the request code.
        ColorcatchApplication.getInstance().callExternalProcess = false;
        String onActivityResultStr = "onActivityResult(" + requestCode + "," + resultCode + "," + data;

        // check if we have to close the app
		if (data != null && data.getBooleanExtra("close", false)) {
			setResult(RESULT_CANCELED, data);
			finish();
		}

		switch (requestCode) {
			// 645 is the request code selectSwatch2 uses to start SwatchBuyActivity.
			case 645:
                activityVisible = true;
                if (resultCode == RESULT_OK) {
                    String swatchStatus = "SwatchBuy return : result_ok - Selected Swatch Status = " + selectedSwatch.getStatus();
                    updateView();
                } else {
                    // Without RESULT_OK, currentSwatch goes back to the swatch whose server id was
                    // saved before the purchase screen opened. An "outTouch" extra closes this
                    // screen too.
                    ColorcatchApplication.getInstance().currentSwatch = Swatch.findByServerId((int) selectedSwatchId);
                    selectedSwatch = ColorcatchApplication.getInstance().currentSwatch;
                    if (data != null && data.getBooleanExtra("outTouch", false)) {
                        finish();
                    } else {
                        updateView();
                    }
                }
                break;
            // Any result for request 6355 closes this screen.
            case 6355:
                finish();
                break;
        } // switch
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // The extra picks both the layout and multiSelectMode, and all later view lookups depend
        // on which layout was loaded.
        if (intent.getBooleanExtra("is_closest_color_view_type", false)) {
            multiSelectMode = true;
            setContentView(R.layout.swatch_selection_multi);  // Interface for MultiSelection
		} else {
            multiSelectMode = false;
            setContentView(R.layout.swatch_selection);
        }
        ColorcatchApplication colorcatch = ColorcatchApplication.getInstance();

		LinearLayout mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
		// The outer layout is optional; a tap on it counts as a cancel.
		if (mainLayout != null) {
			mainLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    ColorcatchApplication.getInstance().currentSwatch = Swatch.findByName(savedSwatchKey);
					setResult(RESULT_CANCELED);
					finish();
			    } });
		}

        // currentSwatch must be non-null on entry, or this line throws.
        savedSwatchKey = colorcatch.currentSwatch.getName();
        activityVisible = true;
        shopSkus = Arrays.asList(getResources().getStringArray(R.array.shop_swatch_list));

        // S'il y a qq chose dans la liste, on init le helper in-app
        if (shopSkus.size() > 0) {
            // With appType 2 the PurchasingService listener path is used; with any other value the
            // IabHelper path is used.
            if (colorcatch.appType == 2) {
                registerPurchasingListener();
            } else {
                initIapHelper();
            }
        }
        final List<Swatch> swatches = colorcatch.swatches;

        // Swatch selection
        if (swatches != null) {
            WheelView swatchWheelView = (WheelView) findViewById(R.id.swatchWheelView);
            // Showing as many rows as there are swatches keeps the whole list visible at once.
            swatchWheelView.setVisibleItems(swatches.size());

            SwatchAdapter swatchesAdapter = new SwatchAdapter(this, swatches);
            swatchWheelView.setViewAdapter(swatchesAdapter);
            swatchWheelView.addScrollingListener(new OnWheelScrollListener() {
                @Override
                public void onScrollFinished(WheelView wheel) {
                    updateView();
                }
                @Override
                public void onScrollStarted(WheelView wheel) {}
            });

            // Matched against entity ids; when nothing matches (for example, the default 0 with no
            // swatch of id 0), the wheel stays at its initial item.
            selectedSwatchId = getIntent().getLongExtra("swatchId", 0L);
            String selectedSwatchStr = "Old Selected swatch ID:" + selectedSwatchId;

            for (int i = 0; i < swatches.size(); i++) {
                if (swatches.get(i).getEntityId() == selectedSwatchId) {
                    swatchWheelView.setCurrentItem(i);
                    break;
                }
            }

            // Set event listeners
            if (multiSelectMode) {
                ImageButton multiSwatchSelectBtn = (ImageButton) findViewById(R.id.multiSelectSwatch);
                ImageButton selectAllSwatchsBtn = (ImageButton) findViewById(R.id.setSelectAllSwatchs);
                Button doneButton = (Button) findViewById(R.id.doneButton);

                multiSwatchSelectBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleMultiSelection();
                    } });

                selectAllSwatchsBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Works as a toggle. If any active swatch is not cached, all active
                        // swatches are cached; otherwise only the wheel's swatch stays cached.
                        // Example: three active swatches with one uncached become all cached, and
                        // a second press leaves only the current one cached.
                        boolean selectedAll = false;
                        for (Swatch swatch : ColorcatchApplication.getInstance().swatches) {
                            if (swatch.isActive() && !swatch.isCached()) {
                                selectAllSwatches();
                                selectedAll = true;
                                break;
                            }
                        }
                        if (!selectedAll) {
                            selectSingleSwatch();
                        }
                    } });

                doneButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The extra is cleared on the returned intent so the caller gets it as
                        // false.
                        getIntent().putExtra("is_closest_color_view_type", false);
                        setResult(RESULT_OK, getIntent());
                        finish();
                    } });
            } else {
                View cancelButton = findViewById(R.id.cancelButton);
                ImageButton setFavoriteButton = (ImageButton) findViewById(R.id.setAsFavoriteButton);
                ImageButton selectOrShopButton = (ImageButton) findViewById(R.id.selectOrShopButton);

                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same undo as back and outer-layout taps: currentSwatch is restored by
                        // the saved name.
                        ColorcatchApplication.getInstance().currentSwatch = Swatch.findByName(savedSwatchKey);
                        setResult(RESULT_CANCELED);
                        finish();
                    } });

                setFavoriteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setFavoriteSwatch();
                    } });

                selectOrShopButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectSwatch2();
                    } });
            }

            // Must come before updateView, which writes into it.
            previewBounds = new Rect();
            updateView();
        } else {
            // With no swatch list there is nothing to show, so the screen closes at once.
            finish();
        }
    } // end onCreate()

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();        
        // The debug menu is inflated only when the resource flag is set; otherwise the menu stays
        // empty.
        if (getResources().getBoolean(R.bool.dbg_show_dbg_menu)) {
           inflater.inflate(R.menu.dbg_menu, menu);        	
        }      
		return true;
	} // end of method onCreateOptionsMenu
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
        // Export and photo items are always hidden here, and cancel_inapps is hidden unless its
        // own flag is set.
        if (menu != null && menu.hasVisibleItems()) {
            DisplayUtils.setMenuItemVisible(menu, R.id.export_db, false);
            DisplayUtils.setMenuItemVisible(menu, R.id.save_photos, false);
            if (!getResources().getBoolean(R.bool.dbg_can_cancel_inapp)) {
                DisplayUtils.setMenuItemVisible(menu, R.id.cancel_inapps, false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
	} // end of method onPrepareOptionsMenu
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
            case R.id.cancel_inapps:
                // Consuming purchases is possible only through IabHelper; the store listener
                // path has no helper.
                if (!purchasingRegistered) {
                    // Queries every shop SKU and hands the inventory to consumePurchases. This
                    // requires the IabHelper path, where iapHelper was set.
                    iapHelper.queryInventory(false, shopSkus, (IabResult result, Inventory inventory) -> consumePurchases(result, inventory));
                }
                return true;
		}
		return super.onOptionsItemSelected(item);
	} // end of method onOptionsItemSelected

    /**
     * Ignores the query result and consumes every purchase in the inventory in one call, and
     * onPurchasesConsumed logs each outcome and refreshes the view.
     */
    private void consumePurchases(IabResult result, Inventory inventory) {
        // We query get a list of items that we could consume
        final List<Purchase> consumeList = inventory.getAllPurchases();

        // Log every purchase found
        for (Purchase myPurch : consumeList) {
            Logger.log(Log.VERBOSE, "SwatchSelection", "Purchase = " + myPurch);
        }

        iapHelper.consume(consumeList, (consumedList, consumeResults) -> onPurchasesConsumed(consumedList, consumeResults));
        Logger.log(Log.DEBUG, "SwatchSelection", "End of purchases deletion");
    }

    @Override
	public void onDialogDismissed() {
		super.onDialogDismissed();
		updateView();
    } // end of method onDialogDismissed

	/**
	 * The flag is set first so that onStart and onResume issue store requests. The observer and
	 * its adapter are kept on the application, where SwatchAdapter and updateView read the
	 * observer's session to enable or grey out shop buttons.
	 */
	public final void registerPurchasingListener() {
        purchasingRegistered = true;
	    ColorcatchApplication.getInstance().purchaseObserver = new PurchaseObserver(this, shopSkus);
        ColorcatchApplication.getInstance().purchasingListener = new PurchasingListenerAdapter(ColorcatchApplication.getInstance().purchaseObserver);

	    String permitStr = "onCreate: registering PurchasingListener - IS_SANDBOX_MODE = " + LicensingService.getAppstoreSDKMode();

        PurchasingService.registerListener(ColorcatchApplication.getAppContext(), ColorcatchApplication.getInstance().purchasingListener);
	} // end of method registerPurchasingListener

	/**
	 * Gets the encoded app key from the installer, decodes it, and starts asynchronous helper
	 * setup, which reports to InventoryListener. If the installer has no key, setup is not started
	 * and iapHelper keeps its prior value.
	 */
	public final void initIapHelper() {
	    try {
	        String decodedKey;
            String myEncodedKey = ColorcatchApplication.getInstance().appInstaller.getAppKey(getResources());
            decodedKey = StringUtils.decode(myEncodedKey);

            String myDecodedKey = "Translated key = " + decodedKey;

            iapHelper = new IabHelper(decodedKey);
            // Debug logging follows the dbg_inapp resource flag.
            iapHelper.enableDebugLogging(getResources().getBoolean(R.bool.dbg_inapp), "SwatchSelectionIapDbg");

            // Mise en place du listener pour les achats
            InventoryListener mGotInventoryListener = new InventoryListener(this, shopSkus);

            iapHelper.startSetup(mGotInventoryListener);
	    } catch (BaseAppInstaller.MissingAppKeyException e) {
	        // faut dire que ce n'est pas normal !!!
            ;
        }
	} // initIapHelper()

	@Override
	public void onBackPressed() {
        // Restores the swatch active on entry and refreshes before closing.
        ColorcatchApplication.getInstance().currentSwatch = Swatch.findByName(savedSwatchKey);
		updateView();
		finish();
	    super.onBackPressed();
	} // end of method onBackPressed

	/**
	 * An active swatch is returned as "newSwatchId" with RESULT_OK. A swatch with status 3 opens
	 * the purchase screen only when billing is supported, and otherwise nothing happens. Any other
	 * swatch shows a message dialog.
	 */
	public final void selectSwatch2() {
	    WheelView swatchWheelView = (WheelView) findViewById(R.id.swatchWheelView);
		selectedSwatch = ColorcatchApplication.getInstance().swatches.get(swatchWheelView.getCurrentItem());
		String selectedStr = "We are in the selectSwatch() method with selected swatch : " + selectedSwatch.getName();
		
		if (selectedSwatch.isActive()) {
		    String selectedStrB = "We are in the selectSwatch() method with selected swatch : " + selectedSwatch.getName();
		    getIntent().putExtra("newSwatchId", selectedSwatch.getEntityId());
            getIntent().putExtra("is_closest_color_view_type", false);
		    setResult(RESULT_OK, getIntent());
		    finish();
		} else if (selectedSwatch.getStatus().equals(3)) {
			if (IabHelper.isBillingSupported(this)) {
			    // We close the purchase session
                selectedSwatchId = ColorcatchApplication.getInstance().currentSwatch.getServerId();
                ColorcatchApplication.getInstance().currentSwatch = selectedSwatch;
                // The helper is released before leaving, and the next onCreate builds a new one.
                if (iapHelper != null) {
                    iapHelper.dispose();
                    iapHelper = null;
                }

                // Keeps onStop from closing this screen while the purchase screen is in front.
                activityVisible = false;

			    Intent swatchBuyIntent = new Intent(this, SwatchBuyActivity.class);
                startActivityForResult(swatchBuyIntent, 645);
			}
		} else {
			 Logger.logFlagged(3, "SwatchSelection", "Playstore not available on device", true);
			 showMessageDialog(getString(R.string.swatch_buy_playstore_not_available));
		}
	} // end of method selectSwatch2

    /**
     * Marks every active swatch cached and persists each one; inactive swatches are left as they
     * are.
     */
    public final void selectAllSwatches() {
        for (Swatch swatch : ColorcatchApplication.getInstance().swatches) {
            if (swatch.isActive()) {
                swatch.setCached(true);
                swatch.update();
            }
        }

        updateView();
    }

	/**
	 * Caches only the swatch at the wheel position, uncaches every other active swatch, and leaves
	 * inactive ones unchanged.
	 */
	public final void selectSingleSwatch() {
        final WheelView swatchWheelView = (WheelView) findViewById(R.id.swatchWheelView);
		selectedSwatch = ColorcatchApplication.getInstance().swatches.get(swatchWheelView.getCurrentItem());

        for (Swatch swatch : ColorcatchApplication.getInstance().swatches) {
            if (swatch.isActive()) {
                // Single selection -> swatch is cached, all others are not cached
                swatch.setCached(swatch.equals(selectedSwatch));
                swatch.update();
            }
        }

        updateView();
	} // end of method selectSingleSwatch
	
	public final void setFavoriteSwatch() {
		ColorcatchApplication application = ColorcatchApplication.getInstance();
	    final WheelView swatchWheelView = (WheelView) findViewById(R.id.swatchWheelView);
		application.defaultSwatch = application.swatches.get(swatchWheelView.getCurrentItem());
		application.applicationState.setSwatch(application.defaultSwatch);
		application.applicationState.update();
		updateView();
	} // end of method setFavoriteSwatch
	
	/**
	 * The count covers all swatches, inactive ones included. The current swatch is toggled unless
	 * it is the only cached one. Example: current cached with count 1 stays cached; with count 2
	 * it becomes uncached.
	 */
	public final void toggleMultiSelection() {
        final WheelView swatchWheelView = (WheelView) findViewById(R.id.swatchWheelView);
		selectedSwatch = ColorcatchApplication.getInstance().swatches.get(swatchWheelView.getCurrentItem());

        int selectedSwatchCount = 0;
        for (Swatch swatch : ColorcatchApplication.getInstance().swatches) {
            if (swatch.isCached()) {
                selectedSwatchCount++;
            }
        }

        if (!selectedSwatch.isCached() || selectedSwatchCount > 1) {
            selectedSwatch.setCached(!selectedSwatch.isCached());
            selectedSwatch.update();
        }

        updateView();
	} // end of method toggleMultiSelection

	/**
	 * Inner rather than static, so getItem can read multiSelectMode.
	 */
	public class SwatchAdapter extends AbstractWheelTextAdapter {
        public final List<Swatch> swatches;

		public SwatchAdapter(Context context, final List<Swatch> swatches) {
			// The text view id passed here is 0 and is then set to swatchName.
			super(context, R.layout.swatch_wheel_item, 0);
			this.swatches = swatches;
			setItemTextResource(R.id.swatchName);
		}

		@Override
		public int getItemsCount() {
			return swatches.size();
		}

	    @Override
	    public CharSequence getItemText(int index) {
			return swatches.get(index).getName();
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);
			Swatch swatch = swatches.get(index);
	    if (swatch != null) {
	      Swatch defaultSwatch = ColorcatchApplication.getInstance().defaultSwatch;
		    Swatch currentSwatch = ColorcatchApplication.getInstance().currentSwatch;
	      ImageView favoriteImageView = (ImageView) view.findViewById(R.id.favoriteImageView);

        String currentSwatchToDraw = swatch.getName();

        // The default swatch shows the filled favourite icon. Other active swatches hide the icon.
        // Inactive swatches show a shop icon, greyed when an observer exists but has no session.
        if (StringUtils.isNotEmpty(currentSwatchToDraw)
            && defaultSwatch != null
            && currentSwatchToDraw.equals(defaultSwatch.getName())) {
          favoriteImageView.setImageResource(R.drawable.ic_favorite_enabled);
          favoriteImageView.setColorFilter(null);
          favoriteImageView.setVisibility(View.VISIBLE);
        } else {
          if (swatch.isActive()) {
            favoriteImageView.setVisibility(View.INVISIBLE);
          } else {
            favoriteImageView.setVisibility(View.VISIBLE);
            if (ColorcatchApplication.getInstance().purchaseObserver != null
                && ColorcatchApplication.getInstance().purchaseObserver.getSession() == null) {
              favoriteImageView.setImageResource(R.drawable.ic_shop_list_disabled_48dp);
              favoriteImageView.setColorFilter(DisplayUtils.getColor(R.color.gray));
            } else {
              favoriteImageView.setImageResource(R.drawable.ic_shop_list_48dp);
              favoriteImageView.setColorFilter(DisplayUtils.getColor(R.color.touch_text_color));
            }
          }
        }

        // Selected
        ImageView selectedImageView = (ImageView) view.findViewById(R.id.swatchSelectedImageView);
        // In multi mode the marker follows the cached flag; otherwise it marks the swatch whose
        // name equals currentSwatch's.
        if (multiSelectMode) {
          selectedImageView.setVisibility(swatch.isCached() ? View.VISIBLE : View.INVISIBLE);
        } else {
          selectedImageView.setVisibility(currentSwatch != null && currentSwatchToDraw.equals(currentSwatch.getName()) ? View.VISIBLE : View.INVISIBLE);
        }
      }
			return view;
		}
	} // end of class SwatchAdapter
		
	/**
	 * Every screen action ends here: it reads the wheel's current item, reloads its preview image,
	 * resets the buttons and forces the wheel rows to redraw.
	 */
	public final void updateView() {
		// Get the selected swatch
	    final WheelView swatchWheelView = (WheelView) findViewById(R.id.swatchWheelView);
		Swatch swatch = ColorcatchApplication.getInstance().swatches.get(swatchWheelView.getCurrentItem());

        // ---- Preview de l'image ---- //
		ImageView imageViewSwatchDescription = (ImageView) findViewById(R.id.imageViewSwatchDescription);
		BitmapFactory.Options imageOptions = new BitmapFactory.Options();
		// Images are treated as 160 dpi and scaled to the screen density; on a 320 dpi screen, a
		// 100-pixel-wide image decodes 200 pixels wide.
		imageOptions.inDensity = 160;
		imageOptions.inTargetDensity = getResources().getDisplayMetrics().densityDpi;
		imageOptions.inScaled = true;

		previewBounds.set(0, 0, imageViewSwatchDescription.getWidth(), imageViewSwatchDescription.getHeight());
        // ---------------------------- //

		int disabledColor = DisplayUtils.getColor(R.color.toolbar_disable_fg);
		int enabledColor = DisplayUtils.getColor(R.color.toolbar_button_fg);

		InputStream inputStream;
		try {
			// Try from the assets folder
			inputStream = getAssets().open("swatchs/" + swatch.getImageUrl().trim());
			imageViewSwatchDescription.setImageBitmap(BitmapFactory.decodeStream(inputStream, previewBounds, imageOptions));
			inputStream.close();
		} catch (IOException e) {
			try {
                Logger.logException(5, "SwatchSelection", String.format("Unable to load SwatchLogo %s from assets", swatch.getImageUrl()), e);
				// Or from the sandbox
				inputStream = openFileInput(swatch.getImageUrl().trim());
				imageViewSwatchDescription.setImageBitmap(BitmapFactory.decodeStream(inputStream, previewBounds, imageOptions));
				inputStream.close();
			} catch (Exception e1) {
                Logger.logException(5, "SwatchSelection", String.format("Unable to load SwatchLogo %s from sandbox", swatch.getImageUrl()), e1);
			}
		}
	 
	    if (multiSelectMode) {
	      ImageButton multiSelect = (ImageButton) findViewById(R.id.multiSelectSwatch);        
	      // Status 3 hides the multi-select button for that swatch.
	      if (swatch.getStatus() == 3) {
	        multiSelect.setVisibility(View.INVISIBLE);
	      } else {
	        multiSelect.setVisibility(View.VISIBLE);
	      }
	    } else {
	      ImageButton setAsFavorite = (ImageButton) findViewById(R.id.setAsFavoriteButton);
	      ImageButton selectOrShop = (ImageButton) findViewById(R.id.selectOrShopButton);
	      // Reset to enabled on each call, because the status 3 branch may disable it.
	      selectOrShop.setEnabled(true);
	      selectOrShop.setColorFilter(enabledColor);
	      if (swatch.getStatus() == 3) {
	        selectOrShop.setImageResource(R.drawable.ic_shop);
	        setAsFavorite.setEnabled(false);
	        // With an observer but no session, the shop button is greyed and disabled. On the
	        // IabHelper path the observer is not set here, so the button stays enabled.
	        if (ColorcatchApplication.getInstance().purchaseObserver != null
	            && ColorcatchApplication.getInstance().purchaseObserver.getSession() == null) {
	          selectOrShop.setEnabled(false);
	          selectOrShop.setColorFilter(disabledColor);
	        }
	      } else {
	        selectOrShop.setImageResource(R.drawable.ic_check_black_48dp);
	        setAsFavorite.setEnabled(true);
	      }
	    }

	    // Passing true makes the wheel rebuild its rows, so SwatchAdapter redraws icons and
	    // markers for changed statuses.
	    swatchWheelView.invalidateWheel(true);
	    swatchWheelView.invalidate();
	} // end of method updateView

    @Override
	public void onPause() {
		super.onPause();
	} // end of method onPause
    
    @Override
    public void onResume() {
    	super.onResume();

        // On the store-listener path, this asks for user data and purchase updates, then redraws
        // through onDialogDismissed.
        if (purchasingRegistered) {
            PurchasingService.getUserData();
            PurchasingService.getPurchaseUpdates(false);

            onDialogDismissed();
        }
    } // end of onResume()

    @SuppressLint("NewApi")
	@Override
	public void onStop() {
		// Skipped while the purchase screen is open. Otherwise the IabHelper is released and the
		// screen closes with the same "close" extra that onActivityResult checks; on tablets it
		// does not close during a configuration change.
		if (activityVisible) {
            // Only the IabHelper path owns a helper to release; the store listener path never
            // sets one.
            if (shopSkus.size() > 0 && !purchasingRegistered) {
                if (iapHelper != null) {
                    iapHelper.dispose();
                    iapHelper = null;
                }
            }

	        if (getResources().getBoolean(R.bool.is_tablet)) {
	            if (!isChangingConfigurations()) {
	                Intent data = new Intent();
	                data.putExtra("close", true);
	                setResult(RESULT_CANCELED, data);
	                finish();
	            }
	        } else {
	        	Intent data = new Intent();
            data.putExtra("close", true);
            setResult(RESULT_CANCELED, data);
            finish();
	        }
		}
		super.onStop();
	} // end of method onStop

    @Override
    public void onStart() {
        super.onStart();

        // Si on registered, on est bon pour appeler le getProductData
        if (purchasingRegistered) {
            HashSet<String> products = new HashSet<>(shopSkus);
            try {
                PurchasingService.getProductData(products);
            } catch (Exception e) {
            }
        }
    } // end of onStart()

} // end of class SwatchSelectionActivity
