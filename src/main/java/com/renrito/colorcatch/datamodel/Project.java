/*
 * Holds one project as a greenDAO entity, with its address and coordinates, notes, voice note and
 * contact link, and converts it to and from XML. Persistence goes through ProjectDao: a project
 * loaded or inserted through the DAO receives its session via attachDao. Until then save, update,
 * delete and the lazy getPhotos and getColorSamples throw DaoException. Export runs
 * buildExportString first, which may assign and save a UUID, then writeXml, which stamps a new
 * modification date and writes photos, orphan samples, an encoded voice note and a vCard. Import
 * goes through importXml, which matches on projectUUID and either fills a new unsaved project or
 * parks differing values in importedValues.
 */
package com.renrito.colorcatch.datamodel;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.renrito.colorcatch.ColorcatchApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.greendao.DaoException;
import org.xml.sax.Attributes;
import org.xmlpull.v1.XmlSerializer;

import rebus.permissionutils.PermissionEnum;

import unnamed.ContactUtils;
import unnamed.FilesUtils;
import unnamed.ImportedProjectValues;
import unnamed.PermissionChecker;
import org.greenrobot.greendao.query.QueryBuilder;
import unnamed.StringUtils;
import unnamed.XmlExporter;

public class Project {

    /**
     * Database row id. It stays null until ProjectDao.updateKeyAfterInsert sets it, and
     * isTransient reports true while it is null.
     */
    public Long projectId;
    public String name;
    public Date creationDate;
    public Date modificationDate;
    /**
     * Only the id is stored. writeXml fetches the vCard at export time, and only when
     * StringUtils.isValidId accepts the id and READ_CONTACTS is granted.
     */
    public Long contactId;

    public String locationStreet1;
    public String locationStreet2;
    public String locationCP;
    public String locationCity;
    public String locationState;
    public String locationCountry;
    /**
     * Stored in REAL columns. loadFromAttributes and updateImportedValues fall back to 0.0 when
     * the attribute text makes Double.valueOf throw NumberFormatException.
     */
    public Double locationLatitude;
    public Double locationLongitude;
    public String notes;

    /**
     * Path relative to the app files directory; writeXml joins it to getFilesDir() before encoding
     * the file.
     */
    public String voiceNoteURL;

    /**
     * findByUuid matches on this value during import, and ensureProjectUUID fills it on demand
     * when it is null or empty.
     */
    public String projectUUID;

    /**
     * ProjectDao binds no column for this, so it lives only in memory. importXml sets it when a
     * stored project's modification date differs from the imported one, and sets it to null when
     * they are equal.
     */
    public ImportedProjectValues importedValues;

    /** Used to resolve relations */
    public transient DaoSession daoSession;

    /** Used for active entity operations. */
    public transient ProjectDao myDao;

    /**
     * Lazy caches for getPhotos and getColorSamples, where null means not yet loaded. resetPhotos
     * and resetColorSamples set them back to null to force a fresh query.
     */
    public List<Photo> photos;
    public List<ColorSample> colorSamples;

    public Project() {
    }

    /**
     * Parameter order follows the column ordinals in ProjectDao.Properties. ProjectDao.readEntity
     * calls this positionally, so reordering the parameters would silently shift fields.
     */
    public Project(Long projectId, String name, Date creationDate, Date modificationDate, Long contactId, String locationStreet1, String locationStreet2, String locationCP, String locationCity, String locationState, String locationCountry, Double locationLatitude, Double locationLongitude, String notes, String voiceNoteURL, String projectUUID) {
        this.projectId = projectId;
        this.name = name;
        this.creationDate = creationDate;
        this.modificationDate = modificationDate;
        this.contactId = contactId;
        this.locationStreet1 = locationStreet1;
        this.locationStreet2 = locationStreet2;
        this.locationCP = locationCP;
        this.locationCity = locationCity;
        this.locationState = locationState;
        this.locationCountry = locationCountry;
        this.locationLatitude = locationLatitude;
        this.locationLongitude = locationLongitude;
        this.notes = notes;
        this.voiceNoteURL = voiceNoteURL;
        this.projectUUID = projectUUID;
    }

