/*
 * Holds a texture row and links it to its texture group through groupId. getTextureGroup loads the
 * group lazily, and setTextureGroup keeps groupId and the cache in step. writeXml and the static
 * findByXmlName and fromXml form an export and import pair keyed on the texture name and its
 * group's name. Export writes both names and, for images under imports/, the image data. Import
 * either finds a stored texture with the same pair or stores a new one in a group of that name,
 * creating the group first. The static lookups use the application-wide session.
 */
package com.renrito.colorcatch.datamodel;

import com.renrito.colorcatch.ColorcatchApplication;

import java.io.File;
import java.util.List;

import org.greenrobot.greendao.DaoException;
import org.xml.sax.Attributes;
import org.xmlpull.v1.XmlSerializer;

import unnamed.StringUtils;

/**
 * Entity mapped to table "TEXTURE": an image laid under a color, from a texture group.
 * Imported textures keep their image under "imports/textures/" in the files directory.
 */
public class Texture {

    /**
     * Row id; null until inserted.
     */
    public Long id;
    public String name;
    public String imageUrl;
    /**
     * Nullable key of the group; null means the texture has no group.
     */
    public Long groupId;
    public Long textureId;
    public Integer textureStatus;

    /** Used to resolve relations */
    public transient DaoSession daoSession;

    /** Used for active entity operations. */
    public transient TextureDao myDao;

    public TextureGroup textureGroup;
    /**
     * Key the cached group was loaded for.
     */
    public transient Long cachedGroupId;

    public Texture() {
    }

    public Texture(Long id, String name, String imageUrl, Long groupId, Long textureId, Integer textureStatus) {
        this.id = id;
        this.name = name;
        this.imageUrl = imageUrl;
        this.groupId = groupId;
        this.textureId = textureId;
        this.textureStatus = textureStatus;
    }

    /** Returns the texture with this row id, or null when the id is null or unknown. */
    public static Texture load(Long id) {
        // Avoids passing a null key to the DAO.
        if (id == null) {
            return null;
        }
        return ColorcatchApplication.getInstance().daoSession.getTextureDao().load(id);
    }

    /**
     * Finds the stored texture written by writeXml: same name, in a group of the same name.
     * Returns null when there is none.
     */
    public static Texture findByXmlName(Attributes attributes) {
        String name = attributes.getValue("name");
        // A missing group attribute reads as empty, which matches a texture with no group or a
        // group whose name is null or empty.
        String groupName = StringUtils.emptyIfNull(attributes.getValue("textureGroup"));
        List<Texture> textures = ColorcatchApplication.getInstance().daoSession.getTextureDao().queryBuilder()
                .where(TextureDao.Properties.Name.eq(name))
                .list();
        // Several textures may share a name, so the group name decides; the first texture whose
        // group matches is returned.
        for (Texture texture : textures) {
            TextureGroup group = texture.getTextureGroup();
            // Each candidate's group is loaded here, one lookup per texture.
            if (groupName.equals(group != null ? StringUtils.emptyIfNull(group.getName()) : "")) {
                return texture;
            }
        }
        return null;
    }

    /**
     * Stores a new texture read from an xml node, in the group of that name (created when
     * missing). The image url is set once the image data has been saved.
     */
    public static Texture fromXml(Attributes attributes) {
        DaoSession daoSession = ColorcatchApplication.getInstance().daoSession;
        String groupName = StringUtils.emptyIfNull(attributes.getValue("textureGroup"));
        List<TextureGroup> groups = daoSession.getTextureGroupDao().queryBuilder()
                .where(TextureGroupDao.Properties.Name.eq(groupName))
                .list();
        TextureGroup group;
        // Groups are matched by exact name; a missing group is inserted now so it has an id before
        // the texture refers to it.
        if (groups.isEmpty()) {
            group = new TextureGroup();
            group.setName(groupName);
            daoSession.getTextureGroupDao().insert(group);
        } else {
            // When several groups share the name, the first one listed is used.
            group = groups.get(0);
        }
        Texture texture = new Texture();
        texture.setName(StringUtils.emptyIfNull(attributes.getValue("name")));
        // Needs the group already inserted, because setTextureGroup copies the group's id into
        // groupId.
        texture.setTextureGroup(group);
        daoSession.getTextureDao().insert(texture);
        group.resetTextures();
        return texture;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void attach(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session leaves myDao null, so update throws until the texture is attached again.
        myDao = daoSession != null ? daoSession.getTextureDao() : null;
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

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public Long getTextureId() {
        return textureId;
    }

    public void setTextureId(Long textureId) {
        this.textureId = textureId;
    }

    public Integer getTextureStatus() {
        return textureStatus;
    }

    public void setTextureStatus(Integer textureStatus) {
        this.textureStatus = textureStatus;
    }

    /** To-one relationship, resolved on first access. */
    public TextureGroup getTextureGroup() {
        Long __key = this.groupId;
        // With no group, both keys are null, so this branch runs on every call and still requires
        // the session, but no load happens.
        if (cachedGroupId == null || !cachedGroupId.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // The load runs outside the lock; the lock only keeps textureGroup and cachedGroupId
            // set together.
            TextureGroup groupNew = __key == null ? null : daoSession.getTextureGroupDao().load(__key);
            synchronized (this) {
                textureGroup = groupNew;
                cachedGroupId = __key;
            }
        }
        return textureGroup;
    }

    /** Sets the to-one relationship and caches its key. */
    public void setTextureGroup(TextureGroup textureGroup) {
        synchronized (this) {
            this.textureGroup = textureGroup;
            // A group that has not been inserted has no id, so groupId becomes null.
            groupId = textureGroup == null ? null : textureGroup.getId();
            cachedGroupId = groupId;
        }
    }

    /** Label of this texture under a swatch color, e.g. "Linen - Red". */
    public String glazedOverWith(String swatchName) {
        // A null or empty swatch name gives the texture name alone.
        if (StringUtils.isEmpty(swatchName)) {
            return name;
        }
        return name + " - " + swatchName;
    }

    /**
     * Writes a texture node inside the current color node. Only an imported texture carries its
     * image, as Base64; a texture shipped with the app is found again by its names.
     */
    public void writeXml(XmlSerializer serializer) {
        try {
            serializer.startTag("", "texture");
            serializer.attribute("", "name", StringUtils.emptyIfNull(getName()));
            TextureGroup group = getTextureGroup();
            serializer.attribute("", "textureGroup", group != null ? StringUtils.emptyIfNull(group.getName()) : "");
            String url = getImageUrl();
            // Only urls starting with imports/ carry image data; any other texture is written with
            // its names only.
            if (url != null && url.startsWith("imports/")) {
                // The format is the text after the last dot, e.g. imports/textures/linen.png gives
                // png.
                serializer.attribute("", "format", url.substring(url.lastIndexOf(".") + 1));
                // The relative url is resolved against the app's files directory.
                serializer.text(StringUtils.encodeFile(ColorcatchApplication.getAppContext().getFilesDir().getAbsolutePath() + File.separator + url));
            }
            serializer.endTag("", "texture");
        } catch (Exception e) {
            // Serializer and file errors are rethrown unchecked, which ends the export.
            throw new RuntimeException(e);
        }
    }

    /** Entity must be attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }
}
