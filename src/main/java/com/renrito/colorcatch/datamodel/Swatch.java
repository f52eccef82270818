/*
 * Persistent swatch entity mapped by greenDAO: a named set of pages, each holding colors, with a
 * status code, server id and in-app id. Static helpers use the application's shared DaoSession to
 * find swatches by name, server id or in-app id, to create, delete, rename and re-status them, and
 * to switch the application's current swatch. Instance methods load the pages on demand and search
 * their colors by code, alias or color distance. getPages, update and delete need attach() to have
 * supplied a session first, or they throw DaoException.
 */
package com.renrito.colorcatch.datamodel;

import android.content.res.Resources;
import android.util.Log;

import androidx.annotation.IntegerRes;

import com.renrito.colorcatch.ColorcatchApplication;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.greendao.DaoException;
import org.xmlpull.v1.XmlSerializer;

import org.greenrobot.greendao.AbstractDao;
import unnamed.ColorMath;
import unnamed.LabColor;
import unnamed.Logger;
import org.greenrobot.greendao.query.QueryBuilder;
import unnamed.RgbColor;
import unnamed.StringUtils;

public class Swatch {

    /** Swatch has been desactivated. */
    public static final int SWATCH_STATUS_DESACTIVATE = 0;

    /** Swatch is actif. */
    public static final int SWATCH_STATUS_ACTIF = 1;

    /** Swatch is temporary. */
    public static final int SWATCH_STATUS_TEMPORARY = 2;

    /** Swatch belongs to the shop. */
    public static final int SWATCH_STATUS_SHOP = 3;

    /** Swatch is invisible. */
    public static final int SWATCH_STATUS_INVISIBLE = 4;

    /** Swatch is being imported. */
    public static final int SWATCH_STATUS_IMPORT = 5;

    /** Swatch is actif on web. */
    public static final int SWATCH_STATUS_ACTIF_WEB = 6;

    /**
     * Primary key of the row. getPages passes it to querySwatchPages, and the no-argument
     * constructor leaves it null.
     */
    public Long entityId;
    public String name;
    public Long serverId;
    public String description;
    public String subtitle;
    public String author;
    public String source;
    public String imageUrl;
    public String inappId;
    public Integer position;
    /**
     * Holds one of the SWATCH_STATUS_* codes. isActive unboxes it, so it must be non-null when
     * that is called.
     */
    public Integer status;
    public Date creationDate;
    public String detail;
    public Boolean hasNanoColors;
    public Boolean hasNanoColors2;
    /**
     * May be null in stored rows. isCached turns a null into false and writes that back.
     */
    public Boolean cached;

    /** Used to resolve relations */
    public transient DaoSession daoSession;

    /** Used for active entity operations. */
    public transient SwatchDao swatchDao;

    /**
     * Null means not loaded yet. getPages fills it on first use and resetPages clears it so the
     * next call queries again.
     */
    public List<SwatchPage> pages;

    public Swatch() {
    }

    /**
     * Sets every column but no session, so attach() is still needed before getPages, update or
     * delete.
     */
    public Swatch(Long entityId, String name, Long serverId, String description, String subtitle, String author, String source, String imageUrl, String inappId, Integer position, Integer status, Date creationDate, String detail, Boolean hasNanoColors, Boolean hasNanoColors2, Boolean cached) {
        this.entityId = entityId;
        this.name = name;
        this.serverId = serverId;
        this.description = description;
        this.subtitle = subtitle;
        this.author = author;
        this.source = source;
        this.imageUrl = imageUrl;
        this.inappId = inappId;
        this.position = position;
        this.status = status;
        this.creationDate = creationDate;
        this.detail = detail;
        this.hasNanoColors = hasNanoColors;
        this.hasNanoColors2 = hasNanoColors2;
        this.cached = cached;
    }

    /**
     * Give textual information of a swatch status
     *
     * @param status : the status code
     * @return textual name of the status
     */
    public static String statusToString(int status) {
        // Each known code maps to a padded label. SWATCH_STATUS_IMPORT (5) has no case of its own,
        // so it falls to " unknown " like any undefined code.
        switch (status) {
            case SWATCH_STATUS_DESACTIVATE:
                return " desactivate ";
            case SWATCH_STATUS_ACTIF:
                return " actif";
            case SWATCH_STATUS_TEMPORARY:
                return " temporary ";
            case SWATCH_STATUS_SHOP:
                return " shop ";
            case SWATCH_STATUS_INVISIBLE:
                return " invisible ";
            case SWATCH_STATUS_ACTIF_WEB:
                return " actif web";
            default:
                return " unknown ";
        }
    }

