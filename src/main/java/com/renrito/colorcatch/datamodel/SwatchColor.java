/*
 * Persistent color of a swatch page, mapped by greenDAO, that keeps one color in several models:
 * HSV, sRGB, raw and linear device values, CMYK and Lab. Static helpers parse "#"-separated color
 * strings, load colors by key, and search whole swatches for the nearest color by deltaE, choosing
 * per swatch between device values and stored Lab. Instance methods resolve the parent page
 * (cached by pageId) and harmony links on demand, build display names from the parent swatch, and
 * write the color together with its swatch to XML. toRgbModel produces the same five-field layout
 * that parseRgbInfos and parseLabInfos read back, Base64-encoded. getPage, getHarmonyColors,
 * update and delete need attach() to have supplied a DaoSession.
 */
package com.renrito.colorcatch.datamodel;

import android.util.Base64;

import com.renrito.amefird.R;
import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.colors.ColorManager;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.greendao.DaoException;
import org.xmlpull.v1.XmlSerializer;

import org.greenrobot.greendao.AbstractDao;
import unnamed.ColorMath;
import unnamed.DisplayUtils;
import unnamed.FilesUtils;
import unnamed.HsbColor;
import unnamed.HslColor;
import unnamed.LabColor;
import unnamed.RgbColor;
import unnamed.StringUtils;

public class SwatchColor {

    public Long entityId;
    public String code;
    public String name;
    public Integer hue;
    public Integer saturation;
    public Integer value;
    public Integer red;
    public Integer green;
    public Integer blue;
    public Double rawRed;
    public Double rawGreen;
    public Double rawBlue;
    public Double linearRed;
    public Double linearGreen;
    public Double linearBlue;
    public Integer cyan;
    public Integer magenta;
    public Integer yellow;
    public Integer black;
    public Double labL;
    public Double labA;
    public Double labB;
    public Integer tint;
    /**
     * Holds code cut to 20 characters when built through the convenience constructor.
     * Swatch.findColorByCode and isSameColor compare against it.
     */
    public String secondaryCode;
    /**
     * Also truncated to 20 characters by the convenience constructor, to match the lookup in
     * Swatch.findColorByCode.
     */
    public String alias;
    public String imagePath;
    /**
     * Index inside the page. attachToPage sets it from the page's color count before incrementing
     * that count.
     */
    public Integer position;
    /**
     * Primitive, so it is 0 until set. getPage uses it as the key for loading the page.
     */
    public long pageId;

    /**
     * Used to resolve relations
     */
    public transient DaoSession daoSession;

    /**
     * Used for active entity operations.
     */
    public transient SwatchColorDao swatchColorDao;

    public SwatchPage page;
    /**
     * The pageId that page was loaded for. It is null before the first getPage call, and a
     * mismatch with pageId forces a reload.
     */
    public transient Long cachedPageId;
    /**
     * Null means not loaded yet. getHarmonyColors fills it once.
     */
    public List<HarmonyColor> harmonyColors;

    public SwatchColor() {
    }

    public SwatchColor(Long entityId, String code, String name, Integer hue, Integer saturation,
                       Integer value, Integer red, Integer green, Integer blue, Double rawRed, Double rawGreen, Double rawBlue,
                       Double linearRed, Double linearGreen, Double linearBlue,
                       Integer cyan, Integer magenta, Integer yellow, Integer black,
                       Double labL, Double labA, Double labB, Integer tint,
                       String secondaryCode, String alias, String imagePath,
                       Integer position, long pageId) {
        this.entityId = entityId;
        this.code = code;
        this.name = name;
        this.hue = hue;
        this.saturation = saturation;
        this.value = value;
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.rawRed = rawRed;
        this.rawGreen = rawGreen;
        this.rawBlue = rawBlue;
        this.linearRed = linearRed;
        this.linearGreen = linearGreen;
        this.linearBlue = linearBlue;
        this.cyan = cyan;
        this.magenta = magenta;
        this.yellow = yellow;
        this.black = black;
        this.labL = labL;
        this.labA = labA;
        this.labB = labB;
        this.tint = tint;
        this.secondaryCode = secondaryCode;
        this.alias = alias;
        this.imagePath = imagePath;
        this.position = position;
        this.pageId = pageId;
    }

