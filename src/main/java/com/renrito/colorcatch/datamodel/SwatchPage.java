/*
 * Holds one swatch page row and resolves its links lazily. getSwatch loads the owning swatch by
 * swatchId, and getColors loads the page's colors; each result stays cached on the entity until
 * the key changes or resetColors clears the list. The DAO calls attach when it loads or inserts
 * the page, which hands over the session that relations and update, delete and refresh need. A
 * page that was never attached throws DaoException from all of them. createColor turns an import
 * string into a stored color and clears the cached list so the next getColors sees it.
 */
package com.renrito.colorcatch.datamodel;

import com.renrito.colorcatch.ColorcatchApplication;

import java.util.List;

import org.greenrobot.greendao.DaoException;

import unnamed.ColorMath;
import unnamed.LabColor;
import unnamed.RgbColor;
import unnamed.StringUtils;

/**
 * Entity mapped to table "SWATCH_PAGE": one page of a swatch, holding its colors by position.
 */
public class SwatchPage {

    /**
     * Row id; null until the page is inserted, when the DAO writes the new row id back here.
     */
    public Long entityId;
    /** Number of color places on the page; a new color takes the next one. */
    public Integer colorCount;
    /** Page number inside the swatch. */
    public Integer position;
    /**
     * Key of the owning swatch; it is a primitive, so it is always bound and its column is NOT
     * NULL.
     */
    public long swatchId;
    public String name;
    public String description;
    public String imageURL;

    /** Used to resolve relations */
    public transient DaoSession daoSession;

    /** Used for active entity operations. */
    public transient SwatchPageDao myDao;

    /**
     * Swatch loaded for cachedSwatchId; it is only current while that key still equals swatchId.
     */
    public Swatch swatch;
    /**
     * Key the cached swatch was loaded for; null means nothing has been loaded yet.
     */
    public transient Long cachedSwatchId;

    /**
     * Cached colors of this page; null means not loaded, so the next getColors queries again.
     */
    public List<SwatchColor> colors;

    public SwatchPage() {
    }

    /**
     * Argument order follows the table columns, in the order readEntity passes them.
     */
    public SwatchPage(Long entityId, Integer colorCount, Integer position, long swatchId, String name, String description, String imageURL) {
        this.entityId = entityId;
        this.colorCount = colorCount;
        this.position = position;
        this.swatchId = swatchId;
        this.name = name;
        this.description = description;
        this.imageURL = imageURL;
    }

    public SwatchPage(Long entityId, Integer colorCount, Integer position, long swatchId, String name, String description) {
        // imageURL stays null.
        this(entityId, colorCount, position, swatchId, name, description, null);
    }

    /** called by internal mechanisms, do not call yourself. */
    public void attach(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session leaves myDao null, so update, delete and refresh throw until the page is
        // attached again.
        myDao = daoSession != null ? daoSession.getSwatchPageDao() : null;
    }

    public Long getEntityId() {
        return entityId;
    }

    public void setEntityId(Long entityId) {
        this.entityId = entityId;
    }

    public Integer getColorCount() {
        return colorCount;
    }

    public void setColorCount(Integer colorCount) {
        this.colorCount = colorCount;
    }

    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public long getSwatchId() {
        return swatchId;
    }

    public void setSwatchId(long swatchId) {
        this.swatchId = swatchId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    /** To-one relationship, resolved on first access. */
    public Swatch getSwatch() {
        long __key = this.swatchId;
        // Reloads when nothing is cached or swatchId changed since the last load, e.g. after
        // setSwatchId(7) a swatch cached for key 5 is replaced.
        if (cachedSwatchId == null || !cachedSwatchId.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // The load runs outside the lock; the lock only keeps swatch and cachedSwatchId set
            // together.
            Swatch swatchNew = daoSession.getSwatchDao().load(__key);
            synchronized (this) {
                swatch = swatchNew;
                cachedSwatchId = __key;
            }
        }
        return swatch;
    }

    /**
     * To-many relationship, resolved on first access (and after reset), ordered by position.
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<SwatchColor> getColors() {
        if (colors == null) {
            final DaoSession localDaoSession = daoSession;
            if (localDaoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // Queried by this page's row id, so the page must have been stored for its colors to
            // be found.
            List<SwatchColor> colorsNew = localDaoSession.getSwatchColorDao().loadSwatchesForPage(entityId);
            synchronized (this) {
                // Checked again under the lock, so when two threads load at once the first stored
                // list is kept and both return it.
                if (colors == null) {
                    colors = colorsNew;
                }
            }
        }
        return colors;
    }

    /** The next getColors() call queries the database again. */
    public synchronized void resetColors() {
        colors = null;
    }

    /**
     * Adds a color read from an import to this page and stores it. The infos are an "RGB#..." or
     * "LAB#..." string; the model not given is computed from the other one.
     */
    public SwatchColor createColor(String code, String name, String infos) {
        RgbColor rgb = null;
        LabColor lab = null;
        // Normalized before the prefix tests; when it starts with neither prefix, both models stay
        // null and the color is stored with its codes and names only.
        String normalized = StringUtils.normalizeInfos(infos);
        if (StringUtils.isNotEmpty(normalized) && normalized.startsWith("RGB")) {
            rgb = SwatchColor.parseRgbInfos(normalized);
            lab = ColorMath.rgbToLab(rgb);
        } else if (StringUtils.isNotEmpty(normalized) && normalized.startsWith("LAB")) {
            lab = SwatchColor.parseLabInfos(normalized);
            rgb = ColorMath.labToRgb(lab);
        }
        SwatchColor color = new SwatchColor();
        color.setCode(code);
        color.setName(name);
        // The secondary code and alias come from the code and name with a limit of 20 passed to
        // StringUtils.truncate.
        color.setSecondaryCode(StringUtils.truncate(code, 20));
        color.setAlias(StringUtils.truncate(name, 20));
        if (rgb != null) {
            // Components are rounded to whole numbers, e.g. 127.6 becomes 128 and 127.4 becomes
            // 127.
            int red = (int) Math.round(rgb.red), green = (int) Math.round(rgb.green), blue = (int) Math.round(rgb.blue);
            color.setRed(red);
            color.setGreen(green);
            color.setBlue(blue);
            // No device measure comes with an import: the device RGB columns take the same values.
            color.setHue(red);
            color.setSaturation(green);
            color.setValue(blue);
            // Lab values are stored unrounded.
            color.setLabL(lab.lightness);
            color.setLabA(lab.greenRed);
            color.setLabB(lab.blueYellow);
        }
        // A page without a count gets zero here, before the color is tied to it.
        if (colorCount == null) {
            colorCount = 0;
        }
        color.attachToPage(this);
        // Inserted through the application's session rather than this page's own, so this call
        // does not check whether the page is attached.
        ColorcatchApplication.getInstance().daoSession.getSwatchColorDao().insert(color);
        // Cleared after the insert so the next getColors query includes the new color.
        resetColors();
        return color;
    }

    /** Entity must be attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** Entity must be attached to an entity context. */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Reloads the row and drops the cached colors. Entity must be attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
        // The reloaded row may differ, so the cached colors are dropped too and read again on next
        // access.
        resetColors();
    }
}
