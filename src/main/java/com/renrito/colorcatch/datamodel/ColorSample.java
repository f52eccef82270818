/*
 * Holds one color sample: its stored fields, a lazily loaded list of Color rows, and display flags
 * that are never stored. The colors list is the working copy: addColor, removeColor, sortColors
 * and copyFrom change it in memory and keep positions numbered 1 to n. save and saveColors write
 * it back, inserting new colors, updating the rest and deleting stored colors that have left the
 * list. update, delete and refresh need the session set by attachDao, while save falls back to the
 * application session. Samples travel as XML through fromXml, writeXml and exportToFile, and are
 * compared by their content signature.
 */
package com.renrito.colorcatch.datamodel;

import com.renrito.colorcatch.ColorcatchApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.greenrobot.greendao.DaoException;
import org.xml.sax.Attributes;
import org.xmlpull.v1.XmlSerializer;

import com.renrito.amefird.R;

import unnamed.CMYKColor;
import unnamed.HarmonyGenerator;
import unnamed.StringUtils;
import unnamed.XmlExporter;

/**
 * Entity mapped to table "COLOR_SAMPLE": a set of colors (COLOR rows holding its id), numbered
 * from position 1, with the name of the harmony that produced them.
 */
public class ColorSample {

    /** A sample of "my colors". */
    public static final int SAMPLE_TYPE_MYCOLOR = 0;

    /** A sample stored in a project. */
    public static final int SAMPLE_TYPE_PROJECT = 1;

    /** A sample of a project photo. */
    public static final int SAMPLE_TYPE_PHOTO = 2;

    public Long id;
    public String name;
    public Date creationDate;
    public String harmony;
    public String notes;
    /**
     * Holds one of the SAMPLE_TYPE_ values when set through create(int) or fromXml.
     */
    public Integer sampleType;
    /**
     * fromXml clamps negative values to 0; writeXml writes it as decimal text.
     */
    public int harmonyType;
    public String imageURL;
    public Long projectId;

    /** Used to resolve relations */
    public transient DaoSession daoSession;

    /** Used for active entity operations. */
    public transient ColorSampleDao myDao;

    /** The colors in position order; saved with the sample. */
    public List<Color> colors;

    /**
     * Set by addColor and refreshColors, and so also by removeColor, sortColors and copyFrom.
     * Nothing here clears it.
     */
    public transient boolean modified;
    public transient boolean selected;
    public transient boolean marked;
    /** Place of the sample in a list; imports reset it to 0. Not stored. */
    public transient int position;
    /** How lists show the sample: 0 (or above 6) a grid of colors, 1 to 6 a composition. Not stored. */
    public transient int templateType;

    /** A new sample has the single color harmony, as the color editor expects of it. */
    public ColorSample() {
        harmony = HarmonyGenerator.getSingleColorName();
    }

    /**
     * Leaves colors null, so getColors loads them on first use, and keeps harmony as given rather
     * than the single color default.
     */
    public ColorSample(Long id, String name, Date creationDate, String harmony, String notes, Integer sampleType, int harmonyType, String imageURL, Long projectId) {
        this.id = id;
        this.name = name;
        this.creationDate = creationDate;
        this.harmony = harmony;
        this.notes = notes;
        this.sampleType = sampleType;
        this.harmonyType = harmonyType;
        this.imageURL = imageURL;
        this.projectId = projectId;
    }

    /** A new, unsaved sample without colors, created now. */
    public static ColorSample create() {
        ColorSample sample = new ColorSample();
        // The date is set here, so copies, and XML samples without a usable creationDate, carry
        // the time they were created.
        sample.setCreationDate(new Date());
        // An empty list rather than null, so getColors never goes to the database for this unsaved
        // sample.
        sample.colors = new ArrayList<>();
        return sample;
    }

