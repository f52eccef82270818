/*
 * Holds one row of persisted application state as a greenDAO entity: plain fields mapped to
 * columns by ApplicationStateDao, plus a lazily loaded Swatch referenced by defaultSwatchId. A DAO
 * attaches a session through attachToDaoSession, which getSwatch and update need. A detached
 * instance throws DaoException from both methods, while the plain getters and setters work without
 * a session.
 */
package com.renrito.colorcatch.datamodel;

import org.greenrobot.greendao.DaoException;

public class ApplicationState {

    //region Constants
    public static int COLOR_CREATION_TYPE_DEFAULT = 1;
    /**
     * SWATCH shares the value 1 with DEFAULT, so a stored 1 cannot tell the two apart.
     */
    public static int COLOR_CREATION_TYPE_SWATCH = 1;
    public static int COLOR_CREATION_TYPE_COLORCATCH = 2;
    public static int COLOR_CREATION_TYPE_SEARCH = 3;
    public static int COLOR_CREATION_TYPE_WHEEL = 0;
    public static int COLOR_CREATION_TYPE_CLOSESTCOLOR = 4;
    //endregion

    //region Members
    public Long id;
    public Double appVersion;
    public String colorcatchPass;
    public String colorcatchSN;
    public Boolean didInAppRestore;
    public Integer workingColorPos;
    public Long defaultSwatchId;

    /**
     * Cached result of getSwatch; it is reused only while swatch__resolvedKey equals
     * defaultSwatchId.
     */
    public Swatch swatch;

    /** Used to resolve relations */
    public transient DaoSession daoSession;

    /** Used for active entity operations. */
    public transient ApplicationStateDao myDao;

    /** Key the cached swatch was resolved for. */
    public transient Long swatch__resolvedKey;
    //endregion

    //region Methods
    public ApplicationState(Long id, Double appVersion, String colorcatchPass, String colorcatchSN,
                            Boolean didInAppRestore, Integer workingColorPos, Long defaultSwatchId) {
        this.id = id;
        this.appVersion = appVersion;
        this.colorcatchPass = colorcatchPass;
        this.colorcatchSN = colorcatchSN;
        this.didInAppRestore = didInAppRestore;
        this.workingColorPos = workingColorPos;
        this.defaultSwatchId = defaultSwatchId;
    }

    public ApplicationState() {
    }

    /** Binds this entity to a DAO session. */
    public void attachToDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears the DAO, leaving the entity detached so update throws.
        myDao = daoSession != null ? daoSession.getApplicationStateDao() : null;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Double getAppVersion() {
        return this.appVersion;
    }

    public void setAppVersion(Double appVersion) {
        this.appVersion = appVersion;
    }

    public String getColorcatchPass() {
        return this.colorcatchPass;
    }

    public void setColorcatchPass(String colorcatchPass) {
        this.colorcatchPass = colorcatchPass;
    }

    public String getColorcatchSN() {
        return this.colorcatchSN;
    }

    public void setColorcatchSN(String colorcatchSN) {
        this.colorcatchSN = colorcatchSN;
    }

    public Boolean getDidInAppRestore() {
        return this.didInAppRestore;
    }

    public void setDidInAppRestore(Boolean didInAppRestore) {
        this.didInAppRestore = didInAppRestore;
    }

    public Integer getWorkingColorPos() {
        return this.workingColorPos;
    }

    public void setWorkingColorPos(Integer workingColorPos) {
        this.workingColorPos = workingColorPos;
    }

    public Long getDefaultSwatchId() {
        return this.defaultSwatchId;
    }

    public void setDefaultSwatchId(Long defaultSwatchId) {
        this.defaultSwatchId = defaultSwatchId;
    }

    /** To-one relationship, resolved on first access. */
    public Swatch getSwatch() {
        Long __key = this.defaultSwatchId;
        // Reloads whenever the id has changed since the last resolve: resolved for 5, then
        // setDefaultSwatchId(7), loads 7 on the next call. A null id leaves the resolved key null,
        // so every call with a null id goes to the DAO again.
        if (swatch__resolvedKey == null || !swatch__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            SwatchDao targetDao = daoSession.getSwatchDao();
            Swatch swatchNew = targetDao.load(__key);
            // The load runs outside the lock; the swatch and its key are then assigned together
            // under the same lock setSwatch uses.
            synchronized (this) {
                swatch = swatchNew;
                swatch__resolvedKey = __key;
            }
        }
        return swatch;
    }

    public void setSwatch(Swatch swatch) {
        synchronized (this) {
            this.swatch = swatch;
            // Keeps the id and resolved key in step, so the next getSwatch returns this object
            // without a load; a null swatch clears the id.
            defaultSwatchId = swatch == null ? null : swatch.getEntityId();
            swatch__resolvedKey = defaultSwatchId;
        }
    }

    /**
     * Entity must be attached to a DAO session.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }
    //endregion
}