    /**
     * Builds a project from imported XML attributes, reusing the existing project with the same UUID if there is one.
     */
    public static Project importXml(Attributes attrs) {

        // An absent or empty UUID skips the lookup, so such an import is always treated as a new
        // project.
        String uuidString = attrs.getValue("projectUUID");

        Project project = null;

        if (StringUtils.isNotEmpty(uuidString)) {

            project = Project.findByUuid(uuidString);
        }

        String mdate = attrs.getValue("modificationDate");

        Date modificationDate = null;

        String importMessage = "Import modification date = " + mdate;

        // This one parsed date is used both for the comparison with a stored project and as a new
        // project's modificationDate.
        modificationDate = StringUtils.parseDate(mdate);

        String computeMessage = "Compute modification date = " + modificationDate;

        // existing project ?
        if (project != null) {
            String existingMessage = "existing project modification date = " + StringUtils.formatDate(project.getModificationDate());
            String importedMessage = "import project modification date = " + StringUtils.formatDate(modificationDate);

            // Equal dates mean the stored project already matches the import; any difference,
            // older or newer, parks the imported values in importedValues without touching the
            // stored fields. A stored project with a null modification date counts as different.
            if (project.getModificationDate() == null || !project.getModificationDate().equals(modificationDate)) {
                // modification dates differ: keep the imported values aside
                project.importedValues = new ImportedProjectValues();
                // importedValues must exist before this call, because updateImportedValues writes
                // into it without a null check.
                project.updateImportedValues(attrs);
            } else {
                // leave as is.
                // nothing to import
                project.importedValues = null;
            }
            // The returned project keeps its stored fields; the incoming data is reachable only
            // through importedValues.
            return project;
        } else {
            // new project. accept values.
            Project p = new Project();
            // Nothing here saves the new project: projectId stays null and no DAO is attached.
            p.setProjectUUID(StringUtils.emptyIfNull(uuidString));
            p.setCreationDate(StringUtils.parseDate(attrs.getValue("creationDate")));
            p.setModificationDate(modificationDate);
            p.loadFromAttributes(attrs);
            return p;
        }
    }

    /**
     * Loads by primary key through the application's shared session. greenDAO's load returns null
     * for an unknown id.
     */
    public static Project findById(long projectId) {
        ProjectDao audDao = ColorcatchApplication.getInstance().daoSession.getProjectDao();
        return audDao.load(projectId);
    }

    /**
     * Returns the single project whose PROJECT_UUID equals the argument, or null when none
     * matches.
     */
    public static Project findByUuid(String uuidString) {

        ProjectDao audDao = ColorcatchApplication.getInstance().daoSession.getProjectDao();

        Project project = null;

        try {
            QueryBuilder qb = audDao.queryBuilder();
            qb.where(ProjectDao.Properties.ProjectUUID.eq(uuidString));
            // greenDAO's unique() throws DaoException when more than one row matches. The empty
            // catch turns that case into a null result, the same as no match.
            project = (Project) qb.unique();

        } catch (DaoException ex) {

        }

        return project;
    }

    /**
     * Concatenates the project UUID and name, then for each photo its signature followed by its
     * mask and reference sample signatures, then every orphan sample signature. The project and
     * its photos may receive and save new identifiers along the way. On a detached project the
     * lazy getters throw DaoException.
     */
    public String buildExportString(String prependProject, String appendSegment) {
        StringBuilder sb = new StringBuilder();
        // project name and uuid
        String puuidString = ensureProjectUUID(prependProject, appendSegment);
        String str = puuidString + getName();
        sb.append(str);

        // photos
        for (Photo photo : getPhotos()) {

            // signature
            sb.append(photo.ensureSignature(prependProject, appendSegment));

            // mask samples
            if (photo.getMaskColorSample() != null) {
                sb.append(photo.getMaskColorSample().getSignature());
            }

            // reference samples
            if (photo.getColorSample() != null) {
                sb.append(photo.getColorSample().getSignature());
            }
        }

        // orphan samples
        for (ColorSample colorSample : getColorSamples()) {
            sb.append(colorSample.getSignature());
        }

        return sb.toString();
    }

    public String getProjectUUID() {
        return projectUUID;
    }

