/*
 * Connects the app's company records and vCards to the Android contacts provider through the
 * application's ContentResolver. Reads go either by contact id (the vCard text or the detail
 * lines) or by exact display name. Lookup by display name is how a company or a parsed card is
 * matched back to an existing contact. buildContact turns a SellingPoint into an ez-vcard VCard.
 * insertContact writes any VCard as one batch: a raw contact first, then data rows that point back
 * to it. All methods are static and keep no state; each call fetches the resolver again.
 */
package unnamed;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.gui.directories.SellingPoint;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import ezvcard.VCard;
import ezvcard.parameter.TelephoneType;
import ezvcard.property.Address;
import ezvcard.property.Email;
import ezvcard.property.Telephone;
import ezvcard.property.Url;

/**
 * The device's contacts: a contact's vCard and details for the exchange file and e-mails, looking
 * a contact up by name, and adding a company or an imported contact card (ez-vcard's VCard).
 */
public class ContactUtils {

    /**
     * Log tag passed to Logger for the read and insert failures below.
     */
    public static final String TAG = "ContactUtils";

    public static ContentResolver resolver() {
        // Uses the application context rather than an activity, so these calls work from any
        // component and do not hold on to a screen.
        return ColorcatchApplication.getAppContext().getContentResolver();
    }

