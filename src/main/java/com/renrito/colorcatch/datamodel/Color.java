/*
 * Holds one persisted paint color: optional RGB components, a bleach mode and value, a texture
 * scale, a note, a position, and keys to a swatch color, a texture and a color sample. Colors
 * start from createDefault, which sets only the bleach value and texture scale. They are then
 * filled from a sample, from a swatch color or from XML attributes; fromXml also finds or creates
 * the matching swatch and inserts the new color into the database. writeXml emits a color or mask
 * element with the attribute names fromXml reads back. Swatch color and texture are read through
 * resolve methods, and the id caches decide when loadSwatchColor and loadTexture reload from the
 * session.
 */
package com.renrito.colorcatch.datamodel;

import com.renrito.amefird.R;
import com.renrito.colorcatch.ColorcatchApplication;

import java.util.Collections;

import org.greenrobot.greendao.DaoException;
import org.xml.sax.Attributes;
import org.xmlpull.v1.XmlSerializer;

import unnamed.ColorMath;
import unnamed.StringUtils;

public class Color {

    /**
     * Bleach value that createDefault gives every new color, and that fromXml uses when the
     * luminosity attribute is -1.
     */
    public static final double BLEACH_DEFAULT_VALUE = 40;

    public static final int COLOR_CREATION_TYPE_WHEEL = 0;

    public static final int COLOR_CREATION_TYPE_SWATCH = 1;

    /**
     * Shares the value 1 with COLOR_CREATION_TYPE_SWATCH, so creationTypeLabel and
     * creationTypeName report a default type as the swatch type.
     */
    public static final int COLOR_CREATION_TYPE_DEFAULT = 1;

    public static final int COLOR_CREATION_TYPE_COLORCATCH = 2;

    public static final int COLOR_CREATION_TYPE_SEARCH = 3;

    public static final int COLOR_CREATION_TYPE_CLOSESTCOLOR = 4;

    /**
     * Only creationTypeName has a case for this value; creationTypeLabel sends 5 to its default
     * branch.
     */
    public static final int COLOR_BY_PHOTO_PICKER = 5;

    /**
     * adjustBleachValue treats a null bleachMode the same as this mode.
     */
    public static final int BLEACH_MODE_NORMAL = 0;

    public static final int BLEACH_MODE_DARK = 1;

    public static final float TEXTURE_SCALE_NORMAL = 1.0f;

    /**
     * Set by attach; loadSwatchColor and loadTexture throw DaoException while it is null.
     */
    public transient DaoSession daoSession;

    /**
     * Used for active entity operations.
     */
    public transient ColorDao myDao;

    /**
     * Database row key, null until the DAO inserts the color; isNew reads only this field.
     */
    public Long id;

    /**
     * RGB components, each nullable; clearRgb nulls all three, and the DAO leaves null components
     * as NULL columns.
     */
    public Integer mR;

    public Integer mG;

    public Integer mB;

    public Integer bleachMode;

    public Double bleachValue;

    /**
     * For masks this holds a surface name and a note joined by the separator %@;
     * getNoteWithSurface adds a surface prefix when the separator is missing.
     */
    public String note;

    public Float textureScale;

    public Integer position;

    /**
     * setSwatchColor keeps this key, the swatchColor object and swatchColorIdCache in step;
     * setSwatchColorId changes the key alone.
     */
    public Long swatchColorId;

    public Long textureId;

    public Long colorSampleId;

    /**
     * When true, resolveSwatchColor returns null without looking at swatchColorId.
     */
    public boolean isNullSwatchColor;

    /**
     * Key the cached swatchColor object belongs to; loadSwatchColor reloads whenever this is null
     * or differs from swatchColorId.
     */
    public transient Long swatchColorIdCache;

    /**
     * Key the cached texture object belongs to; loadTexture reloads whenever this is null or
     * differs from textureId.
     */
    public transient Long textureIdCache;

    /**
     * To-one relationship, resolved on first access.
     */
    public SwatchColor swatchColor;

    /**
     * To-one relationship, resolved on first access.
     */
    public Texture texture;

    /**
     * Construct an empty color.
     */
    public Color() {}

