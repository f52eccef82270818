/*
 * Holds one photo's stored fields, its in-memory editing state, and the logic that saves, deletes,
 * names, imports and exports it. Bitmaps, paint actions and the thumbnail live only in memory,
 * since PhotoDao binds just the nine stored columns. The project and the two color samples are
 * to-one relations loaded lazily through the attached DaoSession and cached with the foreign key
 * they were loaded for, so changing an id forces a reload on next access. save writes the color
 * samples before the photo, so their ids are in place when the photo row is written.
 */
package com.renrito.colorcatch.datamodel;

import android.graphics.Bitmap;

import com.renrito.amefird.R;
import com.renrito.colorcatch.ColorcatchApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.greendao.DaoException;
import org.xml.sax.Attributes;
import org.xmlpull.v1.XmlSerializer;

import org.greenrobot.greendao.AbstractDao;
import unnamed.FilesUtils;
import unnamed.PaintAction;
import unnamed.StringUtils;

/**
 * Entity mapped to table "PHOTO".
 */
public class Photo {

	/**
	 * Editing state kept only in memory: PhotoDao binds none of these four fields, so they are
	 * absent from any Photo loaded from the database.
	 */
	public Bitmap bitmap;
	public Bitmap maskBitmap;
	public ArrayList<PaintAction> actions;
	public Bitmap thumbnail;
	
    /**
     * Persisted columns; id stays null until the first insert, which is what isNew tests.
     */
    public Long id;
    public String name;
    public Date aquisitionDate;
    public Date modificationDate;
    public String imageUrl;
    public String photoSignature;
    /**
     * Primitive because PROJECT_ID is declared NOT NULL; a Photo made with the empty constructor
     * holds 0 here until a project id is set.
     */
    public long projectId;
    public Long colorSampleId;
    public Long maskColorSampleId;

    /** Used to resolve relations */
    public transient DaoSession daoSession;

    /** Used for active entity operations. */
    public transient PhotoDao photoDao;

    /**
     * Each relation is paired with the key it was last resolved for; the getters load again only
     * when that cached key differs from the current foreign-key field.
     */
    public Project project;
    public transient Long cachedProjectId;
    public ColorSample colorSample;
    public transient Long cachedColorSampleId;
    public ColorSample maskColorSample;
    public transient Long cachedMaskColorSampleId;

    public Photo() {
    }

    /**
     * Used by PhotoDao.readEntity; the argument order follows the PHOTO column order.
     */
    public Photo(Long id, String name, Date aquisitionDate, Date modificationDate, String imageUrl, String photoSignature, long projectId, Long colorSampleId, Long maskColorSampleId) {
        this.id = id;
        this.name = name;
        this.aquisitionDate = aquisitionDate;
        this.modificationDate = modificationDate;
        this.imageUrl = imageUrl;
        this.photoSignature = photoSignature;
        this.projectId = projectId;
        this.colorSampleId = colorSampleId;
        this.maskColorSampleId = maskColorSampleId;
    }

    /** Binds the entity to the given session and its photo DAO. */
    public void attachDao(DaoSession daoSession) {
        // A null session also clears photoDao, after which delete, updateDao and the relation
        // getters throw DaoException.
        this.daoSession = daoSession;
        photoDao = daoSession != null ? daoSession.getPhotoDao() : null;
    }