    public static void selectByServerId(int serverId) {
        // An unknown server id leaves the current swatch unchanged. Otherwise the first match
        // becomes current.
        Swatch swatch = findByServerId(serverId);
        if (swatch != null) {
            setCurrentSwatch(swatch);
        }
    }

    /**
     * Makes the given swatch the default one and refreshes the application state.
     *
     * @param newSwatch
     */
    public static void setCurrentSwatch(Swatch newSwatch) {
        ColorcatchApplication catchApplication = ColorcatchApplication.getInstance();
        ApplicationState applicationState = catchApplication.applicationState;
        // The default swatch is replaced even when no application state exists yet. Only an
        // existing state is told to switch and refresh.
        catchApplication.defaultSwatch = newSwatch;
        if (applicationState != null) {
            applicationState.setSwatch(newSwatch);
            applicationState.update();
        }
    }

    public static Swatch createSwatch(String name, long serverId) {
        // Builds a placeholder in import status, with creation date at the epoch (0 ms) and
        // hasNanoColors false, and inserts it at once. Description, author and the other fields
        // stay null until set and saved.
        Swatch catchSwatch = new Swatch();
        catchSwatch.setName(name);
        catchSwatch.setServerId(serverId);
        catchSwatch.setHasNanoColors(false);
        catchSwatch.setCreationDate(new Date(0));
        catchSwatch.setStatus(SWATCH_STATUS_IMPORT);
        ColorcatchApplication.getInstance().daoSession.getSwatchDao().insert(catchSwatch);
        return catchSwatch;
    }

    public static void deleteSwatch(Swatch swatchToDelete) {
        // Loads the pages (this throws DaoException when detached) and gathers every color of
        // every page before anything is deleted. Colors, then pages, then the swatch row itself
        // are removed, so children go before their parent.
        List<SwatchPage> pages = swatchToDelete.getPages();
        List<SwatchColor> colorsToDelete = new ArrayList<>();
        for (SwatchPage page : pages) {
            colorsToDelete.addAll(page.getColors());
        }

        ColorcatchApplication.getInstance().daoSession.getSwatchColorDao().deleteInTx(colorsToDelete);
        ColorcatchApplication.getInstance().daoSession.getSwatchPageDao().deleteInTx(pages);
        swatchToDelete.delete();
    }

    public static void setStatusByServerId(int serverId, int status) {
        // Unknown server ids are ignored. A found swatch gets the new status code and is written
        // back with update().
        Swatch foundSwatch = findByServerId(serverId);
        if (foundSwatch != null) {
            String infos = "Swatch " + foundSwatch.getName() + " not null, we set status " + statusToString(status);
            foundSwatch.setStatus(status);
            foundSwatch.update();
        } else {
            String infos = "No swatch found for swatch server id : " + serverId;
        }
    }

    public static Swatch findByName(String name) {
        // The name must match exactly. When several swatches share it, the first row the query
        // returns wins; null means no match.
        QueryBuilder<Swatch> query = ColorcatchApplication.getInstance().daoSession.getSwatchDao().queryBuilder();
        query.where(SwatchDao.Properties.Name.eq(name));
        List<Swatch> results = query.list();
        if (results.size() == 0) {
            return null;
        }
        return results.get(0);
    }

    public static void renameByServerId(int serverId, String name) {
        Swatch foundSwatch = findByServerId(serverId);
        if (foundSwatch != null) {
            foundSwatch.setName(name);
            foundSwatch.update();
        }
    }

    public static void setNameFromResource(Resources resources, @IntegerRes int ressourceInteger, String name) {
        // The integer resource is read as a server id. The given string is stored in imageUrl, not
        // in name, and then saved.
        Swatch foundSwatch = findByServerId(resources.getInteger(ressourceInteger));
        if (foundSwatch != null) {
            foundSwatch.setImageUrl(name);
            foundSwatch.update();
        }
    }

    public static Swatch findByInappId(String inappId) {
        // Same pattern as findByName, but on the in-app id column: first row or null.
        QueryBuilder<Swatch> query = ColorcatchApplication.getInstance().daoSession.getSwatchDao().queryBuilder();
        query.where(SwatchDao.Properties.SwatchInappID.eq(inappId));
        List<Swatch> results = query.list();
        if (results.size() == 0) {
            return null;
        }
        return results.get(0);
    }