    /**
     * Example: delimiter "P:" and appendSegment "-1234" give "P:project-1234". An existing
     * non-empty UUID is returned unchanged, and a new one is saved only when the project already
     * has a database id.
     */
    public String ensureProjectUUID(String delimiter, String appendSegment) {
        if (this.projectUUID == null || "".equals(this.projectUUID)) {
            this.projectUUID = delimiter + "project" + appendSegment;
            if (!isTransient()) {
                save();
            }
        }
        return this.projectUUID;
    }

    public String getVoiceNoteURL() {
        return voiceNoteURL;
    }

    public void writeXml(XmlSerializer serializer) {

        try {

            // XmlSerializer needs every attribute of a tag before any child tag or text. So all
            // project attributes come first, followed by photos, samples, the voice note and the
            // contact.
            serializer.startTag("", "project");

            // general
            serializer.attribute("", "name", StringUtils.emptyIfNull(getName()));
            serializer.attribute("", "projectUUID", StringUtils.emptyIfNull(getProjectUUID()));
            serializer.attribute("", "creationDate", StringUtils.formatDate(getCreationDate()));
            // Writing the export also changes the project. touchModificationDate sets the date to
            // now and saves a persisted project, so the exported date is the export time.
            serializer.attribute("", "modificationDate", StringUtils.formatDate(touchModificationDate()));

            // location
            serializer.attribute("", "locationStreet1", StringUtils.emptyIfNull(getLocationStreet1()));
            serializer.attribute("", "locationStreet2", StringUtils.emptyIfNull(getLocationStreet2()));
            serializer.attribute("", "locationCity", StringUtils.emptyIfNull(getLocationCity()));
            serializer.attribute("", "locationState", StringUtils.emptyIfNull(getLocationState()));
            serializer.attribute("", "locationCP", StringUtils.emptyIfNull(getLocationCP()));
            serializer.attribute("", "locationCountry", StringUtils.emptyIfNull(getLocationCountry()));
            serializer.attribute("", "locationLongitude", StringUtils.formatDouble(getLocationLongitude()));
            serializer.attribute("", "locationLatitude", StringUtils.formatDouble(getLocationLatitude()));

            // notes
            serializer.attribute("", "notes", StringUtils.emptyIfNull(getNotes()));

            // photos

            for (Photo photo : getPhotos()) {
                // Each photo writes its own nested elements inside the still-open project tag.
                photo.writeXml(serializer);
            }

            // orphan samples
            for (ColorSample colorSample : getColorSamples()) {
                colorSample.writeXml(serializer, false);
            }

            // voiceNote
            if (getVoiceNoteURL() != null && !"".equals(getVoiceNoteURL())) {

                // check that it exists
                if (FilesUtils.fileExistsInSandbox(getVoiceNoteURL())) {
                    // The file is read from the app's files directory and embedded as text. An
                    // empty encoding result skips the voiceNote element entirely.
                    String base64String = StringUtils.encodeFile(ColorcatchApplication.getAppContext().getFilesDir().getAbsolutePath() + File.separator + getVoiceNoteURL());

                    if (StringUtils.isNotEmpty(base64String)) {
                        serializer.startTag("", "voiceNote");
                        serializer.attribute("", "encoder", "AAC");
                        serializer.attribute("", "formatContainer", "AAC");
                        serializer.text(base64String);
                        serializer.endTag("", "voiceNote");
                    }
                }
            }

            // contact
            if (StringUtils.isValidId(getContactId())) {
                String vCardString;
                // read from contacts if we have permission to do so
                vCardString = null;
                // Without READ_CONTACTS the vCard stays null and no contact element is written,
                // while the rest of the export still proceeds.
                if (PermissionChecker.isGranted(ColorcatchApplication.getAppContext(),
                        PermissionEnum.READ_CONTACTS)) {
                    vCardString = ContactUtils.getVCard(getContactId());
                }
                if (StringUtils.isNotEmpty(vCardString)) {
                    serializer.startTag("", "contact");
                    serializer.attribute("", "format", "vCard");
                    serializer.text(vCardString);
                    serializer.endTag("", "contact");
                }
            }

            serializer.endTag("", "project");

        } catch (Exception ex) {
            // Serializer failures and any other exception surface as an unchecked
            // RuntimeException, which the IOException handler in exportToFile does not catch.
            throw new RuntimeException(ex);
        }

    }


