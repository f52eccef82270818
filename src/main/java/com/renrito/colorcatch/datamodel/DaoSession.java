/*
 * Bundles one DAO per entity type over a single database connection. The constructor clones each
 * master config and gives the clone its own identity scope of the requested type, so sessions do
 * not share cached entities. It then builds each DAO from that config and the session itself, and
 * registers the DAO under its entity class. Entities attached by these DAOs receive this session
 * and use its getters to reach the DAOs of related entities. clear empties all the identity scopes
 * at once.
 */
package com.renrito.colorcatch.datamodel;

import java.util.Map;

import org.greenrobot.greendao.identityscope.IdentityScopeType;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;

public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the master configs; each one holds this session's identity scope for
     * its table.
     */
    public final DaoConfig applicationStateDaoConfig;
    public final DaoConfig colorDaoConfig;
    public final DaoConfig colorSampleDaoConfig;
    public final DaoConfig harmonyDaoConfig;
    public final DaoConfig harmonyColorDaoConfig;
    public final DaoConfig photoDaoConfig;
    public final DaoConfig projectDaoConfig;
    public final DaoConfig swatchDaoConfig;
    public final DaoConfig swatchColorDaoConfig;
    public final DaoConfig swatchPageDaoConfig;
    public final DaoConfig textureDaoConfig;
    public final DaoConfig textureGroupDaoConfig;

    /**
     * Each DAO is created once in the constructor and lives as long as the session.
     */
    public final ApplicationStateDao applicationStateDao;
    public final ColorDao colorDao;
    public final ColorSampleDao colorSampleDao;
    public final HarmonyDao harmonyDao;
    public final HarmonyColorDao harmonyColorDao;
    public final PhotoDao photoDao;
    public final ProjectDao projectDao;
    public final SwatchDao swatchDao;
    public final SwatchColorDao swatchColorDao;
    public final SwatchPageDao swatchPageDao;
    public final TextureDao textureDao;
    public final TextureGroupDao textureGroupDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning leaves the master config unchanged, so initIdentityScope affects only this
        // session. For a class not registered in the DaoMaster, get returns null and the clone
        // call throws NullPointerException.
        applicationStateDaoConfig = daoConfigMap.get(ApplicationStateDao.class).clone();
        // Sets up the cache for this table according to type; with IdentityScopeType.None no
        // objects are cached.
        applicationStateDaoConfig.initIdentityScope(type);

        colorDaoConfig = daoConfigMap.get(ColorDao.class).clone();
        colorDaoConfig.initIdentityScope(type);

        colorSampleDaoConfig = daoConfigMap.get(ColorSampleDao.class).clone();
        colorSampleDaoConfig.initIdentityScope(type);

        harmonyDaoConfig = daoConfigMap.get(HarmonyDao.class).clone();
        harmonyDaoConfig.initIdentityScope(type);

        harmonyColorDaoConfig = daoConfigMap.get(HarmonyColorDao.class).clone();
        harmonyColorDaoConfig.initIdentityScope(type);

        photoDaoConfig = daoConfigMap.get(PhotoDao.class).clone();
        photoDaoConfig.initIdentityScope(type);

        projectDaoConfig = daoConfigMap.get(ProjectDao.class).clone();
        projectDaoConfig.initIdentityScope(type);

        swatchDaoConfig = daoConfigMap.get(SwatchDao.class).clone();
        swatchDaoConfig.initIdentityScope(type);

        swatchColorDaoConfig = daoConfigMap.get(SwatchColorDao.class).clone();
        swatchColorDaoConfig.initIdentityScope(type);

        swatchPageDaoConfig = daoConfigMap.get(SwatchPageDao.class).clone();
        swatchPageDaoConfig.initIdentityScope(type);

        textureDaoConfig = daoConfigMap.get(TextureDao.class).clone();
        textureDaoConfig.initIdentityScope(type);

        textureGroupDaoConfig = daoConfigMap.get(TextureGroupDao.class).clone();
        textureGroupDaoConfig.initIdentityScope(type);

        // The DAOs are built only after all configs exist. Each receives this session so it can
        // hand the session to the entities it attaches.
        applicationStateDao = new ApplicationStateDao(applicationStateDaoConfig, this);
        colorDao = new ColorDao(colorDaoConfig, this);
        colorSampleDao = new ColorSampleDao(colorSampleDaoConfig, this);
        harmonyDao = new HarmonyDao(harmonyDaoConfig, this);
        harmonyColorDao = new HarmonyColorDao(harmonyColorDaoConfig, this);
        photoDao = new PhotoDao(photoDaoConfig, this);
        projectDao = new ProjectDao(projectDaoConfig, this);
        swatchDao = new SwatchDao(swatchDaoConfig, this);
        swatchColorDao = new SwatchColorDao(swatchColorDaoConfig, this);
        swatchPageDao = new SwatchPageDao(swatchPageDaoConfig, this);
        textureDao = new TextureDao(textureDaoConfig, this);
        textureGroupDao = new TextureGroupDao(textureGroupDaoConfig, this);

        // Registration keys each DAO by its entity class, which the base session uses for its
        // generic insert, load and delete calls.
        registerDao(ApplicationState.class, applicationStateDao);
        registerDao(Color.class, colorDao);
        registerDao(ColorSample.class, colorSampleDao);
        registerDao(Harmony.class, harmonyDao);
        registerDao(HarmonyColor.class, harmonyColorDao);
        registerDao(Photo.class, photoDao);
        registerDao(Project.class, projectDao);
        registerDao(Swatch.class, swatchDao);
        registerDao(SwatchColor.class, swatchColorDao);
        registerDao(SwatchPage.class, swatchPageDao);
        registerDao(Texture.class, textureDao);
        registerDao(TextureGroup.class, textureGroupDao);
    }
    
    /**
     * Drops every cached entity in this session's identity scopes. Rows in the database are
     * untouched, and later loads build new objects.
     */
    public void clear() {
        applicationStateDaoConfig.clearIdentityScope();
        colorDaoConfig.clearIdentityScope();
        colorSampleDaoConfig.clearIdentityScope();
        harmonyDaoConfig.clearIdentityScope();
        harmonyColorDaoConfig.clearIdentityScope();
        photoDaoConfig.clearIdentityScope();
        projectDaoConfig.clearIdentityScope();
        swatchDaoConfig.clearIdentityScope();
        swatchColorDaoConfig.clearIdentityScope();
        swatchPageDaoConfig.clearIdentityScope();
        textureDaoConfig.clearIdentityScope();
        textureGroupDaoConfig.clearIdentityScope();
    }

    /**
     * Plain accessors; entities call these through their daoSession field to resolve relations.
     */
    public ApplicationStateDao getApplicationStateDao() {
        return applicationStateDao;
    }

    public ColorDao getColorDao() {
        return colorDao;
    }

    public ColorSampleDao getColorSampleDao() {
        return colorSampleDao;
    }

    public HarmonyDao getHarmonyDao() {
        return harmonyDao;
    }

    public HarmonyColorDao getHarmonyColorDao() {
        return harmonyColorDao;
    }

    public PhotoDao getPhotoDao() {
        return photoDao;
    }

    public ProjectDao getProjectDao() {
        return projectDao;
    }

    public SwatchDao getSwatchDao() {
        return swatchDao;
    }

    public SwatchColorDao getSwatchColorDao() {
        return swatchColorDao;
    }

    public SwatchPageDao getSwatchPageDao() {
        return swatchPageDao;
    }

    public TextureDao getTextureDao() {
        return textureDao;
    }

    public TextureGroupDao getTextureGroupDao() {
        return textureGroupDao;
    }

}