    public SwatchColor(Long entityId, String code, String name, Integer hue, Integer saturation,
                       Integer value, Integer red, Integer green, Integer blue,
                       Integer cyan, Integer magenta, Integer yellow, Integer black,
                       Double labL, Double labA, Double labB, Double rawRed, Double rawGreen, Double rawBlue,
                       Double linearRed, Double linearGreen, Double linearBlue,
                       Integer tint, Integer position, long pageId, String imagePath, String alias) {
        // Takes its parameters in another order. It derives secondaryCode from code cut to 20
        // characters and cuts alias to the same length before delegating.
        this(entityId, code, name, hue, saturation,
                value, red, green, blue, rawRed, rawGreen, rawBlue,
                linearRed, linearGreen, linearBlue,
                cyan, magenta, yellow, black, labL, labA, labB, tint,
                StringUtils.truncate(code, 20),
                StringUtils.truncate(alias, 20),
                imagePath, position, pageId);
    }

    public static RgbColor parseRgbInfos(String rgbInfos) {
        RgbColor rgb = new RgbColor();
        // Expects exactly five "#"-separated fields with the channels at indexes 2, 3 and 4. For
        // example, "RGB#SRGB#10#20#30" yields 10, 20 and 30 before normalizeRgb. Any other field
        // count sets all channels to -1.0, and a non-numeric channel throws NumberFormatException.
        String[] infos = rgbInfos.split("#");

        if (infos.length == 5) {
            rgb.red = DisplayUtils.normalizeRgb(Integer.parseInt(infos[2]));
            rgb.green = DisplayUtils.normalizeRgb(Integer.parseInt(infos[3]));
            rgb.blue = DisplayUtils.normalizeRgb(Integer.parseInt(infos[4]));
        } else {
            rgb.red = rgb.green = rgb.blue = -1.0d;
        }

        return rgb;
    }

    public static SwatchColor getCurrentColor() {
        // Resolves the color at the application's workingColorPos inside its working sample.
        return ColorcatchApplication.getInstance().workingColorSample.getColor(ColorcatchApplication.getInstance().workingColorPos).resolveSwatchColor();
    }

    public static SwatchColor findById(Long mostSpecificColorId) {
        // Loads by primary key through the application's shared session.
        return ColorcatchApplication.getInstance().daoSession.getSwatchColorDao().load(mostSpecificColorId);
    }

    public static SwatchColor findClosestColor(LabColor sourceColor, List<Swatch> swatches, boolean checkActiveStatus, boolean needConversion) {
        // The 1000 start works as a ceiling: a color must come closer than that to be chosen at
        // all, and strict less-than keeps the first color on ties.
        double colorDistance = 0, bestColorDistance = 1000d;
        SwatchColor bestColor = null;

        LabColor targetColor = sourceColor;
        LabColor convertedSourceColor = null;
        if (needConversion) {
            // Computed once, before the loop, by a Lab to RGB to Lab round trip. It is used only
            // for colors whose swatch has no usable device values.
            convertedSourceColor = ColorManager.getInstance().rgbToLab(ColorManager.getInstance().labToRgb(sourceColor));
        }

        for (Swatch swatch : swatches) {
            // With checkActiveStatus false, every swatch is searched. Otherwise only swatches for
            // which isActive() holds are searched.
            if (!checkActiveStatus || swatch.isActive() == true) {
                List<SwatchPage> pages = swatch.getPages();
                for (int pageIndex = 0, pageNb = pages.size(); pageIndex < pageNb; pageIndex++) {
                    List<SwatchColor> colors = pages.get(pageIndex).getColors();
                    for (int colorIndex = 0, colorNb = colors.size(); colorIndex < colorNb; colorIndex++) {
                        SwatchColor color = colors.get(colorIndex);
                        // Reset for every color because the fallback below switches targetColor
                        // for one color only. Without the reset, a later color with device values
                        // would be compared with the converted source.
                        targetColor = sourceColor;

                        LabColor sampleColor;
                        if (needConversion) {
                            // Linear values are used only when the application runs nanoVersion 2
                            // and the swatch flags hasNanoColors2; otherwise raw values are used
                            // if hasNanoColors is set. Both flags are unboxed, so a null flag
                            // reaching this test would throw.
                            if (ColorcatchApplication.getInstance().nanoVersion == 2 && swatch.getHasNanoColors2()) {
                                sampleColor = color.toLabFromLinear();
                            } else if (swatch.getHasNanoColors()) {
                                sampleColor = color.toLabFromRaw();
                            } else {
                                sampleColor = null;
                            }

                            // Without device values, compare Lab values against the converted source
                            if (sampleColor == null) {
                                sampleColor = color.getLab();
                                // Stored Lab was never passed through the device conversion, so it
                                // is matched against the source after the same round trip.
                                targetColor = convertedSourceColor;
                            }
                        } else {
                            sampleColor = color.getLab();
                        }
                        colorDistance = ColorMath.deltaE(sampleColor, targetColor);

                        if (colorDistance < bestColorDistance) {
                            bestColor = color;
                            bestColorDistance = colorDistance;
                        }
                    }
                }
            }
        }
        return bestColor;
    }