    /** A new sample of the given type named "-", with the single color harmony (type 0, template 0). */
    public static ColorSample create(int sampleType) {
        ColorSample sample = create();
        sample.setSampleType(sampleType);
        sample.setName("-");
        return sample;
    }

    /** Stores and returns a copy of the sample (see copyFrom), created now. */
    public static ColorSample copy(ColorSample source) {
        ColorSample sample = create();
        // copyFrom keeps this new date, so the copy's signature differs from the source's. The
        // copy is then inserted together with its colors.
        sample.copyFrom(source);
        sample.save(ColorcatchApplication.getInstance().daoSession);
        return sample;
    }

    /** Updates the stored samples, and also their colors when withColors is set. */
    public static void updateAll(List<ColorSample> samples, boolean withColors) {
        DaoSession session = ColorcatchApplication.getInstance().daoSession;
        // Updates existing rows only. Colors are saved afterwards, one sample at a time, outside
        // this transaction.
        session.getColorSampleDao().updateInTx(samples);
        if (withColors) {
            for (ColorSample sample : samples) {
                sample.saveColors(session);
            }
        }
    }

    /**
     * Reads a sample node written by writeXml; the colors are added as their nodes are read. The
     * sample type follows from where the node is: photo, project, else my colors. Not stored here.
     */
    public static ColorSample fromXml(Attributes attributes, boolean inPhoto, boolean inProject) {
        // Photo wins over project when both flags are set.
        ColorSample sample = create(inPhoto ? SAMPLE_TYPE_PHOTO : inProject ? SAMPLE_TYPE_PROJECT : SAMPLE_TYPE_MYCOLOR);
        sample.setName(StringUtils.emptyIfNull(attributes.getValue("name")));
        // When parseDate gives null, the time set by create stays.
        Date creationDate = StringUtils.parseDate(attributes.getValue("creationDate"));
        if (creationDate != null) {
            sample.setCreationDate(creationDate);
        }
        // A missing attribute makes getValue return null, which replaces the single color default.
        sample.setHarmony(attributes.getValue("harmony"));
        sample.setNotes(attributes.getValue("notes"));
        int harmonyType = StringUtils.parseInt(attributes.getValue("harmonyType"));
        // Example: a parsed -1 is stored as 0, a parsed 3 as 3.
        sample.setHarmonyType(harmonyType < 0 ? 0 : harmonyType);
        return sample;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void attachDao(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Clearing the session also clears myDao, after which update, delete on a stored sample,
        // and refresh throw.
        myDao = daoSession != null ? daoSession.getColorSampleDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    /** The harmony name (see HarmonyGenerator.harmonyNames). */
    public String getHarmony() {
        return harmony;
    }

    public void setHarmony(String harmony) {
        this.harmony = harmony;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public Integer getSampleType() {
        return sampleType;
    }

    public void setSampleType(Integer sampleType) {
        this.sampleType = sampleType;
    }

    public Integer getHarmonyType() {
        return harmonyType;
    }

    public void setHarmonyType(int harmonyType) {
        this.harmonyType = harmonyType;
    }

    /** Name of the photo the colors were taken from, without extension; null when none. */
    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public Long getProjectId() {
        return projectId;
    }

    public void setProjectId(Long projectId) {
        this.projectId = projectId;
    }

    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getTemplateType() {
        return templateType;
    }

    public void setTemplateType(int templateType) {
        this.templateType = templateType;
    }

    public boolean isMarked() {
        return marked;
    }

    public void setMarked(boolean marked) {
        this.marked = marked;
    }

    /**
     * To-many relationship, resolved on first access; a sample never stored starts empty.
     */
    public List<Color> getColors() {
        if (colors == null) {
            List<Color> colorsNew;
            // A sample with no id has no stored colors, so no session is needed for it.
            if (id == null) {
                colorsNew = new ArrayList<>();
            } else {
                final DaoSession localDaoSession = daoSession;
                if (localDaoSession == null) {
                    throw new DaoException("Entity is detached from DAO context");
                }
                // Copied into an ArrayList so that addColor, removeColor and sorting can change
                // the list.
                colorsNew = new ArrayList<>(localDaoSession.getColorDao().findBySampleId(id));
            }
            // If two threads load at once, the first list assigned wins and the other read is
            // dropped. refresh sets colors to null under the same lock.
            synchronized (this) {
                if (colors == null) {
                    colors = colorsNew;
                }
            }
        }
        return colors;
    }

    /** Loads the colors now, if not loaded yet. */
    public void loadColors() {
        getColors();
    }

    /** Starts the colors of a new sample with one default color. */
    public void initColors() {
        // Replaces any loaded colors. Stored colors no longer in the list are deleted by the next
        // saveColors.
        colors = new ArrayList<>();
        addColor(Color.createDefault());
    }

    public int getColorCount() {
        return getColors().size();
    }

    /** Position of the last color, 0 when there is none. */
    public int getLastColorIndex() {
        // Once renumbered, positions run from 1 without gaps, so the last one equals the count;
        // for example, three colors end at 3.
        return getColorCount();
    }

    /** The color at the given position (from 1), or null when there is none. */
    public Color getColor(int position) {
        List<Color> list = getColors();
        // Position 0, or one beyond the size, gives null rather than an exception.
        if (position < 1 || position > list.size()) {
            return null;
        }
        return list.get(position - 1);
    }

    /** Swatch of the color at the given position, or null. */
    public Swatch getSwatch(int position) {
        Color color = getColor(position);
        SwatchColor swatchColor = color != null ? color.resolveSwatchColor() : null;
        // Null both when no color is at that position and when the color has no swatch color.
        return swatchColor != null ? swatchColor.getPage().getSwatch() : null;
    }

    /** Codes of the swatch colors in position order; colors without a swatch color are left out. */
    public List<String> getColorCodes() {
        List<String> codes = new ArrayList<>();
        for (Color color : getColors()) {
            SwatchColor swatchColor = color.resolveSwatchColor();
            if (swatchColor != null) {
                codes.add(swatchColor.getCode());
            }
        }
        return codes;
    }

    /**
     * Color profiles the color at the given position is shown in: the CMYK profile chosen in the
     * color editor (short name); the app sets no RGB profile, so that one is empty.
     */
    public ProfileEntry getProfileEntry(int position) {
        return new ProfileEntry("", CMYKColor.getArrayItem(CMYKColor.getCmykProfile(), R.array.cmykAvailableProfilesShortNames));
    }

    /** RGB and CMYK profile names; an empty name means no profile. */
    public static class ProfileEntry {
        public final String rgbProfile;
        public final String cmykProfile;

        public ProfileEntry(String rgbProfile, String cmykProfile) {
            this.rgbProfile = rgbProfile;
            this.cmykProfile = cmykProfile;
        }

        public String getRgbProfile() {
            return rgbProfile;
        }

        public String getCmykProfile() {
            return cmykProfile;
        }
    }

    /** Grid columns to show the sample: one per color, at least one. */
    public int getColumnCount() {
        // Example: no colors still gives one column, and three colors give three.
        return Math.max(1, getColorCount());
    }

    /**
     * Adds the color at the next position. A color that is already stored is linked to this
     * stored sample at once; the others are stored with the sample.
     */
    public void addColor(Color color) {
        List<Color> list = getColors();
        list.add(color);
        // Example: adding to a list of two colors gives the new one position 3.
        color.setPosition(list.size());
        // The sample id is null until this sample is stored; saveColors sets it again then.
        color.setColorSampleId(id);
        if (id != null && color.getId() != null && daoSession != null) {
            daoSession.getColorDao().update(color);
        }
        modified = true;
    }

    /** Removes the color at the given list index (from 0); the row goes when the sample is saved. */
    public void removeColor(int index) {
        List<Color> list = getColors();
        // The index counts from 0, unlike getColor, and an out-of-range index does nothing.
        // Example: removing index 0 from colors at 1, 2, 3 renumbers the remaining two to 1 and 2.
        if (index >= 0 && index < list.size()) {
            list.remove(index);
            refreshColors();
        }
    }

    /** Numbers the colors 1 to n in list order and links them to this sample. */
    public void refreshColors() {
        List<Color> list = getColors();
        for (int i = 0; i < list.size(); i++) {
            list.get(i).setPosition(i + 1);
            list.get(i).setColorSampleId(id);
        }
        modified = true;
    }

    /** True when the colors run from the highest position to the lowest. */
    public boolean isReversed() {
        List<Color> list = getColors();
        if (list.size() < 2) {
            return false;
        }
        // Reads the positions of the first and last list entries. After any refreshColors they run
        // 1 to n, so the result is then false; a null position also gives false.
        Integer first = list.get(0).getPosition(), last = list.get(list.size() - 1).getPosition();
        return first != null && last != null && first > last;
    }

    /**
     * Orders the colors by position, ascending or not, and numbers them again from 1; a stored
     * sample stores the new positions.
     */
    public void sortColors(final boolean ascending) {
        List<Color> list = getColors();
        Collections.sort(list, new Comparator<Color>() {
            @Override
            public int compare(Color first, Color second) {
                // A null position sorts as 0.
                int a = first.getPosition() == null ? 0 : first.getPosition();
                int b = second.getPosition() == null ? 0 : second.getPosition();
                return ascending ? Integer.compare(a, b) : Integer.compare(b, a);
            }
        });
        // Example: positions 1, 2, 3 sorted descending take the order 3, 2, 1 and are then
        // numbered 1, 2, 3 in that new order.
        refreshColors();
        // An unsaved or detached sample keeps the new order only in memory.
        if (id != null && daoSession != null) {
            saveColors(daoSession);
        }
    }

    /**
     * Takes the values and copies of the colors of another sample; id, creation date and project
     * stay.
     */
    public void copyFrom(ColorSample other) {
        setName(other.getName());
        setHarmony(other.getHarmony());
        setNotes(other.getNotes());
        setSampleType(other.getSampleType());
        setHarmonyType(other.getHarmonyType());
        setImageURL(other.getImageURL());
        // A fresh list, so the copies are added to this sample and never to the source's list.
        // Each copy is positioned and linked by addColor.
        colors = new ArrayList<>();
        for (Color color : other.getColors()) {
            addColor(Color.copyOf(color));
        }
    }

    /**
     * Takes copies of the colors of another sample in place of its own (the painting palette);
     * false when there is no sample to copy from.
     */
    public boolean copyColorsFrom(ColorSample other) {
        if (other == null) {
            return false;
        }
        // Name, harmony and the other fields stay; only the colors are replaced.
        colors = new ArrayList<>();
        for (Color color : other.getColors()) {
            addColor(Color.copyOf(color));
        }
        return true;
    }

    /** Stores the sample, inserting it when new, then its colors. */
    public void save(DaoSession session) {
        // The insert gives the sample its id before saveColors runs, so the colors are linked to
        // it.
        if (id == null) {
            session.getColorSampleDao().insert(this);
        } else {
            session.getColorSampleDao().update(this);
        }
        saveColors(session);
    }

    /** Stores the sample through its own session, or the application's when detached. */
    public void save() {
        save(daoSession != null ? daoSession : ColorcatchApplication.getInstance().daoSession);
    }

    /**
     * Stores the colors at their positions and deletes the stored colors no longer in the
     * sample.
     */
    public void saveColors(DaoSession session) {
        List<Color> list = getColors();
        List<Long> kept = new ArrayList<>();
        ColorDao colorDao = session.getColorDao();
        for (int i = 0; i < list.size(); i++) {
            Color color = list.get(i);
            // Positions and the sample id are set from list order on every save, whatever they
            // held before.
            color.setPosition(i + 1);
            color.setColorSampleId(id);
            if (color.getId() == null) {
                colorDao.insert(color);
            } else {
                colorDao.update(color);
            }
            // Inserted colors have their id by now, so both new and existing ids go into kept.
            kept.add(color.getId());
        }
        // Runs after the writes, so only stored colors absent from the list are deleted. An empty
        // list deletes them all.
        for (Color stored : colorDao.findBySampleId(id)) {
            if (!kept.contains(stored.getId())) {
                colorDao.delete(stored);
            }
        }
    }

    /** Entity must be attached to an entity context; stores it like save. */
    public void update() {
        // Unlike save(), a detached sample throws here instead of using the application session.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        save(daoSession);
    }

    /**
     * Deletes the sample and its colors; a sample never stored has nothing to delete. A stored
     * entity must be attached to an entity context.
     */
    public void delete() {
        if (id == null) {
            return;
        }
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Colors are found by this sample id and deleted in one transaction before the sample row.
        // The in-memory colors list is left as it was.
        daoSession.getColorDao().deleteInTx(daoSession.getColorDao().findBySampleId(id));
        myDao.delete(this);
    }

    /** Reloads the row; the colors are read again on next use. Entity must be attached. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
        // Uses the lock that getColors takes when it assigns a loaded list.
        synchronized (this) {
            colors = null;
        }
    }

    /**
     * Text that tells samples apart by content: creation date (to the second, as exported), name
     * and the swatch colors in order.
     */
    public String getSignature() {
        StringBuilder sb = new StringBuilder();
        // Example: name Sea with swatch color ids 4 and 9 gives the formatted date followed by
        // |Sea|4|9. A null name adds nothing between the bars.
        sb.append(StringUtils.formatDate(getCreationDate())).append('|').append(StringUtils.emptyIfNull(getName()));
        for (Color color : getColors()) {
            sb.append('|').append(color.getSwatchColorId());
        }
        return sb.toString();
    }

    public boolean isSameAs(ColorSample other) {
        // Null gives false. Two samples match when date, name and color order all agree, whatever
        // their ids.
        return other != null && getSignature().equals(other.getSignature());
    }

    /**
     * Writes a "colorSample" node with its "color" nodes, or for a mask a "masks" node with its
     * "mask" nodes. Any failure is rethrown unchecked.
     */
    public void writeXml(XmlSerializer serializer, boolean isMask) {
        try {
            String tagName = isMask ? "masks" : "colorSample";
            serializer.startTag("", tagName);
            // A mask node carries no sample attributes, only its colors.
            if (!isMask) {
                // Nulls are written as empty text, so fromXml reads them back as empty strings,
                // not null, for harmony and notes.
                serializer.attribute("", "name", StringUtils.emptyIfNull(getName()));
                serializer.attribute("", "creationDate", StringUtils.formatDate(getCreationDate()));
                serializer.attribute("", "harmony", StringUtils.emptyIfNull(getHarmony()));
                serializer.attribute("", "notes", StringUtils.emptyIfNull(getNotes()));
                serializer.attribute("", "harmonyType", Integer.toString(harmonyType));
            }
            for (Color color : getColors()) {
                color.writeXml(serializer, isMask);
            }
            serializer.endTag("", tagName);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Writes the sample as an exchange document to the given file. */
    public boolean exportToFile(File exportFile, String exportUUID) {
        StringWriter writer = new StringWriter();
        // The signature goes to the document writer along with the export id.
        XmlSerializer serializer = XmlExporter.createSerializer(writer, getSignature(), exportUUID);
        // The document is built in memory first, so the file is opened only once the whole
        // document exists.
        writeXml(serializer, false);
        XmlExporter.endDocument(serializer, writer);
        try {
            FileWriter fileWriter = new FileWriter(exportFile);
            fileWriter.write(writer.toString());
            fileWriter.close();
        } catch (IOException e) {
            // A failed write is only logged, and the caller sees false.
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
