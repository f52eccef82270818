/*
 * Holds one harmony row's fields plus a lazily loaded list of its HarmonyColor entries. getColors
 * fetches that list through the session's HarmonyColorDao on first use and caches it.
 * getSwatchColors turns the list into the swatch colors that each entry resolves to. The entity
 * must have a session before any relation is read.
 */
package com.renrito.colorcatch.datamodel;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.DaoException;

public class Harmony {

    public Long id;
    public Integer harmonyType;
    public Long projectId;
    public Integer sampleType;
    public Long photoId;

    /** Used to resolve relations */
    public transient DaoSession daoSession;

    /**
     * Null until getColors first runs. Once set it is not reloaded, so later database changes are
     * not seen through this field.
     */
    public List<HarmonyColor> colors;

    public Harmony() {
    }

    public Harmony(Long id, Integer harmonyType, Long projectId, Integer sampleType, Long photoId) {
        this.id = id;
        this.harmonyType = harmonyType;
        this.projectId = projectId;
        this.sampleType = sampleType;
        this.photoId = photoId;
    }

    /** Called by the DAO when the entity is attached. */
    public void setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        if (daoSession != null) {
            daoSession.getHarmonyDao();
        }
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getHarmonyType() {
        return harmonyType;
    }

    public void setHarmonyType(Integer harmonyType) {
        this.harmonyType = harmonyType;
    }

    public Long getProjectId() {
        return projectId;
    }

    public void setProjectId(Long projectId) {
        this.projectId = projectId;
    }

    public Integer getSampleType() {
        return sampleType;
    }

    public void setSampleType(Integer sampleType) {
        this.sampleType = sampleType;
    }

    public Long getPhotoId() {
        return photoId;
    }

    public void setPhotoId(Long photoId) {
        this.photoId = photoId;
    }

    /**
     * To-many relationship, resolved on first access.
     */
    public List<HarmonyColor> getColors() {
        // The cached list is returned as-is once loaded; only the first call needs a session.
        if (colors == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            HarmonyColorDao targetDao = daoSession.getHarmonyColorDao();
            // id is unboxed to long for findByHarmonyId, so the harmony must have an id, or this
            // line throws NullPointerException.
            List<HarmonyColor> colorsNew = targetDao.findByHarmonyId(id);
            // The query runs outside the lock. If two threads race, the first list stored wins and
            // both calls return that same list.
            synchronized (this) {
                if(colors == null) {
                    colors = colorsNew;
                }
            }
        }
        return colors;
    }

    public List<HarmonyColor> getColorsOrNull() {
        // Turns the detached case into a null result instead of an exception.
        try { return getColors(); } catch (DaoException e) { return null; }
    }

    public List<SwatchColor> getSwatchColors() {

        List<HarmonyColor> harmonyColors = getColors();

        // A null or empty colors list gives null, not an empty list.
        if (harmonyColors == null || harmonyColors.isEmpty()) {
            return null;
        }

        List<SwatchColor> swatchColors = null;

        for (HarmonyColor harmonyColor : harmonyColors) {
            // Entries whose swatch color cannot be found are skipped, so the result can be shorter
            // than the colors list, and it is null if none of them resolve.
            SwatchColor swatchColor = harmonyColor.resolveSwatchColor();
            if (swatchColor != null) {
                if (swatchColors == null) {
                    swatchColors = new ArrayList<>();
                }
                swatchColors.add(swatchColor);
            }
        }

        return swatchColors;
    }

}
