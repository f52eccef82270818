/*
 * Holds the address, coordinates, notes, modification date, contact and voice note of one imported
 * project in public fields with matching getters and setters, each of them nullable.
 * getFormattedAddress reuses Project's own formatting by copying the address fields into a
 * throwaway Project, so the imported address and the current one appear in the same layout.
 */
package unnamed;

import com.renrito.colorcatch.datamodel.Project;

import java.util.Date;

/**
 * The values an imported document carries for a project that already exists, kept aside until the
 * user chooses between them and the current ones (ProjectUpdateDatasSelectActivity).
 */
public class ImportedProjectValues {

    public String name;
    public String locationStreet1;
    public String locationStreet2;
    public String locationCity;
    public String locationState;
    public String locationCP;
    public String locationCountry;
    /**
     * Boxed so that a missing coordinate stays null instead of becoming 0, which is a real
     * latitude and longitude.
     */
    public Double locationLatitude;
    public Double locationLongitude;
    public String notes;
    public Date modificationDate;
    // vCard text of the imported contact
    public String contact;
    // Sandbox file of the imported voice note
    public String voiceNoteURL;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLocationStreet1() {
        return locationStreet1;
    }

    public void setLocationStreet1(String locationStreet1) {
        this.locationStreet1 = locationStreet1;
    }

    public String getLocationStreet2() {
        return locationStreet2;
    }

    public void setLocationStreet2(String locationStreet2) {
        this.locationStreet2 = locationStreet2;
    }

    public String getLocationCity() {
        return locationCity;
    }

    public void setLocationCity(String locationCity) {
        this.locationCity = locationCity;
    }

    public String getLocationState() {
        return locationState;
    }

    public void setLocationState(String locationState) {
        this.locationState = locationState;
    }

    public String getLocationCP() {
        return locationCP;
    }

    public void setLocationCP(String locationCP) {
        this.locationCP = locationCP;
    }

    public String getLocationCountry() {
        return locationCountry;
    }

    public void setLocationCountry(String locationCountry) {
        this.locationCountry = locationCountry;
    }

    public Double getLocationLatitude() {
        return locationLatitude;
    }

    public void setLocationLatitude(Double locationLatitude) {
        this.locationLatitude = locationLatitude;
    }

    public Double getLocationLongitude() {
        return locationLongitude;
    }

    public void setLocationLongitude(Double locationLongitude) {
        this.locationLongitude = locationLongitude;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public Date getModificationDate() {
        return modificationDate;
    }

    /**
     * The reference is stored as given, so later changes made to the same Date object show through
     * this field.
     */
    public void setModificationDate(Date modificationDate) {
        this.modificationDate = modificationDate;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getVoiceNoteURL() {
        return voiceNoteURL;
    }

    public void setVoiceNoteURL(String voiceNoteURL) {
        this.voiceNoteURL = voiceNoteURL;
    }

    /** The imported address laid out as Project.getFormattedAddress lays out the current one. */
    public String getFormattedAddress() {
        // The new Project is used only for formatting and is neither saved nor returned; latitude,
        // longitude, notes and the other fields stay at its defaults.
        Project address = new Project();
        address.setLocationStreet1(locationStreet1);
        address.setLocationStreet2(locationStreet2);
        address.setLocationState(locationState);
        address.setLocationCP(locationCP);
        address.setLocationCity(locationCity);
        address.setLocationCountry(locationCountry);
        // Null fields are passed on unchanged, and how they appear in the text is decided by
        // Project.getFormattedAddress.
        return address.getFormattedAddress();
    }
}