    /**
     * Returns color by using the one of sample if any or choose a default.
     */
    public static Color fromSampleAt(ColorSample sample, int index) {
        // An existing color at the index is copied with its swatch link kept.
        Color color = sample.getColor(index);
        if (color != null) {
            return Color.copyOf(color);
        }
        // Otherwise falls back to a copy of the sample's last color, then of the color at index 1,
        // and finally to a fresh default.
        final Color lastColor = sample.getColor(sample.getLastColorIndex());

        if (lastColor != null) {
            color = Color.copyOf(lastColor);
        } else {
            final Color previousLast = sample.getColor(1);
            if (previousLast != null) {
                color = Color.copyOf(previousLast);
            } else {
                color = Color.createDefault();
            }
        }
        // Fallback colors lose their swatch link, so only the exact-index case carries a swatch
        // color; the copied RGB and texture stay.
        color.setSwatchColor(null);
        return color;
    }

    /**
     * Import a color from an xml node.
     */
    public static Color fromXml(Attributes attributes, boolean isMask) {
        // Starting from a default means bleach value 40 and texture scale 1.0 hold unless mask
        // attributes override them.
        Color color = Color.createDefault();
        String swatchName = StringUtils.emptyIfNull(attributes.getValue("swatchName")).trim();
        String swatchServerId = StringUtils.emptyIfNull(attributes.getValue("swatchServerID"));
        String swatchColorCode = StringUtils.emptyIfNull(attributes.getValue("swatchColorCode")).trim();
        String swatchColorName = StringUtils.emptyIfNull(attributes.getValue("swatchColorName")).trim();
        // Unlike the attributes above, the infos are neither trimmed nor turned from null into an
        // empty string.
        String swatchColorInfos = attributes.getValue("swatchColorInfos");
        SwatchColor swatchColor = null;

        // Bleach value, texture scale and note are read only for mask elements; plain color
        // elements keep the defaults.
        if (isMask) {
            if (StringUtils.isEmpty(swatchName) && StringUtils.isEmpty(swatchColorCode)) {
                // Nulls swatchColorId and its cache when the mask names neither a swatch nor a
                // color code.
                color.setSwatchColor(null);
            }
            final String bleachValueText = StringUtils.emptyIfNull(attributes.getValue("luminosity"));
            if (StringUtils.isNotEmpty(bleachValueText)) {
                double bleachValue = StringUtils.parseDouble(bleachValueText);
                // A luminosity of -1 maps to the default, so "-1" gives 40 while "55.5" gives
                // 55.5; an empty or missing attribute leaves 40 in place.
                if (bleachValue == -1) {
                    color.setBleachValue(Color.BLEACH_DEFAULT_VALUE);
                } else {
                    String message = "we set bleach value " + bleachValue;
                    color.setBleachValue(bleachValue);
                }
            }
            final String textureScaleText = attributes.getValue("textureScale");
            if (StringUtils.isNotEmpty(textureScaleText)) {
                float textureScale = StringUtils.parseFloat(textureScaleText);
                // A scale of -1 maps to 1.0; any other parsed number is stored as is.
                if (textureScale == -1) {
                    color.setTextureScale(Color.TEXTURE_SCALE_NORMAL);
                } else {
                    final String message = "we set texture scale value " + textureScale;
                    color.setTextureScale(textureScale);
                }
            }
            // mask
            final String name = StringUtils.emptyIfNull(attributes.getValue("name"));
            final String note = StringUtils.emptyIfNull(attributes.getValue("note"));
            // The note is stored only when a name exists, as name + "%@" + note; name Wall and
            // note blue give Wall%@blue, which writeXml splits back into two attributes.
            if (!"".equals(name)) {
                color.setNote(name + "%@" + note);
            }
        }
        // Swatch lookup runs for masks and colors alike whenever a swatch name is given; without
        // one the color keeps no swatch color.
        if (StringUtils.isNotEmpty(swatchName)) {
            int serverId = StringUtils.parseInt(swatchServerId);
            // Looks the swatch up by server id first, then by name, and creates it only if both
            // lookups miss.
            Swatch swatch = Swatch.findByServerId(serverId);
            if (swatch == null) {
                swatch = Swatch.findByName(swatchName);
            }
            if (swatch == null) {
                swatch = Swatch.createSwatch(swatchName, serverId);

                // A newly created swatch gets an import page that is inserted before the color is
                // created on it, so the search below is skipped.
                SwatchPage page = new SwatchPage(null, 1, 0, swatch.getEntityId(), "import", null);
                ColorcatchApplication.getInstance().daoSession.getSwatchPageDao().insert(page);
                swatchColor = page.createColor(swatchColorCode, swatchColorName,
                        swatchColorInfos);

            }
            // For an existing swatch the color code is looked up as a color name; on a miss,
            // status 5 creates the color on the first page, otherwise the infos drive a
            // closest-color match within this swatch only.
            if (swatchColor == null) {
                swatchColor = swatch.findColorByName(swatchColorCode);
                if (swatchColor == null) {
                    if (swatch.getStatus().intValue() == 5) {
                        swatchColor = swatch.getPageByPosition(0).createColor(
                                        swatchColorCode, swatchColorName,
                                        swatchColorInfos);
                    } else if (StringUtils.isNotEmpty(swatchColorInfos)) {
                        String infos = StringUtils.normalizeInfos(swatchColorInfos);
                        if (StringUtils.isNotEmpty(infos)) {
                            // RGB infos are converted to Lab before matching, LAB infos are
                            // matched directly, and any other prefix leaves swatchColor null.
                            if (infos.startsWith("RGB")) {
                                swatchColor = SwatchColor.findClosestColor(
                                        ColorMath.rgbToLab(SwatchColor.parseRgbInfos(infos)),
                                        Collections.singletonList(swatch),
                                        false, false);

                            } else if (infos.startsWith("LAB")) {
                                swatchColor = SwatchColor.findClosestColor(
                                        SwatchColor.parseLabInfos(infos),
                                        Collections.singletonList(swatch),
                                        false, false);
                            }
                        }
                    }
                }
            }
            // Stores null when nothing matched, which clears the swatch key as well.
            color.setSwatchColor(swatchColor);
        }
        // Inserted through the application's session, so the returned color has its id set and
        // isNew is false.
        ColorcatchApplication.getInstance().daoSession.getColorDao().insert(color);

        return color;
    }

