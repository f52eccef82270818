/*
 * Shows the details of one SellingPoint passed in the launching Intent's extras, with a
 * companyType int that only picks the label of the return button. onCreate fills each field's
 * TextView and hides the row when the value is empty. Clicks on the phone, mobile, website and
 * email rows start dial, browser and email intents. The save button appears unless the contact is
 * already found. saveToContacts asks for the contacts permissions first, and only then builds and
 * inserts a VCard, reporting success or failure in its permission callback.
 */
package com.renrito.colorcatch.gui.directories;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.renrito.amefird.R;
import com.renrito.colorcatch.gui.main.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import rebus.permissionutils.PermissionEnum;

import ezvcard.VCard;
import unnamed.ContactUtils;
import unnamed.PermissionChecker;
import unnamed.PermissionListener;
import unnamed.PermissionRequester;
import unnamed.StringUtils;

public class CompanyActivity extends BaseActivity {
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.company);
		
		// Without extras, or without a "company" extra, the method returns after setContentView,
		// so the layout keeps its default texts and listeners.
		Bundle extras = getIntent().getExtras();
		if(extras == null)
			return;
		int itemId = extras.getInt("companyType");
		final SellingPoint itemPoint = (SellingPoint) extras.getSerializable("company");
		if(itemPoint==null)  return;
		Button returnButton = (Button)findViewById(R.id.returnButton);
		// Type 4 gets the distributors label, while types 2 and 4 both read the painter list in
		// CompaniesListView. Any other value leaves the button text as the layout defines it.
		if(itemId == 1)
			returnButton.setText(getString(R.string.directories_retail_stores));
		else if(itemId == 2)
			returnButton.setText(getString(R.string.directories_painting_companies));
		else if(itemId == 4)
			returnButton.setText(getString(R.string.directories_distributors));
		else if(itemId == 3)
			returnButton.setText(getString(R.string.directories_architects));
		returnButton.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			finish();
    		}
    	});
		String detail;
		TextView textV = (TextView)findViewById(R.id.textViewCompanyName);
		detail = itemPoint.getTitle();
		// The title is kept so that the contact name below is shown only when it differs from it,
		// which stops the same name from appearing twice.
		String title = detail;
		if(StringUtils.isNotEmpty(detail))
			textV.setText(detail);
		else
			hideView(textV);
		textV = (TextView)findViewById(R.id.textViewCompanyFullName);
		detail = itemPoint.getContactName();
		if(StringUtils.isNotEmpty(detail) && !title.equals(detail))
			textV.setText(detail);
		else
			hideView(textV);
		textV = (TextView)findViewById(R.id.textViewCompanyPhone);
		detail = itemPoint.phone;
		// An empty number hides the whole line layout, not only the TextView, so the row's other
		// views go as well. The mobile and fax rows below work the same way.
		if(StringUtils.isNotEmpty(detail)) {
			final String phone = detail;
			textV.setText(detail);
			textV.setOnClickListener(new View.OnClickListener() {
        		@Override
        		public void onClick(View v) {
        			dialPhone(phone);
        		}
        	});
		} else
			hideView(findViewById(R.id.companyPhoneLineLayout));
		textV = (TextView)findViewById(R.id.textViewCompanyMobile);
		detail = itemPoint.mobilePhone;
		if(StringUtils.isNotEmpty(detail)) {
			final String mobile = detail;
			textV.setText(detail);
			textV.setOnClickListener(new View.OnClickListener() {
        		@Override
        		public void onClick(View v) {
        			dialPhone(mobile);
        		}
        	});
		} else
			hideView(findViewById(R.id.companyMobileLineLayout));
		textV = (TextView)findViewById(R.id.textViewCompanyFax);
		detail = itemPoint.fax;
		if(StringUtils.isNotEmpty(detail))
			textV.setText(detail);
		else
			hideView(findViewById(R.id.companyFaxLineLayout));
		
		// The postal text is built from the address, then cp with location, then state, then
		// country. The country code becomes a display name in the device language through Locale,
		// so "ES" with an English default gives "Spain".
		StringBuilder addressText = new StringBuilder();
		StringUtils.appendJoined(addressText, true, itemPoint.address);
		StringUtils.appendJoined(addressText, true, itemPoint.cp, itemPoint.location);
		StringUtils.appendJoined(addressText, StringUtils.isNotEmpty(itemPoint.country), itemPoint.state);
		if(StringUtils.isNotEmpty(itemPoint.country)) {
			StringUtils.append(addressText, new Locale(Locale.getDefault().getLanguage(), itemPoint.country).getDisplayCountry());
		}
		// When every part is empty, the whole postal row is hidden.
		if(StringUtils.isNotEmpty(addressText.toString())) {
			textV = (TextView)findViewById(R.id.textViewCompanyPostal);
			textV.setText(addressText.toString());
		} else
			hideView(findViewById(R.id.companyPostalLineLayout));
		
		textV = (TextView)findViewById(R.id.textViewCompanyWebSite);
		detail = itemPoint.webSite;
		if(StringUtils.isNotEmpty(detail)) {
			// Shows the site only up to the first File.separator, so "host/page" displays "host".
			// A click still opens the full stored value. The scheme is left out of the display.
			detail = detail.replaceFirst("^https?://", "");
			// If no separator is left after the scheme is stripped, the whole remaining value is
			// shown.
			textV.setText(detail.substring(0, detail.contains(File.separator)?detail.indexOf(File.separator):detail.length()));
			textV.setOnClickListener(new View.OnClickListener() {
        		@Override
        		public void onClick(View v) {
        			openSite(itemPoint.webSite);
        		}
        	});
		} else
			hideView(findViewById(R.id.companyWebsiteLineLayout));
		textV = (TextView)findViewById(R.id.textViewCompanyEmail);
		detail = itemPoint.email;
		if(StringUtils.isNotEmpty(detail)) {
			textV.setText(detail);
			textV.setOnClickListener(new View.OnClickListener() {
        		@Override
        		public void onClick(View v) {
        			emailCompany(itemPoint.email);
        		}
        	});
		} else
			hideView(findViewById(R.id.companyMailLineLayout));
		textV = (TextView)findViewById(R.id.textViewCompanyNotes);
		detail = itemPoint.description;
		if(StringUtils.isNotEmpty(detail))
			textV.setText(detail);
		else
			hideView(findViewById(R.id.companyNoteLineLayout));
		
		Button butn = (Button)findViewById(R.id.buttonSaveInContacts);
		// The contact lookup runs only when READ_CONTACTS is already granted and gives -1
		// otherwise, so without that permission the button always shows. INVISIBLE keeps the
		// button's space in the layout.
		long alreadySaved = PermissionChecker.isGranted(this, PermissionEnum.READ_CONTACTS)?ContactUtils.findContactId(itemPoint):-1;
		if(alreadySaved!=-1) {
			butn.setVisibility(View.INVISIBLE);
		} else {
			butn.setVisibility(View.VISIBLE);
			butn.setText(R.string.directories_save_contact);
			butn.setOnClickListener(new View.OnClickListener() {
        		@Override
        		public void onClick(View v) {
        			saveToContacts(itemPoint);
        		}
        	});
		}
        
    }
	
	/**
	 * ACTION_DIAL opens the dialer with the number filled in. It does not place the call, so it
	 * needs no call permission.
	 */
	public final void dialPhone(String phoneNumber) {
		Intent callIntent = new Intent(Intent.ACTION_DIAL);
		callIntent.setData(Uri.parse("tel:"+phoneNumber));
		startActivity(callIntent);
	}
	
	/**
	 * Sends a text/plain ACTION_SEND with the address as the only recipient and an empty subject
	 * and body. The chooser lets the user pick the mail app.
	 */
	public final void emailCompany(String mail) {
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("text/plain");
		String message = "Send email to company at : " + "*"+mail+"*";
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {mail});
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
		startActivity(Intent.createChooser(emailIntent, ""));
	}
	
	public final void openSite(String url) {
		if(!url.startsWith("http"))
			url = "https://"+url;
		String message = "Open company site : " + "*"+url+"*";
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(browserIntent);
	}
	
	/**
	 * GONE removes the view from layout, leaving no blank gap. The null check allows ids that the
	 * layout does not contain.
	 */
	public final void hideView(View v) {
		if(v!=null)
			v.setVisibility(View.GONE);
	}
	
	/**
	 * Sets up the shared PermissionRequester instance with request code 600, both contacts
	 * permissions and no retry after the rationale. The listener must be set before
	 * requestPermissions, which then reports the result to it.
	 */
	public final void saveToContacts(final SellingPoint sp) {
		PermissionRequester requester = PermissionRequester.getInstance();
		requester.setRequestCode(600);
		requester.addPermissions(PermissionEnum.WRITE_CONTACTS, PermissionEnum.READ_CONTACTS);
		requester.setRetryAfterRationale(false);
		requester.setPermissionListener(new PermissionListener() {
			
			@Override
			public void onPermissionsResult(ArrayList<PermissionEnum> granted, ArrayList<PermissionEnum> denied,
					ArrayList<PermissionEnum> deniedForever, ArrayList<PermissionEnum> rationaleAccepted) {
				// Insertion depends only on READ_CONTACTS being granted. An id of -1 from
				// insertContact counts as failure and opens an alert. Success shows a toast and
				// hides the save button. A null VCard shows nothing.
				if(granted.contains(PermissionEnum.READ_CONTACTS)) {
					VCard comp = ContactUtils.buildContact(sp);
					if(comp!=null) {
						long id = ContactUtils.insertContact(comp);
						if(id != -1) {
							showToastResource(R.string.global_successfully_done);
							findViewById(R.id.buttonSaveInContacts).setVisibility(View.INVISIBLE);
						} else {
							new AlertDialog.Builder(new ContextThemeWrapper(CompanyActivity.this, androidx.appcompat.R.style.Theme_AppCompat_Light_Dialog))
									.setMessage(CompanyActivity.this.getString(R.string.directories_contact_not_saved))
									.setPositiveButton(android.R.string.ok,
				                    new DialogInterface.OnClickListener() {
				                        @Override
				                        public void onClick(DialogInterface dialog, int id) {
				                        }
				                    }).show();
						}
					}
				}
				// This check runs whether or not the insertion above took place. It shows the
				// rationale when either contacts permission is denied forever.
				if(deniedForever.contains(PermissionEnum.WRITE_CONTACTS) || deniedForever.contains(PermissionEnum.READ_CONTACTS)) {
					showPermissionRationale(R.string.permissions_contacts_permission_message);
				}
			}
		});
		requester.requestPermissions(this);
	}
	
}
