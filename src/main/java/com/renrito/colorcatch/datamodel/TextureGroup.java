/*
 * Holds one TEXTURE_GROUP row and, once attached to a DaoSession, loads its textures and writes
 * itself back through that session. TextureGroupDao fills the fields from a cursor and calls
 * attach on every entity it manages. Both getTextures and update need that attachment and throw
 * DaoException without it. The texture list is cached in the textures field until resetTextures
 * clears it.
 */
package com.renrito.colorcatch.datamodel;

import java.util.List;

import org.greenrobot.greendao.DaoException;

/**
 * Entity mapped to table "TEXTURE_GROUP": a named set of textures.
 */
public class TextureGroup {

    public Long id;
    public String name;
    public Long textureGroupId;
    public Integer textureGroupStatus;

    /** Used to resolve relations */
    public transient DaoSession daoSession;

    /** Used for active entity operations. */
    public transient TextureGroupDao myDao;

    /**
     * Cached result of getTextures; null means not loaded yet, or cleared by resetTextures.
     */
    public List<Texture> textures;

    public TextureGroup() {
    }

    public TextureGroup(Long id, String name, Long textureGroupId, Integer textureGroupStatus) {
        this.id = id;
        this.name = name;
        this.textureGroupId = textureGroupId;
        this.textureGroupStatus = textureGroupStatus;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void attach(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session detaches the entity: myDao becomes null too, so a later update throws.
        myDao = daoSession != null ? daoSession.getTextureGroupDao() : null;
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

    public Long getTextureGroupId() {
        return textureGroupId;
    }

    public void setTextureGroupId(Long textureGroupId) {
        this.textureGroupId = textureGroupId;
    }

    public Integer getTextureGroupStatus() {
        return textureGroupStatus;
    }

    public void setTextureGroupStatus(Integer textureGroupStatus) {
        this.textureGroupStatus = textureGroupStatus;
    }

    /** To-many relationship, resolved on first access (and after reset), ordered by name. */
    public List<Texture> getTextures() {
        if (textures == null) {
            final DaoSession localDaoSession = daoSession;
            if (localDaoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // The query runs outside the lock and uses this group's id. If two threads load at
            // once, both query, and the list stored first is the one every caller gets; the other
            // result is dropped.
            List<Texture> texturesNew = localDaoSession.getTextureDao().findByGroupId(id);
            synchronized (this) {
                if (textures == null) {
                    textures = texturesNew;
                }
            }
        }
        return textures;
    }

    /** The next getTextures() call queries the database again. */
    public synchronized void resetTextures() {
        textures = null;
    }

    /** Entity must be attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }
}