    /**
     * Returns a copy of a color, or the given color itself if copying fails.
     */
    public static Color copyOf(Color src) {
        final String message = "copyColorFromColor" + src.swatchColorId;
        // Only swatch color, texture and RGB are copied; bleach value, texture scale, bleach mode,
        // note and position come from createDefault, not from src.
        Color color = Color.createDefault();
        try {
            color.setSwatchColor(src.resolveSwatchColor());
            color.setTexture(src.resolveTexture());
            color.setMR(src.getMR());
            color.setMG(src.getMG());
            color.setMB(src.getMB());
            return color;
        } catch (NullPointerException e) {
            String errorMessage = "ERROR: " + e;
            return src;
        }
    }

    /**
     * The result has a swatch color but null RGB, with default bleach value and texture scale.
     */
    public static Color fromSwatchColor(SwatchColor swatchColor) {
        Color color = Color.createDefault();
        color.setSwatchColor(swatchColor);
        return color;
    }

    /**
     * Label without the class prefix; COLOR_BY_PHOTO_PICKER and any unknown value fall to the
     * default branch.
     */
    public static String creationTypeLabel(int creationType) {
        switch (creationType) {
            case COLOR_CREATION_TYPE_WHEEL:
                return "COLOR_CREATION_TYPE_WHEEL";
            case COLOR_CREATION_TYPE_COLORCATCH:
                return "COLOR_CREATION_TYPE_COLORCATCH";
            case COLOR_CREATION_TYPE_SWATCH:
                return "COLOR_CREATION_TYPE_SWATCH";
            case COLOR_CREATION_TYPE_CLOSESTCOLOR:
                return "COLOR_CREATION_TYPE_CLOSESTCOLOR";
            case COLOR_CREATION_TYPE_SEARCH:
                return "COLOR_CREATION_TYPE_SEARCH";
            default:
                return "Unkown COLOR_CREATION_TYPE " + creationType;

        }
    }