    /** An entity without id has not been stored yet. */
    public boolean isNew() {
        return id == null;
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

    public Date getAquisitionDate() {
        return aquisitionDate;
    }

    public void setAquisitionDate(Date aquisitionDate) {
        this.aquisitionDate = aquisitionDate;
    }

    public Date getModificationDate() {
        return modificationDate;
    }

    public void setModificationDate(Date modificationDate) {
        this.modificationDate = modificationDate;
    }
    
    public Date getModificationDateOrNow() {
    	// Fills a missing date on first read and, for a row that already exists, writes it back at
    	// once; a new photo gets the date stored with its first insert.
    	if(modificationDate == null) {
    		modificationDate = new Date();
    		if (!isNew()) updateDao();
    	}
        return modificationDate;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getPhotoSignature() {
        return photoSignature;
    }

    public void setPhotoSignature(String photoSignature) {
        this.photoSignature = photoSignature;
    }
    
    /**
     * Assigns a signature built from prefix and suffix when none is set.
     */
    public String ensureSignature(String prefix, String suffix) {
        if(StringUtils.isEmpty(photoSignature)) {
        	// For example, prefix "p_" and suffix "_2" give "p_photo_2"; an existing non-empty
        	// signature is returned unchanged.
        	photoSignature = prefix + "photo" + suffix;
        	if (!isNew()) updateDao();
        }
        return photoSignature;
    }

    public long getProjectId() {
        return projectId;
    }

    public void setProjectId(long projectId) {
        this.projectId = projectId;
    }

    public Long getColorSampleId() {
        return colorSampleId;
    }

    public void setColorSampleId(Long colorSampleId) {
        this.colorSampleId = colorSampleId;
    }

    public Long getMaskColorSampleId() {
        return maskColorSampleId;
    }

    public void setMaskColorSampleId(Long maskColorSampleId) {
        this.maskColorSampleId = maskColorSampleId;
    }

    /** To-one relationship, resolved on first access. */
    public Project getProject() {
        // The primitive key is boxed for the comparison, so the first call always loads, because
        // cachedProjectId starts null. Later calls load again only after projectId changes.
        long __key = this.projectId;
        if (cachedProjectId == null || !cachedProjectId.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // The load runs outside the lock; only the paired assignment of relation and cached
            // key is synchronized, so readers see the two together.
            Project projectNew = daoSession.getProjectDao().load(__key);
            synchronized (this) {
                project = projectNew;
            	cachedProjectId = __key;
            }
        }
        return project;
    }

    public void setProject(Project project) {
        // Null is refused because projectId is a primitive backing a NOT NULL column.
        if (project == null) {
            throw new DaoException("To-one property 'projectId' has not-null constraint; cannot set to-one to null");
        }    
        synchronized (this) {
            this.project = project;
            // Copying the key into cachedProjectId marks the relation as resolved, so getProject
            // returns this object without a database load.
            projectId = project.getProjectId();
            cachedProjectId = projectId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public ColorSample getColorSample() {
        Long __key = this.colorSampleId;
        // Same scheme with a nullable key: while colorSampleId is null the cache also stays null,
        // so each call reaches load with a null key.
        if (cachedColorSampleId == null || !cachedColorSampleId.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ColorSample colorSampleNew = daoSession.getColorSampleDao().load(__key);
            synchronized (this) {
                colorSample = colorSampleNew;
            	cachedColorSampleId = __key;
            }
        }
        return colorSample;
    }

    public void setColorSample(ColorSample colorSample) {
    	synchronized (this) {
    		this.colorSample = colorSample;
    		// A sample that has not been stored yet has a null id, so colorSampleId becomes null
    		// and currentColorSample then returns this in-memory object instead of loading.
    		colorSampleId = colorSample == null ? null : colorSample.getId();
    		cachedColorSampleId = colorSampleId;
    	}
    }

    /** To-one relationship, resolved on first access. */
    public ColorSample getMaskColorSample() {
        Long __key = this.maskColorSampleId;
        // Same caching scheme as getColorSample, keyed on maskColorSampleId.
        if (cachedMaskColorSampleId == null || !cachedMaskColorSampleId.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ColorSample maskColorSampleNew = daoSession.getColorSampleDao().load(__key);
            synchronized (this) {
                maskColorSample = maskColorSampleNew;
            	cachedMaskColorSampleId = __key;
            }
        }
        return maskColorSample;
    }

    public void setMaskColorSample(ColorSample maskColorSample) {
    	synchronized (this) {
    		this.maskColorSample = maskColorSample;
    		maskColorSampleId = maskColorSample == null ? null : maskColorSample.getId();
    		cachedMaskColorSampleId = maskColorSampleId;
    	}
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        if (photoDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        photoDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void updateDao() {
        if (photoDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        photoDao.update(this);
    }

    /** Deletes both color samples, the image files under the given directory prefix and the entity. */
    public void deleteWithFiles(String directory) {
        // After the first getter call the relation cache answers, so the repeated calls do not
        // reload. The samples are deleted before the photo row, and every step needs an attached
        // session.
        if (getColorSample() != null) {
            getColorSample().delete();
        }
        if (getMaskColorSample() != null) {
            getMaskColorSample().delete();
        }
        // directory is joined to the image URL without a separator, so it must end with one:
        // "/files/" and "Photo_1000" give "/files/Photo_1000".
        FilesUtils.deletePhotoFiles(directory + getImageUrl());
        delete();
    }

    	public void clearActionsFile() {
    		ColorcatchApplication ccApp = ColorcatchApplication.getInstance();
    		// The file removed is named after the application's current photo, which need not be
    		// this one: its image URL plus "_actions.dat", in the app's files directory.
    		File actionsFile = new File(ColorcatchApplication.getAppContext().getFilesDir(), ccApp.currentPhoto.getImageUrl() + "_actions.dat");
            if (actionsFile.exists()) {
            	actionsFile.delete();
            }
            // The painting processor is flagged as changed whether or not a file existed.
            ccApp.paintingProcessor.setChanged(true);
    		if (!isNew()) updateDao();
    	}

    	public void save(DaoSession daoSession) {
    		// The DAO comes from the given session rather than the photoDao field, so a new photo
    		// that was never attached can still be inserted; the update path goes through
    		// updateDao and needs the field.
    		final AbstractDao<Photo, ?> photoDao = daoSession.getPhotoDao();
    		
    		// The sample is saved first, and setColorSample then re-reads its id into
    		// colorSampleId, so the photo row written below refers to the sample's stored id.
    		ColorSample cs = currentColorSample();
    		if(cs != null) {
    			cs.setModified(false);
    			cs.save(daoSession);
    		}
    		setColorSample(this.colorSample);    				
    		
    		// Same order for the mask sample and maskColorSampleId.
    		ColorSample mcs = currentMaskColorSample();
    		if(mcs != null) {
    			mcs.save(daoSession);
    		}
    		setMaskColorSample(this.maskColorSample);
    				
    		if(isNew()) {
    			photoDao.insert(this);
    		} else {
    			updateDao();
    		}
    	}
    	
    	public ColorSample currentColorSample() {
    		// With no stored key, the in-memory field is returned without touching the database,
    		// which covers a sample not yet saved. With a key, the lazy getter runs and needs an
    		// attached session.
    		if (colorSampleId == null) return colorSample;
    		return getColorSample();
    	}
    	public ColorSample currentMaskColorSample() {
    		if (maskColorSampleId == null) return maskColorSample;
    		return getMaskColorSample();
    	}

    	public Project resolveProject() {
    		// A new photo may have no session, so its project is looked up by id; a stored but
    		// detached photo yields null instead of throwing DaoException.
    		if(isNew()) {
    			return Project.findById(getProjectId());
    		}
    		try {
    			return getProject();
    		} catch (DaoException e) {
    			return null;
    		}
    	}
    	
        // default name: the project photo label followed by the next free number
    	public void generateName() {
    		String defaultName =  ColorcatchApplication.getAppContext().getString(R.string.project_photo);
    		int id = 1;
    		Project project = resolveProject();
    		if(project != null) {
    			int max = 0;
    			// max keeps the last matched number and id only grows, so the result is one past
    			// the largest numbered name seen. With label L and names L2, Sketch, L5, id
    			// becomes 3, stays 3, then becomes 6, giving L6.
    			for(Photo photo : project.getPhotos()) {
    				if(photo.getName().startsWith(defaultName)
    						&& photo.getName().substring(defaultName.length()).matches("[0-9]+")
    						) {
    					max = Integer.parseInt(photo.getName().substring(defaultName.length()));
    				}
    				if(max >= id) id = max + 1;
    			}
    		}
    		// Without a resolvable project, the name is the label followed by 1.
    		setName(defaultName + id);
    	}

        public static Photo createForProject(Project project) {
        	// Both dates share one instant. The acquisition date must be set before
        	// makeUniqueImageUrl, which builds the URL from its time.
        	Date now = new Date();
        	Photo p = new Photo();
        	p.setAquisitionDate(now);
        	p.setModificationDate(now);
        	p.setName(defaultPhotoName(project));
        	p.setImageUrl(makeUniqueImageUrl(p));
        	return p;
        }

        /**
         * Builds a photo from imported XML attributes, or returns null when the
         * stored project already holds this photo with the same modification date.
         */
        public static Photo fromXml(Attributes attributes, Project project) {
        	String photoSignature = attributes.getValue("photoSignature");
        	Date modificationDate = StringUtils.parseDate(attributes.getValue("modificationDate"));
        	List<Photo> sameSignature = null;
        	// Duplicate detection runs only for a project that is already stored; a transient
        	// project always gets a new photo.
        	if(!project.isTransient()) {
        		sameSignature = findBySignature(project.getPhotos(), photoSignature);
        	}
        	// findBySignature never returns null, so for a stored project the result is null
        	// exactly when some photo with an equal signature also has an equal modification date.
        	// An equal signature with a different date still yields a new photo rather than
        	// changing the existing one.
        	if(!project.isTransient() && (sameSignature == null
        			|| !sameSignature.isEmpty() && hasSameModificationDate(sameSignature, modificationDate))) {
        		return null;
        	}
        	Photo p = new Photo();
        	p.setPhotoSignature(photoSignature);
        	p.setAquisitionDate(StringUtils.parseDate(attributes.getValue("creationDate")));
        	p.setModificationDate(modificationDate);
        	String name = attributes.getValue("name");
        	if(StringUtils.isNotEmpty(name)) {
        		p.setName(name);
        	} else {
        		p.setName(defaultPhotoName(project));
        	}
        	// The URL is derived from the imported creationDate, so photos with the same creation
        	// time get numbered suffixes.
        	p.setImageUrl(makeUniqueImageUrl(p));
        	return p;
        }
        
        public static String defaultPhotoName(Project project) {
        	@SuppressWarnings("deprecation")
    		String res = ColorcatchApplication.getAppContext().getString(R.string.project_photo);
        	int i = 1;
        	// Numbering counts photos, unlike generateName, which reads the numbers in names: a
        	// project with 3 photos gives the label plus 4 even if that name exists, and a null or
        	// empty list gives the label plus 1.
        	if(project != null && project.getPhotos() != null && !project.getPhotos().isEmpty()) {
        		i = 1 + project.getPhotos().size();        		
        	}
        	return res + i;
        }

		public static List<Photo> findBySignature(List<Photo> photos, String photoSignature) {
			String msg = "We compare imported photo signature " + photoSignature;
			List<Photo> result = new ArrayList<Photo>();
			// Returns an empty list, never null, so callers can test isEmpty directly.
			if(photos == null) return result;
			for (Photo photo : photos) {
				String currentSignature = photo.getPhotoSignature();
				msg = "with actual photo signature " + photoSignature;
				// A photo without a signature never matches.
				if(currentSignature != null && currentSignature.equals(photoSignature)) result.add(photo);
			}
			return result;
		}
		
		public static boolean hasSameModificationDate(List<Photo> photos, Date modificationDate) {
			String msg = "Check modification date " + StringUtils.formatDate(modificationDate);
			// A null or empty list counts as no match.
			if(photos == null || photos.isEmpty()) return false;
			for (Photo photo : photos) {
				Date actualModificationDate = photo.getModificationDate();
				msg = "-- compare to modification date " + StringUtils.formatDate(actualModificationDate);
				// Dates compare by exact millisecond; a stored photo with a null date never matches.
				if(actualModificationDate != null && actualModificationDate.equals(modificationDate)) return true;
			}
			return false;
		}		

		private static boolean containsImageUrl(List<Photo> photos, String imageUrl) {
			for (Photo photo : photos) {
				// Exact, case-sensitive comparison against each stored URL.
				if (imageUrl.equals(photo.getImageUrl())) return true;
			}
			return false;
		}

		public static String makeUniqueImageUrl(Photo photo) {
    		// The base is the acquisition time in milliseconds, e.g. 1000 gives "Photo_1000", so
    		// the acquisition date must be set before this call.
    		String base = "Photo_" + photo.getAquisitionDate().getTime();
    		// Uniqueness is checked through the application's main session, and only rows already
    		// stored are considered.
    		DaoSession mainDaoSession = ColorcatchApplication.getInstance().daoSession;
    		List<Photo> photos = mainDaoSession.getPhotoDao().queryBuilder()
    				.where(PhotoDao.Properties.ImageURL.like("%" + base + "%"))
    				.list();
    		// If "Photo_1000" itself is the single match, the size gives suffix 1 and the result
    		// is "Photo_1000_1".
    		if(photos == null || photos.isEmpty()) return base;
    		// The suffix starts at the number of matches and skips names already taken: two
    		// existing matches give base + "_2" when that name is free. The LIKE pattern also
    		// matches longer names that contain base.
    		int suffix =  photos.size();
    		while(containsImageUrl(photos, base + "_" + suffix)) suffix++;
    		return base + "_" + suffix; 			
		}
		
    	public void writeXml(XmlSerializer serializer) {
    		try {
    			// Reading the date through getModificationDateOrNow may store a new modification
    			// date as a side effect.
    			serializer.startTag("", "photo");
    			serializer.attribute("", "name", StringUtils.emptyIfNull(this.getName()));
    			serializer.attribute("", "creationDate", StringUtils.formatDate(this.getAquisitionDate()));
    			serializer.attribute("", "modificationDate", StringUtils.formatDate(this.getModificationDateOrNow()));
    			serializer.attribute("", "photoSignature", this.getPhotoSignature());

    			// The image and mask are expected in the app's files directory as the image URL
    			// plus ".png" and "_mask.png".
    			String baseName = ColorcatchApplication.getAppContext().getFilesDir().getAbsolutePath() + File.separator + this.getImageUrl();
    			
    			// photo image data
    			serializer.startTag("", "photoImageData");
    				serializer.attribute("", "format", "png");
					serializer.text(StringUtils.encodeFile(baseName + ".png"));
    			serializer.endTag("", "photoImageData");

    			// photo mask image data
    			serializer.startTag("", "photoMaskData");
	    			serializer.attribute("", "format", "png");
					serializer.text(StringUtils.encodeFile(baseName + "_mask.png"));
    			serializer.endTag("", "photoMaskData");
    			
    			// A photo without a mask sample gets ColorSample.copy of its color sample as mask
    			// and is updated in the database before export, so this step needs an attached
    			// entity.
    			if(this.currentMaskColorSample() == null) {
    				this.setMaskColorSample(ColorSample.copy(this.currentColorSample()));
    				this.updateDao();
    			}
    			currentMaskColorSample().writeXml(serializer, true);
    			currentColorSample().writeXml(serializer, false);

    			serializer.endTag("", "photo");
    		} catch(Exception e) {
    			throw new RuntimeException(e);
    		}
    	}	

}