    public static Swatch findByServerId(int serverId) {
        // Shared lookup behind selectByServerId, setStatusByServerId, renameByServerId and
        // setNameFromResource. It returns the first matching row or null.
        QueryBuilder<Swatch> query = ColorcatchApplication.getInstance().daoSession.getSwatchDao().queryBuilder();
        query.where(SwatchDao.Properties.SwatchServerID.eq(serverId));
        List<Swatch> results = query.list();
        if (results.size() == 0) {
            return null;
        }
        return results.get(0);
    }

    public String getInappId() {
        return this.inappId;
    }

    public String getDetail() {
        return this.detail;
    }

    /**
     * Goes through getPages(), so the pages are loaded from the database on first use.
     */
    public SwatchPage getPageByPosition(int pos) {
        int i;
        int nb;
        // Linear scan over the lazily loaded pages. It returns the first page whose position
        // equals pos, or null when none does.
        List<SwatchPage> pages = this.getPages();
        for (i = 0, nb = pages.size(); i < nb; i++) {
            SwatchPage page = pages.get(i);
            if (page.getPosition() == pos) {
                return page;
            }
        }
        return null;
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<SwatchPage> getPages() {
        if (pages == null) {
            final DaoSession localDaoSession = daoSession;
            if (localDaoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // The query runs outside the lock, so two threads may both load. The inner null check
            // keeps whichever list was stored first, so all callers share one list.
            List<SwatchPage> pagesNew = localDaoSession.getSwatchPageDao().querySwatchPages(entityId);
            synchronized (this) {
                if (pages == null) {
                    pages = pagesNew;
                }
            }
        }
        return pages;
    }

    public Long getServerId() {
        return serverId;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void writeXml(XmlSerializer serializer) {
        try {
            // Writes only these two attributes, so the caller must have just opened a start tag. A
            // null serverId fails while unboxing for Long.toString. That failure, like any
            // serializer error, is rethrown as an unchecked RuntimeException.
            serializer.attribute("", "swatchName", this.getName());
            serializer.attribute("", "swatchServerID", Long.toString(this.getServerId()));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public boolean isActive() {
        // Both the app-active and web-active codes count as active. Temporary, shop, invisible,
        // import and deactivated do not.
        return this.status == SWATCH_STATUS_ACTIF || this.status == SWATCH_STATUS_ACTIF_WEB;
    }

    public synchronized void resetPages() {
        // Only drops the cached list. The next getPages() reloads from the database, which is how
        // pages added or removed elsewhere become visible.
        pages = null;
    }

    public SwatchColor findClosestColor(LabColor color) {
        // The search starts from 1000, so only a deltaE below that can win. Strict less-than keeps
        // the earlier color on ties, and null comes back when no page has colors.
        double closestDistance = 1000, distance;
        SwatchColor closestColor = null;
        for (SwatchPage page : this.getPages()) {
            for (SwatchColor cColor : page.getColors()) {
                if ((distance = ColorMath.deltaE(cColor.getLab(), color)) < closestDistance) {
                    closestDistance = distance;
                    closestColor = cColor;
                }
            }
        }
        return closestColor;
    }

    public SwatchColor findClosestColor(RgbColor color) {
        double closestDistance = 1000, distance;
        SwatchColor closestColor = null;
        for (SwatchPage page : this.getPages()) {
            for (SwatchColor cColor : page.getColors()) {
                // Passes each color's hue/saturation/value triple from getHsv() and the given
                // color to ColorMath.rgbDistance. The ceiling and tie rule are the same as in the
                // Lab version.
                if ((distance = ColorMath.rgbDistance(cColor.getHsv(), color)) < closestDistance) {
                    closestDistance = distance;
                    closestColor = cColor;
                }
            }
        }
        return closestColor;
    }

    public SwatchColor findColorByName(String name) {
        for (SwatchPage page : this.getPages()) {
            for (SwatchColor cColor : page.getColors()) {
                // Compares the color's code field with the argument, so every color searched must
                // have a non-null code.
                if (cColor.getCode().equals(name)) {
                    return cColor;
                }
            }
        }
        return null;
    }

    public List<SwatchColor> findColorsByName(String name) {
        // Returns null rather than an empty list when nothing matches, so callers must check for
        // null.
        List<SwatchColor> result = null;
        for (SwatchPage page : this.getPages()) {
            for (SwatchColor cColor : page.getColors()) {
                if (cColor.getCode().equals(name)) {
                    if (result == null) {
                        result = new ArrayList<>();
                    }
                    result.add(cColor);
                }
            }
        }
        return result;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public void setHasNanoColors2(Boolean hasNanoColors2) {
        this.hasNanoColors2 = hasNanoColors2;
    }

    public void setHasNanoColors(Boolean hasNanoColors2) {
        this.hasNanoColors = hasNanoColors2;
    }

    public void setEntityId(Long entityId) {
        this.entityId = entityId;
    }

    public void setCached(Boolean cached) {
        this.cached = cached;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    /**
     * called by internal mechanisms, do not call yourself.
     */
    public void attach(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity: session and DAO both become null, and later update,
        // delete or getPages throw DaoException.
        swatchDao = daoSession != null ? daoSession.getSwatchDao() : null;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public SwatchColor findColorByCode(String code) {
        // Cut to 20 characters because SwatchColor's convenience constructor stores secondaryCode
        // and alias truncated to the same length. A longer input would otherwise never match.
        code = StringUtils.truncate(code, 20);
        for (SwatchPage page : this.getPages()) {
            for (SwatchColor swatchColor : page.getColors()) {
                // Each color needs non-null secondaryCode and alias here. A match on either one
                // returns the first such color across pages in order.
                if (swatchColor.getSecondaryCode().equals(code) || swatchColor.getAlias().equals(code)) {
                    return swatchColor;
                }
            }
        }
        return null;
    }

    public void setInappId(String inappId) {
        this.inappId = inappId;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    /**
     * Convenient call for {@link AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        if (swatchDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Removes only this row. deleteSwatch deletes the colors and pages first and then calls
        // this.
        swatchDao.delete(this);
    }

    public void setServerId(Long serverId) {
        this.serverId = serverId;
    }

    public String getDescription() {
        return description;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public SwatchColor findExistingColor(SwatchColor swatchColor) {
        // Reads the session field directly, so the swatch must be attached. The query looks on the
        // same page and position for a color whose Name column differs from the given color's
        // code, and returns the first such row or null.
        QueryBuilder<SwatchColor> query = daoSession.getSwatchColorDao().queryBuilder();
        query.where(SwatchColorDao.Properties.SwatchPageId.eq(swatchColor.getPageId()),
                SwatchColorDao.Properties.SwatchPagePosition.eq(swatchColor.getPosition()),
                SwatchColorDao.Properties.Name.notEq(swatchColor.getCode()));
        List<SwatchColor> results = query.list();
        if (results.size() == 0) {
            return null;
        }
        return results.get(0);
    }

    public void update() {
        if (swatchDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        swatchDao.update(this);
    }

    public Integer getPosition() {
        return position;
    }

    public SwatchColor getFirstColor() {
        // Assumes at least one page and at least one color on the first page. An empty list makes
        // get(0) throw.
        return getPages().get(0).getColors().get(0);
    }

    public Boolean getHasNanoColors2() {
        // Every read is logged at verbose level, as in getHasNanoColors.
        Logger.log(Log.VERBOSE, "Swatch", "Swatch hasNanoColors2 " + hasNanoColors2);
        return hasNanoColors2;
    }

    public Boolean getHasNanoColors() {
        Logger.log(Log.VERBOSE, "Swatch", "Swatch hasNanoColors " + hasNanoColors);
        return hasNanoColors;
    }

    public Long getEntityId() {
        return entityId;
    }

    public Boolean getCached() {
        return cached;
    }

    public boolean isCached() {
        // Repairs a null flag by setting false and persisting it, so the first call that sees null
        // needs an attached entity.
        if (cached == null) {
            cached = false;
            this.update();
        }
        return cached;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getName() {
        return name;
    }

    public String getSource() {
        return source;
    }

    public String getAuthor() {
        return author;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public Integer getStatus() {
        return status;
    }

    @Override
    public String toString() {
        String text = "";
        // Shows entity id, name and server id; null values print as "null".
        text += "[Swatch (id:" + this.getEntityId() + ")=" + this.getName() + " - serverID = " + this.getServerId() + "]";
        return text;
    }


}