    /**
     * Same mapping as creationTypeLabel but prefixed with Color. and with a case for
     * COLOR_BY_PHOTO_PICKER.
     */
    public static String creationTypeName(int creationType) {
        switch (creationType) {
            case COLOR_CREATION_TYPE_WHEEL:
                return "Color.COLOR_CREATION_TYPE_WHEEL";
            case COLOR_CREATION_TYPE_COLORCATCH:
                return "Color.COLOR_CREATION_TYPE_COLORCATCH";
            case COLOR_CREATION_TYPE_SWATCH:
                return "Color.COLOR_CREATION_TYPE_SWATCH";
            case COLOR_CREATION_TYPE_CLOSESTCOLOR:
                return "Color.COLOR_CREATION_TYPE_CLOSESTCOLOR";
            case COLOR_CREATION_TYPE_SEARCH:
                return "Color.COLOR_CREATION_TYPE_SEARCH";
            case COLOR_BY_PHOTO_PICKER:
                return "Color.COLOR_BY_PHOTO_PICKER";
            default:
                return "Color - Unknown viewType " + creationType;
        }
    }

    /**
     * Only bleach value 40 and texture scale 1.0 are set; bleach mode, RGB, note, position and all
     * keys stay null.
     */
    public static Color createDefault() {
        Color color = new Color();
        color.setBleachValue(Color.BLEACH_DEFAULT_VALUE);
        color.setTextureScale(Color.TEXTURE_SCALE_NORMAL);
        return color;
    }