    /**
     * The contact's vCard text, or null when there is no such contact.
     */
    public static String getVCard(Long contactId) {
        // Two provider round trips: the contact id is first turned into its lookup key, and the
        // vCard stream is then opened by that key, because CONTENT_VCARD_URI is addressed by
        // lookup key and not by id.
        String lookupKey = null;
        // The id is unboxed for withAppendedId, so a null contactId throws NullPointerException
        // instead of returning null.
        try (Cursor cursor = resolver().query(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId),
                new String[]{ContactsContract.Contacts.LOOKUP_KEY}, null, null, null)) {
            // An unknown id gives a null or empty cursor, lookupKey stays null, and the method
            // returns null before opening any stream.
            if (cursor != null && cursor.moveToFirst()) {
                lookupKey = cursor.getString(0);
            }
        }
        if (lookupKey == null) {
            return null;
        }
        Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, lookupKey);
        // try-with-resources closes the stream on every path, including the early null return and
        // the IOException path.
        try (InputStream input = resolver().openInputStream(uri)) {
            if (input == null) {
                return null;
            }
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            // Copies in 4096-byte chunks until read reports -1 at end of stream, so a vCard of any
            // length is collected whole before it is decoded.
            while ((read = input.read(buffer)) > 0) {
                output.write(buffer, 0, read);
            }
            return output.toString("UTF-8");
        } catch (IOException e) {
            Logger.log(Log.ERROR, TAG, "Unable to read vCard of contact " + contactId, e);
            return null;
        }
    }

    /**
     * The contact's name, phone numbers and e-mail addresses, one a line (HTML line breaks), or an
     * empty string when there is no such contact.
     */
    public static String getContactDetails(Long contactId) {
        StringBuilder details = new StringBuilder();
        // Every data row of the contact is fetched whatever its kind, and the kind is filtered
        // below; DATA1 holds the display name, the number or the address for the three kinds kept.
        try (Cursor cursor = resolver().query(ContactsContract.Data.CONTENT_URI,
                new String[]{ContactsContract.Data.MIMETYPE, ContactsContract.Data.DATA1},
                ContactsContract.Data.CONTACT_ID + " = ?", new String[]{String.valueOf(contactId)}, null)) {
            while (cursor != null && cursor.moveToNext()) {
                String mimeType = cursor.getString(0);
                String value = cursor.getString(1);
                // Rows with an empty value and every other kind, such as postal addresses or
                // organizations, are skipped.
                if (StringUtils.isNotEmpty(value)
                        && (ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(mimeType)
                        || ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mimeType)
                        || ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(mimeType))) {
                    // The separator goes only between values, so a name row "Paint Shop" followed
                    // by a phone row "0123 456" gives "Paint Shop<br>0123 456", with no leading or
                    // trailing break. The order is the provider's row order, because no sort order
                    // is given.
                    if (details.length() > 0) {
                        details.append("<br>");
                    }
                    details.append(value);
                }
            }
        }
        // No matching rows, or a null cursor, leaves the builder empty, so the result is "" and
        // never null.
        return details.toString();
    }

    /**
     * The id of the contact with this display name, or -1.
     */
    public static long findContactIdByName(String displayName) {
        // A null or empty name returns -1 without querying the provider.
        if (StringUtils.isEmpty(displayName)) {
            return -1;
        }
        // The match is exact on DISPLAY_NAME. When several contacts share the name, the first row
        // the provider returns wins.
        try (Cursor cursor = resolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts._ID},
                ContactsContract.Contacts.DISPLAY_NAME + " = ?", new String[]{displayName}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        }
        return -1;
    }

    public static long findContactId(SellingPoint sellingPoint) {
        // Uses the same title that buildContact puts in the formatted name, so a company inserted
        // through buildContact and insertContact is found again by this lookup.
        return findContactIdByName(sellingPoint.getTitle());
    }

    public static long findContactId(VCard card) {
        // A null card or a card without a formatted name gives -1 without a query; otherwise the
        // formatted name's value goes through the display-name lookup.
        return card == null || card.getFormattedName() == null ? -1 : findContactIdByName(card.getFormattedName().getValue());
    }

    /**
     * The company as a contact card: its name, phone numbers, e-mail, address and web site.
     */
    public static VCard buildContact(SellingPoint sellingPoint) {
        VCard card = new VCard();
        // The formatted name becomes the contact's display name in insertContact, and
        // findContactId(SellingPoint) looks it up by this same title.
        card.setFormattedName(sellingPoint.getTitle());
        card.setOrganization(sellingPoint.name);
        // Each number is added only when non-empty and carries its own type (work, cell, fax), so
        // a company with just a mobile number gets one telephone.
        if (StringUtils.isNotEmpty(sellingPoint.phone)) {
            card.addTelephoneNumber(sellingPoint.phone, TelephoneType.WORK);
        }
        if (StringUtils.isNotEmpty(sellingPoint.mobilePhone)) {
            card.addTelephoneNumber(sellingPoint.mobilePhone, TelephoneType.CELL);
        }
        if (StringUtils.isNotEmpty(sellingPoint.fax)) {
            card.addTelephoneNumber(sellingPoint.fax, TelephoneType.FAX);
        }
        if (StringUtils.isNotEmpty(sellingPoint.email)) {
            card.addEmail(sellingPoint.email);
        }
        if (StringUtils.isNotEmpty(sellingPoint.webSite)) {
            card.addUrl(sellingPoint.webSite);
        }
        // The address is always added, even when every part is empty; insertContact drops it only
        // if its formatted text trims to empty.
        Address address = new Address();
        address.setStreetAddress(sellingPoint.address);
        address.setPostalCode(sellingPoint.cp);
        address.setLocality(sellingPoint.location);
        address.setRegion(sellingPoint.state);
        address.setCountry(sellingPoint.country);
        card.addAddress(address);
        return card;
    }

    /**
     * Adds the card to the device's contacts (name, organization, phones, e-mails, addresses, web
     * sites); the new contact's id, or -1 when it could not be added.
     */
    public static long insertContact(VCard card) {
        // Order matters: the raw contact insert must stay at index 0, because every data row added
        // by addData back-references result 0 for its RAW_CONTACT_ID.
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // Null account type and name create a contact that is not tied to any sync account.
        operations.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .build());
        // A card without a formatted name still produces a raw contact, because addData then
        // simply adds no name row.
        String name = card.getFormattedName() == null ? null : card.getFormattedName().getValue();
        addData(operations, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,
                ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name);
        // Only the first organization value is written, as the company; further values such as
        // units are not stored.
        if (card.getOrganization() != null && !card.getOrganization().getValues().isEmpty()) {
            addData(operations, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE,
                    ContactsContract.CommonDataKinds.Organization.COMPANY, card.getOrganization().getValues().get(0));
        }
        // Only each number's text is written; the TelephoneType set in buildContact is not carried
        // into the row.
        for (Telephone telephone : card.getTelephoneNumbers()) {
            addData(operations, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
                    ContactsContract.CommonDataKinds.Phone.NUMBER, telephone.getText());
        }
        for (Email email : card.getEmails()) {
            addData(operations, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE,
                    ContactsContract.CommonDataKinds.Email.ADDRESS, email.getValue());
        }
        // Each address is flattened into one formatted string, in this order: street, then postal
        // code with locality, then region, then country. Surrounding whitespace is trimmed so that
        // an all-empty address adds no row.
        for (Address address : card.getAddresses()) {
            StringBuilder formatted = new StringBuilder();
            StringUtils.appendJoined(formatted, true, address.getStreetAddress());
            StringUtils.appendJoined(formatted, true, address.getPostalCode(), address.getLocality());
            StringUtils.appendJoined(formatted, true, address.getRegion());
            StringUtils.append(formatted, address.getCountry());
            addData(operations, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE,
                    ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS, formatted.toString().trim());
        }
        for (Url url : card.getUrls()) {
            addData(operations, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE,
                    ContactsContract.CommonDataKinds.Website.URL, url.getValue());
        }
        try {
            // applyBatch runs all operations together, and its results line up with the list, so
            // results[0] is the new raw contact's URI.
            ContentProviderResult[] results = resolver().applyBatch(ContactsContract.AUTHORITY, operations);
            long rawContactId = ContentUris.parseId(results[0].uri);
            // The raw contact id is mapped to its aggregate contact id, because the other lookups
            // here work on Contacts._ID and Data.CONTACT_ID.
            try (Cursor cursor = resolver().query(ContactsContract.RawContacts.CONTENT_URI,
                    new String[]{ContactsContract.RawContacts.CONTACT_ID},
                    ContactsContract.RawContacts._ID + " = ?", new String[]{String.valueOf(rawContactId)}, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getLong(0);
                }
            }
            // Falls back to the raw contact id when the aggregate row cannot be read.
            return rawContactId;
        } catch (Exception e) {
            Logger.log(Log.ERROR, TAG, "Unable to insert contact " + name, e);
            return -1;
        }
    }

    /**
     * Null or empty values add no operation, so no blank data rows are created.
     * withValueBackReference(…, 0) fills RAW_CONTACT_ID from result 0 of the batch, which requires
     * the raw contact insert to be first in operations.
     */
    public static void addData(ArrayList<ContentProviderOperation> operations, String mimeType, String column, String value) {
        if (StringUtils.isNotEmpty(value)) {
            operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, mimeType)
                    .withValue(column, value)
                    .build());
        }
    }
}