    public boolean isTransient() {
        return projectId == null;
    }

    /**
     * Synchronized on the same monitor as the assignment in getColorSamples, so a reset cannot
     * interleave with that assignment.
     */
    public synchronized void resetColorSamples() {
        colorSamples = null;
    }

    /**
     * Sets the street lines, postal code, city and country to null in memory only. Latitude,
     * longitude and state keep their values, and nothing is saved.
     */
    public void clearLocation() {

        setLocationStreet1(null);
        setLocationStreet2(null);
        setLocationCP(null);
        setLocationCity(null);
        setLocationCountry(null);
    }

    public synchronized void resetPhotos() {
        photos = null;
    }

    public void setContactId(Long contactId) {
        this.contactId = contactId;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public void setProjectId(Long uid) {
        this.projectId = uid;
    }

    public void setLocationCP(String locationCP) {
        this.locationCP = locationCP;
    }

    public void setLocationCity(String locationCity) {
        this.locationCity = locationCity;
    }

    public void setLocationCountry(String locationCountry) {
        this.locationCountry = locationCountry;
    }

    public void setLocationLatitude(Double locationLatitude) {
        this.locationLatitude = locationLatitude;
    }

    public void setLocationLongitude(Double locationLongitude) {
        this.locationLongitude = locationLongitude;
    }

    public void setLocationState(String locationState) {
        this.locationState = locationState;
    }

    public void setLocationStreet1(String locationStreet1) {
        this.locationStreet1 = locationStreet1;
    }

    public void setLocationStreet2(String locationStreet2) {
        this.locationStreet2 = locationStreet2;
    }

    public void setModificationDate(Date modificationDate) {
        this.modificationDate = modificationDate;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    /**
     * Copies the XML attributes into this project's own fields. updateImportedValues does the same
     * but targets importedValues.
     */
    public void loadFromAttributes(Attributes attrs) {
        setName(StringUtils.emptyIfNull(attrs.getValue("name")));
        setLocationStreet1(StringUtils.emptyIfNull(attrs.getValue("locationStreet1")));
        setLocationStreet2(StringUtils.emptyIfNull(attrs.getValue("locationStreet2")));
        setLocationCity(StringUtils.emptyIfNull(attrs.getValue("locationCity")));
        setLocationState(StringUtils.emptyIfNull(attrs.getValue("locationState")));
        setLocationCP(StringUtils.emptyIfNull(attrs.getValue("locationCP")));
        setLocationCountry(StringUtils.emptyIfNull(attrs.getValue("locationCountry")));

        try {
            // Text that makes Double.valueOf throw NumberFormatException, such as "abc", stores
            // 0.0 instead of failing the import.
            setLocationLatitude(Double.valueOf(attrs.getValue("locationLatitude")));
        } catch (NumberFormatException ex) {
            setLocationLatitude(0.0);
        }

        try {
            setLocationLongitude(Double.valueOf(attrs.getValue("locationLongitude")));
        } catch (NumberFormatException ex) {
            setLocationLongitude(0.0);
        }

        setNotes(StringUtils.emptyIfNull(attrs.getValue("notes")));

    }

    /**
     * Requires an attached DAO, because save() throws DaoException on a detached project.
     */
    public void updateLocation(Location location, Context context) {

        // save coordinates
        setLocationLatitude(location.getLatitude());
        setLocationLongitude(location.getLongitude());
        setModificationDate(new Date());
        // Coordinates are saved before the reverse lookup, so they persist even when geocoding
        // fails or finds nothing.
        save();

        reverseGeocode(context);

    }

    /**
     * Called by ProjectDao.attachEntity. Passing null detaches the project, after which save,
     * update, delete and the lazy loads throw DaoException.
     */
    public void attachDao(DaoSession session) {
        this.daoSession = session;
        this.myDao = session != null ? session.getProjectDao() : null;
    }

    /**
     * Requires importedValues to be non-null, as importXml ensures. It mirrors loadFromAttributes
     * and also records the imported modification date.
     */
    public void updateImportedValues(Attributes attrs) {

        importedValues.setName(StringUtils.emptyIfNull(attrs.getValue("name")));
        importedValues.setLocationStreet1(StringUtils.emptyIfNull(attrs.getValue("locationStreet1")));
        importedValues.setLocationStreet2(StringUtils.emptyIfNull(attrs.getValue("locationStreet2")));
        importedValues.setLocationCity(StringUtils.emptyIfNull(attrs.getValue("locationCity")));
        importedValues.setLocationState(StringUtils.emptyIfNull(attrs.getValue("locationState")));
        importedValues.setLocationCP(StringUtils.emptyIfNull(attrs.getValue("locationCP")));
        importedValues.setLocationCountry(StringUtils.emptyIfNull(attrs.getValue("locationCountry")));

        try {
            importedValues.setLocationLatitude(Double.valueOf(attrs.getValue("locationLatitude")));
        } catch (NumberFormatException ex) {
            importedValues.setLocationLatitude(0.0);
        }

        try {
            importedValues.setLocationLongitude(Double.valueOf(attrs.getValue("locationLongitude")));
        } catch (NumberFormatException ex) {
            importedValues.setLocationLongitude(0.0);
        }

        importedValues.setNotes(StringUtils.emptyIfNull(attrs.getValue("notes")));
        importedValues.setModificationDate(StringUtils.parseDate(attrs.getValue("modificationDate")));
    }

    /**
     * Checks only the colorSamples list already in memory and never triggers a load, so a null or
     * empty cache gives false. Matching uses ColorSample.isSameAs.
     */
    public boolean containsSample(ColorSample sample) {
        if (colorSamples != null && !colorSamples.isEmpty()) {
            for (ColorSample aSample : colorSamples) {
                if (sample.isSameAs(aSample)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void setProjectUUID(String projectUUID) {
        this.projectUUID = projectUUID;
    }

    /**
     * Writes every column of the existing row through the attached DAO.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    public void setVoiceNoteURL(String voiceNoteURL) {
        this.voiceNoteURL = voiceNoteURL;
    }

    /**
     * Clears both caches first, so the loops see every child currently in the database. It then
     * deletes each photo with its files, each orphan sample and finally the project row. The
     * argument is passed unchanged to Photo.deleteWithFiles.
     */
    public void refreshRelations(String availableDiskSpace) {

        resetPhotos();
        resetColorSamples();

        for (Photo photo : getPhotos()) {
            photo.deleteWithFiles(availableDiskSpace);

        }
        for (ColorSample colorSample : getColorSamples()) {
            colorSample.delete();
        }
        delete();

    }

    /**
     * Same call as update(): it rewrites the existing row, so it needs an attached project.
     */
    public void save() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** Writes the project as XML to the given file. */
    public boolean exportToFile(File exportFile, String exportUUID) {
        // Create a new serializer
        StringWriter writer = new StringWriter();
        // buildExportString is evaluated before writeXml runs, so any UUID it assigns is already
        // set when the projectUUID attribute is written. The append segment is "-" plus the
        // current time in milliseconds, for example "-1234".
        XmlSerializer serializer = XmlExporter.createSerializer(writer,
                buildExportString(XmlExporter.getUuidPrefix(), "-" + System.currentTimeMillis()),
                exportUUID);
        writeXml(serializer);
        // Write and finish
        XmlExporter.endDocument(serializer, writer);

        try {

            // The whole document is built in memory and written in one go. An IOException while
            // opening or writing the file makes the method return false.
            FileWriter fileWriter = new FileWriter(exportFile);
            fileWriter.write(writer.toString());
            fileWriter.close();

        } catch (IOException e) {

            e.printStackTrace();
            return false;
        }
        return true;
    }

    public Long getContactId() {
        return contactId;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public Long getProjectId() {
        return projectId;
    }

    public String getLocationCP() {
        return locationCP;
    }

    public String getLocationCity() {
        return locationCity;
    }

    public String getLocationCountry() {
        return locationCountry;
    }

    public Double getLocationLatitude() {
        return locationLatitude;
    }

    public Double getLocationLongitude() {
        return locationLongitude;
    }

    public String getLocationState() {
        return locationState;
    }

    public String getLocationStreet1() {
        return locationStreet1;
    }

    public String getLocationStreet2() {
        return locationStreet2;
    }

    public Date getModificationDate() {
        return modificationDate;
    }

    public Date touchModificationDate() {
        // A Date never equals the string "", so this condition holds on every call. Each call sets
        // the date to now, and the project is saved when it has an id.
        if (modificationDate == null || !"".equals(modificationDate)) {
            modificationDate = new Date();
            if (!isTransient()) {
                save();
            }
        }
        return modificationDate;
    }

    public String getName() {
        return name;
    }

    public String getNotes() {
        return notes;
    }

    /** To-many relationship, resolved on first access (and after reset). */
    public List<Photo> getPhotos() {
        // The query runs outside the lock, then the synchronized block keeps whichever list was
        // assigned first. Two threads loading at once therefore end up sharing one list.
        if (photos == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            List<Photo> photosNew;
            {
                PhotoDao targetDao = daoSession.getPhotoDao();
                // Children are found by matching this project's projectId.
                photosNew = targetDao.findByProjectId(projectId);
            }
            synchronized (this) {
                if(photos == null) {
                    photos = photosNew;
                }
            }
        }
        return photos;
    }

    /** To-many relationship, resolved on first access (and after reset). */
    public List<ColorSample> getColorSamples() {
        if (colorSamples == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            List<ColorSample> colorSamplesNew;
            {
                ColorSampleDao targetDao = daoSession.getColorSampleDao();
                colorSamplesNew = targetDao.findByProjectId(projectId);
            }
            synchronized (this) {
                if(colorSamples == null) {
                    colorSamples = colorSamplesNew;
                }
            }
        }
        return colorSamples;
    }

    /** Looks up the address of the stored coordinates */
    public void reverseGeocode(Context context) {

        // need to lookup locality and country
        Geocoder geocoder = new Geocoder(context);
        // An IOException from the geocoder is caught and ignored, leaving the fields as they were
        // and nothing saved.
        try {
            // At most one result is requested, and only an exact single match updates the fields.
            // A null or empty list leaves the project unchanged and unsaved.
            List<Address> addressList = geocoder.getFromLocation(
                    getLocationLatitude(), getLocationLongitude(), 1);

            if (addressList != null && addressList.size() == 1) {

                Address address = addressList.get(0);

                // locationStreet1 is directly set to the result of geocode
                // even if this gives weird results.
                setLocationStreet1(address.getAddressLine(0));
                setLocationCP(address.getPostalCode());
                setLocationCity(address.getLocality());
                // The country code is stored, not a name; getFormattedAddress converts it for
                // display.
                setLocationCountry(address.getCountryCode());
                setModificationDate(new Date());

                // save address
                save();
            }
        } catch (IOException ex) {

        }
    }

    /**
     * Builds a multi-line address from the non-empty parts. Example: street1 "1 Main St", CP
     * "12345", city "Springfield" and country "US" give "1 Main St\n12345 Springfield\n" followed
     * by the country's display name. State gets its own line before the postal code. With no CP,
     * the city line starts with a space.
     */
    public String getFormattedAddress() {

        String addressStr = "";

        if (StringUtils.isNotEmpty(locationStreet1)) {
            addressStr += locationStreet1 + '\n';
        }
        if (StringUtils.isNotEmpty(locationStreet2)) {
            addressStr += locationStreet2 + '\n';
        }
        if (StringUtils.isNotEmpty(locationState)) {
            addressStr += locationState + '\n';
        }
        if (StringUtils.isNotEmpty(locationCP)) {
            addressStr += locationCP;
        }
        if (StringUtils.isNotEmpty(locationCity)) {
            addressStr += ' ' + locationCity + '\n';
        }
        if (StringUtils.isNotEmpty(locationCountry)) {
            // The country code becomes a display name through a Locale built from the default
            // language, and no newline follows it.
            addressStr += new Locale(Locale.getDefault().getLanguage(), locationCountry).getDisplayCountry();
        }

        return addressStr;
    }
}
