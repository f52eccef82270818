/*
 * Represents one member of a harmony: its position and the ids of its Harmony and SwatchColor.
 * Each to-one relation caches the loaded object together with the key it was loaded for. When the
 * id field has changed since then, the relation is reloaded through the session's DAO. The
 * relation setters update the id field and the cache key together, so the next get does not query
 * the database.
 */
package com.renrito.colorcatch.datamodel;

import org.greenrobot.greendao.DaoException;

/**
 * Entity mapped to table "HARMONY_COLOR".
 */
public class HarmonyColor {

    public Long id;
    public Integer colorPosition;
    /** Not-null value. */
    public long harmonyId;
    /**
     * Like harmonyId, a primitive long, so an unset value is 0 rather than null.
     */
    public long swatchColorId;

    /** Used to resolve relations */
    public transient DaoSession daoSession;

    public Harmony harmony;
    /**
     * The key the cached harmony was loaded for; null means it has never been loaded.
     */
    public transient Long harmony__resolvedKey;

    public SwatchColor swatchColor;
    public transient Long swatchColor__resolvedKey;


    public HarmonyColor() {
    }

    public HarmonyColor(Long id, Integer colorPosition, long harmonyId, long swatchColorId) {
        this.id = id;
        this.colorPosition = colorPosition;
        this.harmonyId = harmonyId;
        this.swatchColorId = swatchColorId;
    }

    /** Called by the DAO when the entity is attached. */
    public void setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        if (daoSession != null) {
            daoSession.getHarmonyColorDao();
        }
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getColorPosition() {
        return colorPosition;
    }

    public void setColorPosition(Integer colorPosition) {
        this.colorPosition = colorPosition;
    }

    /** Not-null value. */
    public long getHarmonyIdValue() {
        return harmonyId;
    }

    public void setHarmonyIdValue(long harmonyId) {
        this.harmonyId = harmonyId;
    }

    public long getSwatchColorIdValue() {
        return swatchColorId;
    }

    public void setSwatchColorIdValue(long swatchColorId) {
        this.swatchColorId = swatchColorId;
    }

    /** To-one relationship, resolved on first access. */
    public Harmony getHarmony() {
        long __key = this.harmonyId;
        // For example, after a load with harmonyId 5, changing harmonyId to 7 makes the keys
        // differ, so the next call loads harmony 7 anew.
        if (harmony__resolvedKey == null || !harmony__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            HarmonyDao targetDao = daoSession.getHarmonyDao();
            // load can return null when no row has this key. That null is cached under the key and
            // returned until the id changes.
            Harmony harmonyNew = targetDao.load(__key);
            synchronized (this) {
                harmony = harmonyNew;
                harmony__resolvedKey = __key;
            }
        }
        return harmony;
    }

    public void setHarmony(Harmony harmony) {
        if (harmony == null) {
            // harmonyId is a primitive long and cannot hold null, so clearing the relation is
            // refused.
            throw new DaoException("To-one property 'harmonyId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.harmony = harmony;
            // harmony.getId() is unboxed, so the given Harmony must already have an id, or this
            // line throws NullPointerException.
            harmonyId = harmony.getId();
            harmony__resolvedKey = harmonyId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public SwatchColor getSwatchColor() {
        long __key = this.swatchColorId;
        // Same cache check as getHarmony: a reload happens only when swatchColorId differs from
        // the key last loaded.
        if (swatchColor__resolvedKey == null || !swatchColor__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            SwatchColorDao targetDao = daoSession.getSwatchColorDao();
            SwatchColor swatchColorNew = targetDao.load(__key);
            synchronized (this) {
                swatchColor = swatchColorNew;
                swatchColor__resolvedKey = __key;
            }
        }
        return swatchColor;
    }

    public void setSwatchColor(SwatchColor swatchColor) {
        if (swatchColor == null) {
            throw new DaoException("To-one property 'swatchColorId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.swatchColor = swatchColor;
            swatchColorId = swatchColor.getEntityId();
            swatchColor__resolvedKey = swatchColorId;
        }
    }

    /**
     * Chooses how to find the swatch color. An entry without an id looks it up through
     * SwatchColor.findById with swatchColorId. An entry with an id uses the cached relation, and
     * returns null instead of throwing when it has no session.
     */
    public SwatchColor resolveSwatchColor() {
        if (getId() == null) {
            return SwatchColor.findById(getSwatchColorIdValue());
        } else {
            try {
                return getSwatchColor();
            } catch (DaoException e) {
                return null;
            }
        }
    }

}