    public void writeXml(XmlSerializer serializer, boolean isMask) {

        try {
            String tagName;
            if (isMask) {
                tagName = "mask";
            } else {
                tagName = "color";
            }
            String message = "Start tag " + tagName;
            serializer.startTag("", tagName);
            final SwatchColor swatchColor = resolveSwatchColor();
            // Mask-only attributes; without a swatch color luminosity and textureScale are written
            // empty, which fromXml reads as absent and so keeps the defaults.
            if (isMask) {
                // mask
                if (swatchColor == null) {
                    serializer.attribute("", "luminosity", "");
                    serializer.attribute("", "textureScale", "");

                } else {
                    final String bleachMessage = "Bleach value is : " + getBleachValue();
                    serializer.attribute("", "luminosity", StringUtils.formatDouble(getBleachValue()));
                    serializer.attribute("", "textureScale", StringUtils.formatFloat(getTextureScale()));
                }

                // getNoteWithSurface guarantees the separator and may rewrite and persist the
                // note; the part before %@ becomes the name.
                String[] noteComponents = getNoteWithSurface().split("%@");
                String surfaceMessage = "Surface name : " + noteComponents[0];
                serializer.attribute("", "name", noteComponents[0]);

                // String.split drops trailing empty parts, so a note like Wall%@ yields one part
                // and an empty note attribute is written.
                if (noteComponents.length > 1) {
                    String noteMessage = "Note : " + noteComponents[1];
                    serializer.attribute("", "note", noteComponents[1]);
                } else {
                    serializer.attribute("", "note", "");
                }
                // Swatch color
                if (swatchColor == null) {
                    serializer.attribute("", "swatchName", "");
                    serializer.attribute("", "swatchServerID", "");
                    serializer.attribute("", "swatchColorCode", "");
                    serializer.attribute("", "swatchColorInfos", "");
                    serializer.attribute("", "swatchColorName", "");
                }
            }
            // For both element kinds the swatch color and texture write their own data inside this
            // element.
            if (swatchColor != null) {
                swatchColor.writeXml(serializer);
            }
            Texture texture = resolveTexture();
            if (texture != null) {
                texture.writeXml(serializer);
            }
            message = "End tag " + tagName;
            serializer.endTag("", tagName);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * Determines if an entity may exist in the database but was not yet persisted/saved.
     */
    public boolean isNew() {
        return id == null;
    }

    /**
     * Entity must be attached to an entity context.
     */
    public void delete() {
        if (myDao == null) throw new DaoException("Entity is detached from DAO context");
        myDao.delete(this);
    }

    public void setBleachMode(Integer bleachMode) {
        this.bleachMode = bleachMode;
    }

    public void setBleachValue(Double bleachValue) {
        this.bleachValue = bleachValue;
    }

    public void setColorSampleId(Long colorSampleId) {
        this.colorSampleId = colorSampleId;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setIsNullSwatchColor(boolean isNullSwatchColor) {
        this.isNullSwatchColor = isNullSwatchColor;
    }

    public void setMB(Integer mB) {
        this.mB = mB;
    }

    public void setMG(Integer mG) {
        this.mG = mG;
    }

    public void setMR(Integer mR) {
        this.mR = mR;
    }

    /**
     * Leaves the color with no RGB of its own; assignSwatchColor calls this after linking a swatch
     * color.
     */
    public void clearRgb() {
        setMR(null);
        setMG(null);
        setMB(null);
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    /** Sets the to-one relationship and caches its key. */
    public void setSwatchColor(SwatchColor swatchColor) {
        // Object, key and cache are written together under the instance lock, the same lock
        // loadSwatchColor uses for its assignment.
        synchronized (this) {
            this.swatchColor = swatchColor;
            swatchColorId = swatchColor == null ? null : swatchColor
                    .getEntityId();
            // Matching the cache to the key marks the object as loaded, so loadSwatchColor will
            // not fetch it again.
            swatchColorIdCache = swatchColorId;
        }
    }

    /**
     * Unlike setSwatchColor, also drops the RGB components.
     */
    public void assignSwatchColor(SwatchColor swatchColor) {
        setSwatchColor(swatchColor);
        clearRgb();
    }

    public void setSwatchColorId(Long swatchColorId) {
        // Leaves swatchColorIdCache untouched, so the next loadSwatchColor sees a mismatch and
        // reloads.
        this.swatchColorId = swatchColorId;
    }

    /** Sets the to-one relationship and caches its key. */
    public void setTexture(Texture texture) {
        // Same pattern as setSwatchColor: texture object, key and cache are set together under the
        // instance lock.
        synchronized (this) {
            this.texture = texture;
            textureId = texture == null ? null : texture.getId();
            textureIdCache = textureId;
        }
    }

    public void setTextureId(Long textureId) {
        // Leaves textureIdCache untouched, so the next loadTexture sees a mismatch and reloads.
        this.textureId = textureId;
    }

    public void setTextureScale(Float textureScale) {
        this.textureScale = textureScale;
    }

    /**
     * Entity must be attached to an entity context.
     */
    public void update() {
        if (myDao == null) throw new DaoException("Entity is detached from DAO context");
        myDao.update(this);
    }

    /** called by internal mechanisms, do not call yourself. */
    public void attach(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing a null session detaches the entity, after which update, delete, refresh and the
        // load methods throw DaoException.
        myDao = daoSession != null ? daoSession.getColorDao() : null;
    }

    /**
     * Adjusts the bleach value.
     * <p>If the {@link #getBleachMode()} is {@link #BLEACH_MODE_NORMAL} it is changed to
     * {@link #BLEACH_MODE_DARK} and the bleach value is set to 35.
     * <p>Otherwise the current value is scaled.</p>
     */
    public void adjustBleachValue() {
        // A null bleachMode is treated as BLEACH_MODE_NORMAL.
        if (bleachMode == null || bleachMode == Color.BLEACH_MODE_NORMAL) {
            // The first call moves a normal or unset color to dark mode with bleach value 35.
            bleachValue = 35.0;
            bleachMode = BLEACH_MODE_DARK;
        } else {
            // Later calls scale the current value, which must be non-null for unboxing: 35 becomes
            // 35 × 0.469387 + 11 ≈ 27.43, and that in turn ≈ 23.88.
            bleachValue = getBleachValue() * 0.469387 + 11;
        }
    }

    /**
     * Entity must be attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) throw new DaoException("Entity is detached from DAO context");
        myDao.refresh(this);
    }

    public Integer getBleachMode() {
        return bleachMode;
    }

    public Double getBleachValue() {
        return bleachValue;
    }

    public Long getColorSampleId() {
        return colorSampleId;
    }

    public Long getId() {
        return id;
    }

    /** Flag the painting processor clears when an undo gives erased pixels back to this color; not stored. */
    public transient boolean used;

    public void setUsed(boolean used) {
        this.used = used;
    }

    public boolean isNullSwatchColor() {
        return isNullSwatchColor;
    }

    public Integer getMB() {
        return mB;
    }

    public Integer getMG() {
        return mG;
    }

    public Integer getMR() {
        return mR;
    }

    public String getNote() {
        return note;
    }

    public String getNoteWithSurface() {
        String message = "note = " + note;
        // A note that already contains the separator is returned unchanged.
        if (note != null && note.contains("%@")) {
            return note;
        }

        // Otherwise prefixes the localized surface text and the position; with surface text
        // Surface, position 2 and note blue the note becomes Surface 2%@blue.
        String noteSurface = ColorcatchApplication.getInstance().getString(R.string
                .painting_surface_text) + " " + getPosition() + "%@";
        if (note != null && note.length() > 0) {
            note = noteSurface + note;
        } else {
            note = noteSurface;
        }

        // Saved colors write the rewritten note at once through update, which needs the color
        // attached; unsaved colors keep it in memory only.
        if (!isNew()) {
            update();
        }
        return note;
    }

    public Integer getPosition() {
        return position;
    }

    /** To-one relationship, resolved on first access. */
    public SwatchColor loadSwatchColor() {
        Long __key = this.swatchColorId;
        // Reloads only when the cache is null or differs from the current key; otherwise the
        // cached object is returned as is.
        if (swatchColorIdCache == null || !swatchColorIdCache.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            SwatchColorDao targetDao = daoSession.getSwatchColorDao();
            SwatchColor swatchColorNew = targetDao.load(__key);
            // The load itself runs outside the lock; only the swap of object and cache is
            // synchronized.
            synchronized (this) {
                swatchColor = swatchColorNew;
                swatchColorIdCache = __key;
            }
        }
        return swatchColor;
    }

    public Long getSwatchColorId() {
        return swatchColorId;
    }

    /** To-one relationship, resolved on first access without throwing DaoException. */
    public SwatchColor resolveSwatchColor() {
        // The isNullSwatchColor flag takes priority over any stored key.
        if (isNullSwatchColor()) {
            return null;
        }
        // Unsaved colors look the swatch color up by key through SwatchColor.findById; saved
        // colors use the lazy load, with a detached-context DaoException turned into null.
        if (isNew()) {
            return SwatchColor.findById(getSwatchColorId());
        } else {
            SwatchColor swatch = null;
            try {
                swatch = loadSwatchColor();
            } catch (DaoException e) {
                // swatch stays null
            }
            return swatch;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Texture loadTexture() {
        Long __key = this.textureId;
        // Same rule as loadSwatchColor: reload only when the cache is null or differs from
        // textureId.
        if (textureIdCache == null || !textureIdCache.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            TextureDao targetDao = daoSession.getTextureDao();
            Texture textureNew = targetDao.load(__key);
            synchronized (this) {
                texture = textureNew;
                textureIdCache = __key;
            }
        }
        return texture;
    }

    public Long getTextureId() {
        return textureId;
    }

    /** The texture's image path (callers load it as the texture image), null without texture. */
    public String getTextureName() {
        final Texture texture = resolveTexture();
        return texture != null ? texture.getImageUrl() : null;
    }

    /** To-one relationship, resolved on first access without throwing DaoException. */
    public Texture resolveTexture() {
        // Unlike resolveSwatchColor there is no null flag; unsaved colors use Texture.load and
        // saved colors turn a DaoException into null.
        if (isNew()) {
            return Texture.load(getTextureId());
        } else {
            Texture result = null;
            try {
                result = loadTexture();
            } catch (DaoException e) {
                // result is null
            }
            return result;
        }
    }

    public Float getTextureScale() {
        return textureScale;
    }

    /**
     * For properties see {@link ColorDao.Properties}.
     */
    public Color(Long id, Integer mR, Integer mG, Integer mB, Integer bleachMode,
                 Double bleachValue, String note, Float textureScale, Integer position,
                 Long swatchColorId, Long textureId, Long colorSampleId, boolean isNullSwatchColor) {
        // Used by ColorDao.readEntity with arguments in column order; no defaults are applied, and
        // both id caches stay null, so the first loadSwatchColor or loadTexture reads from the
        // database.
        this.id = id;
        this.mR = mR;
        this.mG = mG;
        this.mB = mB;
        this.bleachMode = bleachMode;
        this.bleachValue = bleachValue;
        this.note = note;
        this.textureScale = textureScale;
        this.position = position;
        this.swatchColorId = swatchColorId;
        this.textureId = textureId;
        this.colorSampleId = colorSampleId;
        this.isNullSwatchColor = isNullSwatchColor;
    }
}