    public static SwatchColor createDefaultColor() {
        int color = DisplayUtils.getColor(R.color.default_photo_color);
        // Converts the default photo color resource to Lab and searches only the default swatch,
        // with the active check on and no conversion. An inactive default swatch therefore yields
        // null.
        return findClosestColor(ColorMath.rgbToLab(
                new RgbColor(android.graphics.Color.red(color), android.graphics.Color.green(color), android.graphics.Color.blue(color))),
                Collections.singletonList(ColorcatchApplication.getInstance().defaultSwatch), true, false);
    }

    public static LabColor parseLabInfos(String labInfos) {
        LabColor lab = new LabColor();
        // Same field layout as parseRgbInfos. Lightness is normalized with the true flag, a and b
        // with false, and a wrong field count gives -1.0 for all three.
        String[] infos = labInfos.split("#");
        if (infos.length == 5) {
            lab.lightness = DisplayUtils.normalizeLab(Double.parseDouble(infos[2]), true);
            lab.greenRed = DisplayUtils.normalizeLab(Double.parseDouble(infos[3]), false);
            lab.blueYellow = DisplayUtils.normalizeLab(Double.parseDouble(infos[4]), false);
        } else {
            lab.lightness = lab.greenRed = lab.blueYellow = -1.0d;
        }

        return lab;
    }

