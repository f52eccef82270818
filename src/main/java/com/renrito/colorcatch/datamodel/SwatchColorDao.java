/*
 * Maps SwatchColor objects to rows of the SQLite table SWATCH_COLOR through greenDAO's
 * AbstractDao. Each column has one fixed ordinal that is shared by Properties, the CREATE TABLE
 * column list, the statement bind index (ordinal + 1) and the cursor position (offset + ordinal),
 * so adding or moving a column means changing all four together. Writes clear the statement and
 * then bind the entity's getters, and reads either build a new entity or refresh an existing one
 * from a cursor row. After an insert, the new row id is written back into the entity. The
 * DaoSession passed to the constructor is handed to each attached entity, and loadSwatchesForPage
 * builds one shared page-filtered query on first use, which each thread copies before binding a
 * page id.
 */
package com.renrito.colorcatch.datamodel;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * DAO for table "SWATCH_COLOR".
*/
public class SwatchColorDao extends AbstractDao<SwatchColor, Long> {

    /**
     * Table name used by greenDAO; createTable and dropTable spell the same name out as a literal,
     * so the two must stay equal.
     */
    public static final String TABLENAME = "SWATCH_COLOR";

    /**
     * Properties of entity SwatchColor.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property takes an ordinal, a Java type, a property name, a primary-key flag and a
         * column name; the ordinal must equal the column's position in createTable and in
         * readEntity. Only Id has the primary-key flag, and it is stored in column "_id".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * The getters and setters that fill this column are getCode and setCode, not a name
         * accessor, so match columns by index in bindValues and readEntity rather than by name.
         */
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Name2 = new Property(2, String.class, "name2", false, "NAME2");
        public final static Property CR = new Property(3, Integer.class, "cR", false, "C_R");
        public final static Property CG = new Property(4, Integer.class, "cG", false, "C_G");
        public final static Property CB = new Property(5, Integer.class, "cB", false, "C_B");
        public final static Property SR = new Property(6, Integer.class, "sR", false, "S_R");
        public final static Property SG = new Property(7, Integer.class, "sG", false, "S_G");
        public final static Property SB = new Property(8, Integer.class, "sB", false, "S_B");
        /**
         * The NANO and LAB properties are Double and map to REAL columns; the C, S, CMYK,
         * REFLECTANCE and position properties are Integer and map to INTEGER columns.
         */
        public final static Property NanoR = new Property(9, Double.class, "nanoR", false, "NANO_R");
        public final static Property NanoG = new Property(10, Double.class, "nanoG", false, "NANO_G");
        public final static Property NanoB = new Property(11, Double.class, "nanoB", false, "NANO_B");
        public final static Property Nano2R = new Property(12, Double.class, "nano2R", false, "NANO2_R");
        public final static Property Nano2G = new Property(13, Double.class, "nano2G", false, "NANO2_G");
        public final static Property Nano2B = new Property(14, Double.class, "nano2B", false, "NANO2_B");
        public final static Property CmykC = new Property(15, Integer.class, "cmykC", false, "CMYK_C");
        public final static Property CmykM = new Property(16, Integer.class, "cmykM", false, "CMYK_M");
        public final static Property CmykY = new Property(17, Integer.class, "cmykY", false, "CMYK_Y");
        public final static Property CmykK = new Property(18, Integer.class, "cmykK", false, "CMYK_K");
        public final static Property LabL = new Property(19, Double.class, "labL", false, "LAB_L");
        public final static Property LabA = new Property(20, Double.class, "labA", false, "LAB_A");
        public final static Property LabB = new Property(21, Double.class, "labB", false, "LAB_B");
        public final static Property Reflectance = new Property(22, Integer.class, "reflectance", false, "REFLECTANCE");
        public final static Property NameForSearch = new Property(23, String.class, "nameForSearch", false, "NAME_FOR_SEARCH");
        public final static Property Name2ForSearch = new Property(24, String.class, "name2ForSearch", false, "NAME2_FOR_SEARCH");
        public final static Property TextureImageURL = new Property(25, String.class, "textureImageURL", false, "TEXTURE_IMAGE_URL");
        public final static Property SwatchPagePosition = new Property(26, Integer.class, "swatchPagePosition", false, "SWATCH_PAGE_POSITION");
        /**
         * This is the only property with the primitive type long, matching the NOT NULL column.
         * Both bindValues methods bind it without a null check, and both readEntity methods read
         * it without an isNull test.
         */
        public final static Property SwatchPageId = new Property(27, long.class, "swatchPageId", false, "SWATCH_PAGE_ID");
    };

    /**
     * Kept so that attachEntity can pass the same session to every entity this DAO attaches.
     */
    public DaoSession daoSession;

    public SwatchColorDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // For example, createTable(db, true) runs CREATE TABLE IF NOT EXISTS "SWATCH_COLOR" (...),
        // which does nothing when the table already exists; with false, SQLite raises an error if
        // it does.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The trailing comments give each column's ordinal and property name; the order here fixes
        // the positions that readEntity reads.
        db.execSQL("CREATE TABLE " + constraint + "\"SWATCH_COLOR\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"NAME2\" TEXT," + // 2: name2
                "\"C_R\" INTEGER," + // 3: cR
                "\"C_G\" INTEGER," + // 4: cG
                "\"C_B\" INTEGER," + // 5: cB
                "\"S_R\" INTEGER," + // 6: sR
                "\"S_G\" INTEGER," + // 7: sG
                "\"S_B\" INTEGER," + // 8: sB
                "\"NANO_R\" REAL," + // 9: nanoR
                "\"NANO_G\" REAL," + // 10: nanoG
                "\"NANO_B\" REAL," + // 11: nanoB
                "\"NANO2_R\" REAL," + // 12: nano2R
                "\"NANO2_G\" REAL," + // 13: nano2G
                "\"NANO2_B\" REAL," + // 14: nano2B
                "\"CMYK_C\" INTEGER," + // 15: cmykC
                "\"CMYK_M\" INTEGER," + // 16: cmykM
                "\"CMYK_Y\" INTEGER," + // 17: cmykY
                "\"CMYK_K\" INTEGER," + // 18: cmykK
                "\"LAB_L\" REAL," + // 19: labL
                "\"LAB_A\" REAL," + // 20: labA
                "\"LAB_B\" REAL," + // 21: labB
                "\"REFLECTANCE\" INTEGER," + // 22: reflectance
                "\"NAME_FOR_SEARCH\" TEXT," + // 23: nameForSearch
                "\"NAME2_FOR_SEARCH\" TEXT," + // 24: name2ForSearch
                "\"TEXTURE_IMAGE_URL\" TEXT," + // 25: textureImageURL
                "\"SWATCH_PAGE_POSITION\" INTEGER," + // 26: swatchPagePosition
                "\"SWATCH_PAGE_ID\" INTEGER NOT NULL );"); // 27: swatchPageId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // dropTable(db, true) produces DROP TABLE IF EXISTS "SWATCH_COLOR"; with false, SQLite
        // fails when the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SWATCH_COLOR\"";
        db.execSQL(sql);
    }

    @Override
    public final void attachEntity(SwatchColor entity) {
        // Runs the base class's attach step first, then gives the entity this DAO's session.
        super.attachEntity(entity);
        entity.attach(daoSession);
    }

    @Override
    public final void bindValues(SQLiteStatement stmt, SwatchColor entity) {
        // Resets every parameter to NULL, so a field skipped below because its getter returned
        // null is stored as NULL instead of keeping a value bound earlier on this statement.
        stmt.clearBindings();
 
        // Index 1 is "_id". If the id is null it stays NULL, and SQLite then assigns a row id to
        // the INTEGER PRIMARY KEY on insert; updateKeyAfterInsert copies that id back into the
        // entity.
        Long id = entity.getEntityId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // Bind indexes are one-based, so NAME (ordinal 1) is index 2 and receives getCode(). Every
        // getter here must pair with the setter that readEntity uses for the same offset, for
        // example setCode at offset + 1.
        String code = entity.getCode();
        if (code != null) {
            stmt.bindString(2, code);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        Integer hue = entity.getHue();
        if (hue != null) {
            stmt.bindLong(4, hue);
        }
 
        Integer saturation = entity.getSaturation();
        if (saturation != null) {
            stmt.bindLong(5, saturation);
        }
 
        Integer value = entity.getValue();
        if (value != null) {
            stmt.bindLong(6, value);
        }
 
        Integer red = entity.getRed();
        if (red != null) {
            stmt.bindLong(7, red);
        }
 
        Integer green = entity.getGreen();
        if (green != null) {
            stmt.bindLong(8, green);
        }
 
        Integer blue = entity.getBlue();
        if (blue != null) {
            stmt.bindLong(9, blue);
        }
 
        // REAL columns take bindDouble. Index 10 is NANO_R (ordinal 9), filled from getRawRed(),
        // and the next five indexes follow the same pattern for NANO_G through NANO2_B.
        Double nanoR = entity.getRawRed();
        if (nanoR != null) {
            stmt.bindDouble(10, nanoR);
        }
 
        Double nanoG = entity.getRawGreen();
        if (nanoG != null) {
            stmt.bindDouble(11, nanoG);
        }
 
        Double nanoB = entity.getRawBlue();
        if (nanoB != null) {
            stmt.bindDouble(12, nanoB);
        }
 
        Double nano2R = entity.getLinearRed();
        if (nano2R != null) {
            stmt.bindDouble(13, nano2R);
        }
 
        Double nano2G = entity.getLinearGreen();
        if (nano2G != null) {
            stmt.bindDouble(14, nano2G);
        }
 
        Double nano2B = entity.getLinearBlue();
        if (nano2B != null) {
            stmt.bindDouble(15, nano2B);
        }
 
        Integer cmykC = entity.getCyan();
        if (cmykC != null) {
            stmt.bindLong(16, cmykC);
        }
 
        Integer cmykM = entity.getMagenta();
        if (cmykM != null) {
            stmt.bindLong(17, cmykM);
        }
 
        Integer cmykY = entity.getYellow();
        if (cmykY != null) {
            stmt.bindLong(18, cmykY);
        }
 
        Integer cmykK = entity.getBlack();
        if (cmykK != null) {
            stmt.bindLong(19, cmykK);
        }
 
        Double labL = entity.getLabL();
        if (labL != null) {
            stmt.bindDouble(20, labL);
        }
 
        Double labA = entity.getLabA();
        if (labA != null) {
            stmt.bindDouble(21, labA);
        }
 
        Double labB = entity.getLabB();
        if (labB != null) {
            stmt.bindDouble(22, labB);
        }
 
        // Index 23 is the REFLECTANCE column, filled from getTint(); readEntity restores it with
        // setTint at offset + 22.
        Integer reflectance = entity.getTint();
        if (reflectance != null) {
            stmt.bindLong(23, reflectance);
        }
 
        String nameForSearch = entity.getSecondaryCode();
        if (nameForSearch != null) {
            stmt.bindString(24, nameForSearch);
        }
 
        String name2ForSearch = entity.getAlias();
        if (name2ForSearch != null) {
            stmt.bindString(25, name2ForSearch);
        }
 
        String textureImageURL = entity.getImagePath();
        if (textureImageURL != null) {
            stmt.bindString(26, textureImageURL);
        }
 
        Integer swatchPagePosition = entity.getPosition();
        if (swatchPagePosition != null) {
            stmt.bindLong(27, swatchPagePosition);
        }
        // Index 28 is SWATCH_PAGE_ID and is always bound, because the column is NOT NULL and the
        // value comes without a null check.
        stmt.bindLong(28, entity.getPageId());
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, SwatchColor entity) {
        // Same bindings as the SQLiteStatement version, but through greenDAO's DatabaseStatement
        // wrapper. The two methods must list identical indexes and getters, or rows written by one
        // path would differ from rows written by the other.
        stmt.clearBindings();
 
        Long id = entity.getEntityId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String code = entity.getCode();
        if (code != null) {
            stmt.bindString(2, code);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        Integer hue = entity.getHue();
        if (hue != null) {
            stmt.bindLong(4, hue);
        }
 
        Integer saturation = entity.getSaturation();
        if (saturation != null) {
            stmt.bindLong(5, saturation);
        }
 
        Integer value = entity.getValue();
        if (value != null) {
            stmt.bindLong(6, value);
        }
 
        Integer red = entity.getRed();
        if (red != null) {
            stmt.bindLong(7, red);
        }
 
        Integer green = entity.getGreen();
        if (green != null) {
            stmt.bindLong(8, green);
        }
 
        Integer blue = entity.getBlue();
        if (blue != null) {
            stmt.bindLong(9, blue);
        }
 
        Double nanoR = entity.getRawRed();
        if (nanoR != null) {
            stmt.bindDouble(10, nanoR);
        }
 
        Double nanoG = entity.getRawGreen();
        if (nanoG != null) {
            stmt.bindDouble(11, nanoG);
        }
 
        Double nanoB = entity.getRawBlue();
        if (nanoB != null) {
            stmt.bindDouble(12, nanoB);
        }
 
        Double nano2R = entity.getLinearRed();
        if (nano2R != null) {
            stmt.bindDouble(13, nano2R);
        }
 
        Double nano2G = entity.getLinearGreen();
        if (nano2G != null) {
            stmt.bindDouble(14, nano2G);
        }
 
        Double nano2B = entity.getLinearBlue();
        if (nano2B != null) {
            stmt.bindDouble(15, nano2B);
        }
 
        Integer cmykC = entity.getCyan();
        if (cmykC != null) {
            stmt.bindLong(16, cmykC);
        }
 
        Integer cmykM = entity.getMagenta();
        if (cmykM != null) {
            stmt.bindLong(17, cmykM);
        }
 
        Integer cmykY = entity.getYellow();
        if (cmykY != null) {
            stmt.bindLong(18, cmykY);
        }
 
        Integer cmykK = entity.getBlack();
        if (cmykK != null) {
            stmt.bindLong(19, cmykK);
        }
 
        Double labL = entity.getLabL();
        if (labL != null) {
            stmt.bindDouble(20, labL);
        }
 
        Double labA = entity.getLabA();
        if (labA != null) {
            stmt.bindDouble(21, labA);
        }
 
        Double labB = entity.getLabB();
        if (labB != null) {
            stmt.bindDouble(22, labB);
        }
 
        Integer reflectance = entity.getTint();
        if (reflectance != null) {
            stmt.bindLong(23, reflectance);
        }
 
        String nameForSearch = entity.getSecondaryCode();
        if (nameForSearch != null) {
            stmt.bindString(24, nameForSearch);
        }
 
        String name2ForSearch = entity.getAlias();
        if (name2ForSearch != null) {
            stmt.bindString(25, name2ForSearch);
        }
 
        String textureImageURL = entity.getImagePath();
        if (textureImageURL != null) {
            stmt.bindString(26, textureImageURL);
        }
 
        Integer swatchPagePosition = entity.getPosition();
        if (swatchPagePosition != null) {
            stmt.bindLong(27, swatchPagePosition);
        }
        stmt.bindLong(28, entity.getPageId());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first of this entity's columns; offset is the position in the cursor row
        // where those columns start, so 0 for a plain query on this table.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public SwatchColor readEntity(Cursor cursor, int offset) {
        // Arguments follow column order 0 to 27. Each nullable column is checked with isNull first
        // because the primitive cursor getters cannot return null, and without the check a NULL
        // column would not come back as null.
        SwatchColor entity = new SwatchColor( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name2
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // cR
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // cG
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // cB
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // sR
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // sG
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // sB
            cursor.isNull(offset + 9) ? null : cursor.getDouble(offset + 9), // nanoR
            cursor.isNull(offset + 10) ? null : cursor.getDouble(offset + 10), // nanoG
            cursor.isNull(offset + 11) ? null : cursor.getDouble(offset + 11), // nanoB
            cursor.isNull(offset + 12) ? null : cursor.getDouble(offset + 12), // nano2R
            cursor.isNull(offset + 13) ? null : cursor.getDouble(offset + 13), // nano2G
            cursor.isNull(offset + 14) ? null : cursor.getDouble(offset + 14), // nano2B
            cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15), // cmykC
            cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16), // cmykM
            cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17), // cmykY
            cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18), // cmykK
            cursor.isNull(offset + 19) ? null : cursor.getDouble(offset + 19), // labL
            cursor.isNull(offset + 20) ? null : cursor.getDouble(offset + 20), // labA
            cursor.isNull(offset + 21) ? null : cursor.getDouble(offset + 21), // labB
            cursor.isNull(offset + 22) ? null : cursor.getInt(offset + 22), // reflectance
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // nameForSearch
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // name2ForSearch
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // textureImageURL
            cursor.isNull(offset + 26) ? null : cursor.getInt(offset + 26), // swatchPagePosition
            cursor.getLong(offset + 27) // swatchPageId
        );
        // Returns a new instance; the overload below instead fills an existing one.
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, SwatchColor entity, int offset) {
        // Refreshes an existing instance in place, using setters in the same column order as the
        // constructor call above, so the object keeps its identity while its fields take the row's
        // values.
        entity.setEntityId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCode(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setHue(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setSaturation(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setValue(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setRed(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setGreen(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setBlue(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setRawRed(cursor.isNull(offset + 9) ? null : cursor.getDouble(offset + 9));
        entity.setRawGreen(cursor.isNull(offset + 10) ? null : cursor.getDouble(offset + 10));
        entity.setRawBlue(cursor.isNull(offset + 11) ? null : cursor.getDouble(offset + 11));
        entity.setLinearRed(cursor.isNull(offset + 12) ? null : cursor.getDouble(offset + 12));
        entity.setLinearGreen(cursor.isNull(offset + 13) ? null : cursor.getDouble(offset + 13));
        entity.setLinearBlue(cursor.isNull(offset + 14) ? null : cursor.getDouble(offset + 14));
        entity.setCyan(cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15));
        entity.setMagenta(cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16));
        entity.setYellow(cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17));
        entity.setBlack(cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18));
        entity.setLabL(cursor.isNull(offset + 19) ? null : cursor.getDouble(offset + 19));
        entity.setLabA(cursor.isNull(offset + 20) ? null : cursor.getDouble(offset + 20));
        entity.setLabB(cursor.isNull(offset + 21) ? null : cursor.getDouble(offset + 21));
        entity.setTint(cursor.isNull(offset + 22) ? null : cursor.getInt(offset + 22));
        entity.setSecondaryCode(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setAlias(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setImagePath(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setPosition(cursor.isNull(offset + 26) ? null : cursor.getInt(offset + 26));
        // No isNull test, because SWATCH_PAGE_ID is declared NOT NULL.
        entity.setPageId(cursor.getLong(offset + 27));
     }
    
    @Override
    public final Long updateKeyAfterInsert(SwatchColor entity, long rowId) {
        // rowId is the id that SQLite reports for the insert. For example, inserting an entity
        // with a null id as the first row of an empty table gives row id 1, so setEntityId(1L)
        // runs and 1 is returned as the key.
        entity.setEntityId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(SwatchColor entity) {
        // Returns null for a null entity instead of throwing.
        if(entity != null) {
            return entity.getEntityId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(SwatchColor entity) {
        // An entity whose id is null is treated as having no key; unlike getKey, this method
        // requires a non-null entity.
        return entity.getEntityId() != null;
    }

    @Override    
    public final boolean isEntityUpdateable() {
        // Returning true tells AbstractDao that rows of this table may be updated and refreshed,
        // which the readEntity overload for an existing instance supports.
        return true;
    }

    /**
     * Cached query, null until the first call to loadSwatchesForPage builds it; after that, every
     * call shares it as a template.
     */
    public Query<SwatchColor> swatchPageQuery;

    /** Returns the swatches of the given page, ordered by their position on the page. */
    public List<SwatchColor> loadSwatchesForPage(long swatchPageId) {
        // Locks on the DAO, so concurrent first calls build only one query and neither overwrites
        // the other.
        synchronized (this) {
            if (swatchPageQuery == null) {
                QueryBuilder<SwatchColor> queryBuilder = queryBuilder();
                // eq(null) creates the placeholder for the page id, which each call supplies
                // later. It is parameter 0 because it is the only where condition.
                queryBuilder.where(Properties.SwatchPageId.eq(null));
                // Raw order clause: T is the alias greenDAO gives the main table in built queries.
                // Rows come in ascending SWATCH_PAGE_POSITION, and in SQLite's ascending order
                // rows with a NULL position sort before all others.
                queryBuilder.orderRaw("T.'SWATCH_PAGE_POSITION' ASC");
                swatchPageQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a copy of the query for the calling thread, so setting the
        // parameter below does not change the page id of a query another thread is running.
        Query<SwatchColor> query = swatchPageQuery.forCurrentThread();
        // Binds the page id to placeholder 0. For example, loadSwatchesForPage(7) runs the query
        // with SWATCH_PAGE_ID = 7.
        query.setParameter(0, swatchPageId);
        // Runs the query and returns every matching entity in position order; a page with no
        // swatches yields an empty list.
        return query.list();
    }
}