    public String getSecondaryCode() {
        return secondaryCode;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public Double getLinearBlue() {
        return linearBlue;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public Double getLinearGreen() {
        return linearGreen;
    }

    public void update() {
        if (swatchColorDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        swatchColorDao.update(this);
    }

    public LabColor toLabFromLinear() {
        // A zero channel counts as missing, just like null. findClosestColor then falls back to
        // the stored Lab values.
        if (linearRed == null || linearGreen == null || linearBlue == null ||
                linearRed == 0.0d || linearGreen == 0.0d || linearBlue == 0.0d)
            return null;

        return ColorMath.rgbToLab(
                new RgbColor(linearRed, linearGreen, linearBlue));
    }

    public Double getLinearRed() {
        return linearRed;
    }

    public Double getRawBlue() {
        return rawBlue;
    }

    public Double getRawGreen() {
        return rawGreen;
    }

    public LabColor toLabFromRaw() {
        // Same missing-value rule as toLabFromLinear, applied to the raw device channels.
        if (rawRed == null || rawGreen == null || rawBlue == null ||
                rawRed == 0.0d || rawGreen == 0.0d || rawBlue == 0.0d)
            return null;

        return ColorMath.rgbToLab(
                new RgbColor(rawRed, rawGreen, rawBlue));
    }

    public Double getRawRed() {
        return rawRed;
    }

    public RgbColor getRgb() {
        // Builds a new RgbColor on each call from the stored integer channels.
        return new RgbColor(red, green, blue);
    }

    public Integer getTint() {
        return tint;
    }

    public Integer getBlue() {
        return blue;
    }

    public Integer getGreen() {
        return green;
    }

    public Integer getRed() {
        return red;
    }

    public String toRgbModel() {
        String model = "";

        // Lab wins when all three Lab values exist, and RGB is used next. With neither, the empty
        // model is encoded. Both prefixes give the five "#" fields that the parse methods expect
        // after Base64 decoding.
        if (getLabL() != null && getLabA() != null && getLabB() != null) {
            model = "LAB#CIELAB#" +
                    DisplayUtils.normalizeLab(getLabL(), true) + "#" +
                    DisplayUtils.normalizeLab(getLabA(), false) + "#" +
                    DisplayUtils.normalizeLab(getLabB(), false);
        } else if (getRed() != null && getGreen() != null && getBlue() != null) {
            model = "RGB#SRGB#" +
                    DisplayUtils.normalizeRgb(getRed()) + "#" +
                    DisplayUtils.normalizeRgb(getGreen()) + "#" +
                    DisplayUtils.normalizeRgb(getBlue());
        }

        // NO_WRAP keeps the Base64 text on one line, which suits its use as an XML attribute
        // value.
        return Base64.encodeToString(model.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
    /** To-one relationship, resolved on first access. */
	public SwatchPage getPage() {
		long __key = this.pageId;
		// Reloads whenever pageId differs from the key of the last load, for example after
		// attachToPage moves the color. The loaded page can be null if no row has that key.
		if (cachedPageId == null || !cachedPageId.equals(__key)) {
			final DaoSession daoSession = this.daoSession;
			if (daoSession == null) {
				throw new DaoException("Entity is detached from DAO context");
			}
			SwatchPageDao targetDao = daoSession.getSwatchPageDao();
			SwatchPage pageNew = targetDao.load(__key);
			// Page and key are stored together under the lock so that cachedPageId always names
			// the page held.
			synchronized (this) {
				page = pageNew;
            	cachedPageId = __key;
			}
		}
		return page;
	}

    public long getPageId() {
        return pageId;
    }

    public Integer getPosition() {
        return position;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void writeXml(XmlSerializer serializer) {
        try {
            // Swatch attributes come first, then the color attributes. All attributes must be
            // written before the colorImage child starts, since XmlSerializer accepts attributes
            // only right after a start tag.
            this.getPage().getSwatch().writeXml(serializer);
            serializer.attribute("", "swatchColorCode", this.getCode());
            serializer.attribute("", "swatchColorInfos", this.toRgbModel());
            serializer.attribute("", "swatchColorName", this.getName());
            if (StringUtils.isNotEmpty(this.getImagePath())) {
                serializer.startTag("", "colorImage");
                String imagePath = FilesUtils.getTexturesPath() + this.getImagePath();
                // The format is the text after the last dot, so "wood.png" gives "png". Without a
                // dot, lastIndexOf returns -1 and the whole path is used.
                serializer.attribute("", "format", imagePath.substring(imagePath.lastIndexOf(".") + 1));
                serializer.text(StringUtils.encodeFile(imagePath));
                serializer.endTag("", "colorImage");
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public boolean isSameColor(SwatchColor colorFromPreviousDb) {
        // All three RGB channels must be equal. In addition, either the code or the secondary code
        // of the earlier color must be non-empty and equal to this one's. The earlier color's red,
        // green and blue must be non-null.
        return colorFromPreviousDb.red.equals(red) && colorFromPreviousDb.green.equals(green) && colorFromPreviousDb.blue.equals(blue) &&
                ((StringUtils.isNotEmpty(colorFromPreviousDb.code) && colorFromPreviousDb.code.equals(code)) ||
                        (StringUtils.isNotEmpty(colorFromPreviousDb.secondaryCode) && colorFromPreviousDb.secondaryCode.equals(secondaryCode)));
    }

    public void setValue(Integer value) {
        this.value = value;
    }

    /**
     * called by internal mechanisms, do not call yourself.
     */
    public void attach(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the color, after which update, delete and relation lookups throw
        // DaoException.
        swatchColorDao = daoSession != null ? daoSession.getSwatchColorDao() : null;
    }

    public void setSaturation(Integer saturation) {
        this.saturation = saturation;
    }

    /**
     * Convenient call for {@link AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        if (swatchColorDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        swatchColorDao.delete(this);
    }

    public void setHue(Integer hue) {
        this.hue = hue;
    }

    public Integer getValue() {
        return value;
    }

    public void setCyan(Integer cyan) {
        this.cyan = cyan;
    }

    public Integer getSaturation() {
        return saturation;
    }

    public void setBlack(Integer black) {
        this.black = black;
    }

    public Integer getHue() {
        return hue;
    }

    public void setMagenta(Integer magenta) {
        this.magenta = magenta;
    }

    public Integer getCyan() {
        return cyan;
    }

    public void setYellow(Integer yellow) {
        this.yellow = yellow;
    }

    public Integer getBlack() {
        return black;
    }

    public void setEntityId(Long entityId) {
        this.entityId = entityId;
    }

    public Integer getMagenta() {
        return magenta;
    }

    public void setLabA(Double labA) {
        this.labA = labA;
    }

    public Integer getYellow() {
        return yellow;
    }

    public void setLabB(Double labB) {
        this.labB = labB;
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<HarmonyColor> getHarmonyColors() {
        if (harmonyColors == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            HarmonyColorDao targetDao = daoSession.getHarmonyColorDao();
            // Loaded by this color's entityId, and stored only if no other thread stored a list
            // first, as in Swatch.getPages.
            List<HarmonyColor> harmonyColorsNew = targetDao.findBySwatchColorId(entityId);
            synchronized (this) {
                if (harmonyColors == null) {
                    harmonyColors = harmonyColorsNew;
                }
            }
        }
        return harmonyColors;
    }

    public void setLabL(Double labL) {
        this.labL = labL;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDisplayName() {
        String param = "";
        Swatch swatch = getPage().getSwatch();
        String author = swatch.getAuthor(), source = swatch.getSource();
        // When the package name contains a fixed marker, or the swatch has neither author nor
        // source, the result is name, a space and code. Otherwise author, code and source are
        // joined without separators: author "A", code "12" and source "S" give "A12S".
        if (ColorcatchApplication.getAppContext().getPackageName().contains("colourcreations") ||
                (StringUtils.isEmpty(author) && StringUtils.isEmpty(source))) {
            param += name + " " + code;
        } else {
            if (StringUtils.isNotEmpty(author))
                param += swatch.getAuthor();

            param += code;

            if (StringUtils.isNotEmpty(source))
                param += source;
        }
        return param;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFullName() {
        // Author and name are joined with no separator, and a null author or name prints as
        // "null".
        return getPage().getSwatch().getAuthor() + name + " " + code;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public HsbColor toRgbModelHsb() {
        return ColorMath.rgbToHsb(getRgb());
    }

    public void setSecondaryCode(String secondaryCode) {
        this.secondaryCode = secondaryCode;
    }

    public List<Harmony> getHarmonies() {
        List<Harmony> harmonies = new ArrayList<Harmony>();
        List<Long> ids = new ArrayList<Long>();
        for (HarmonyColor harmonyColor : getHarmonyColors()) {
            // Keeps one harmony per harmony id, in order of first appearance among the harmony
            // links.
            if (ids.isEmpty() || !ids.contains(harmonyColor.getHarmonyIdValue())) {
                ids.add(harmonyColor.getHarmonyIdValue());
                harmonies.add(harmonyColor.getHarmony());
            }
        }
        String infos = "There is " + this.harmonyColors.size() + " Color harmonies --- " +
                harmonies.size() + " without doubles.";
        return harmonies;
    }

    public void setLinearBlue(Double linearBlue) {
        this.linearBlue = linearBlue;
    }

    public Long getEntityId() {
        return entityId;
    }

    public void setLinearGreen(Double linearGreen) {
        this.linearGreen = linearGreen;
    }

    public LabColor getLab() {
        // Creates a new LabColor on each call, and null fields are passed through as they are.
        return new LabColor(labL, labA, labB);
    }

    public void setLinearRed(Double linearRed) {
        this.linearRed = linearRed;
    }

    public HslColor toLch() {
        return ColorMath.labToLch(this.getLab());
    }

    public void setRawBlue(Double rawBlue) {
        this.rawBlue = rawBlue;
    }

    public Double getLabA() {
        return labA;
    }

    public void setRawGreen(Double rawGreen) {
        this.rawGreen = rawGreen;
    }

    public Double getLabB() {
        return labB;
    }

    public void setRawRed(Double rawRed) {
        this.rawRed = rawRed;
    }

    @Override
    public String toString() {
        // getDisplayName() runs first and loads the page through getPage(), so the later direct
        // reads of this.page see it. The status is unboxed for statusToString.
        String infos = getDisplayName() + " with id " + entityId + " at pos " + position + " in swatchPage " + this.page.getName() + " of swatch " + this.page.getSwatch().getName() + " with status " + Swatch.statusToString(this.page.getSwatch().getStatus());
        return infos;
    }

    public Double getLabL() {
        return labL;
    }

    public void setTint(Integer tint) {
        this.tint = tint;
    }

    public void setBlue(Integer blue) {
        this.blue = blue;
    }

    public RgbColor getHsv() {
        // Packs hue, saturation and value into an RgbColor. Swatch.findClosestColor(RgbColor)
        // measures distance against this triple.
        return new RgbColor(hue, saturation, value);
    }

    public void setGreen(Integer green) {
        this.green = green;
    }

    public String getCode() {
        return code;
    }

    public void setRed(Integer red) {
        this.red = red;
    }

    public String getName() {
        return name;
    }

    public void attachToPage(SwatchPage sPage) {
        // With a page holding colorCount 3, this color gets position 3 and the page's count
        // becomes 4. Only the page is saved; the color must be inserted or updated by the caller.
        // The new pageId makes the next getPage() reload.
        setPageId(sPage.getEntityId());
        setPosition(sPage.getColorCount());
        sPage.setColorCount(sPage.getColorCount() + 1);
        sPage.update();
    }

    public String getAlias() {
        return alias;
    }

    public void setPageId(long pageId) {
        this.pageId = pageId;
    }
}
