/*
 * Turns swatch CSV text from the app's assets into database records. installSwatch and
 * updateSwatchData first read a seven-line header into a Swatch. They then run SwatchCreator or
 * SwatchUpdater in a DAO transaction, which turns each semicolon-separated color row into
 * SwatchPage and SwatchColor records. Every color row goes through parseSwatchLine, which writes
 * its results into the static fields; the row loops read them back through the getters right away,
 * so those fields are one shared scratch area that each row overwrites. resetState and
 * setPageCount run before each parse because parsing leaves some fields untouched when their
 * columns are "-". insertHarmonies runs HarmonyInserter to link comma-separated harmony rows to
 * colors already held in the application's swatches.
 */
package unnamed;

import android.util.Log;

import com.renrito.amefird.R;
import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.Harmony;
import com.renrito.colorcatch.datamodel.HarmonyColor;
import com.renrito.colorcatch.datamodel.Swatch;
import com.renrito.colorcatch.datamodel.SwatchColor;
import com.renrito.colorcatch.datamodel.SwatchPage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.greendao.AbstractDao;

/**
 * Reads swatch and harmony CSV data and stores it through the DAO session.
 * The static fields hold the values of the color row parsed last.
 */
public class SwatchCsvLoader {
    /**
     * Column 15 split on the "(*-)" marker: the first part is the color code and the second, when
     * there is one, the label.
     */
    public static String[] nameParts;
    /**
     * Text of column 15 before the first "(*-)" marker. SwatchUpdater treats rows and stored
     * colors with the same value as the same color.
     */
    public static String colorName;
    /**
     * Label before the "($-)" marker, or the whole label when there is no such marker. Stays ""
     * from clearState when column 15 does not split into exactly two "(*-)" parts.
     */
    public static String baseLabel;
    /**
     * Base label, a space, then the part after "($-)". Null when the label has no "($-)" marker;
     * callers then use baseLabel as the alias.
     */
    public static String fullLabel;
    /**
     * Page number from column 16. The row loops compare it with the previous row's to detect the
     * start of a new page. clearState does not reset it.
     */
    public static int pageNumber;
    /**
     * Column 18, or 0 when that column is "-".
     */
    public static int tint;
    /**
     * Number after the "/" in column 17. When column 17 has no "/", it keeps the value given to
     * setPageCount before the parse.
     */
    public static int pageCount;
    /**
     * Column 17 split on "/". Element 0 is the color's position on its page, or "-" to let the row
     * loops count positions themselves.
     */
    public static String[] pageRange;
    /**
     * Lab values, taken from columns 8 to 10, or computed with ColorMath.rgbToLab from the RGB
     * columns when column 8 is "-".
     */
    public static double labL;
    public static double labA;
    public static double labB;
    /**
     * Optional values from columns 22 to 24. They are reset to 0.0 for each row, so rows without
     * these columns store zeros.
     */
    public static double rawRed;
    public static double rawGreen;
    public static double rawBlue;
    /**
     * Optional values from columns 25 to 27, reset to 0.0 for each row like the raw values.
     */
    public static double linearRed;
    public static double linearGreen;
    public static double linearBlue;
    /**
     * Display RGB after DisplayUtils.normalizeRgb, from columns 5 to 7 or computed from Lab when
     * column 5 is "-". Holds -10 after clearState.
     */
    public static int displayR;
    public static int displayG;
    public static int displayB;
    /**
     * CMYK from columns 11 to 14. Left at -10 from clearState when column 11 is "-".
     */
    public static int cmykC;
    public static int cmykM;
    public static int cmykY;
    public static int cmykK;
    /**
     * Lists of stored colors not yet matched, keyed by colorName, filled by SwatchUpdater when
     * several stored colors share one name. The map outlives a single run, but every
     * SwatchUpdater.run clears it at its end.
     */
    public static Map<String, List<SwatchColor>> colorsByName;

    public static boolean validateRgb(int[] rgb, StringBuilder errors) {
        return false;
    }

    /**
     * Getters like this one hand the row parsed last to SwatchCreator and SwatchUpdater, which
     * read them straight after parseSwatchLine and before the next row overwrites them.
     */
    public static String getBaseLabel() {
        return baseLabel;
    }

    public static int getDisplayR() {
        return displayR;
    }

    public static int getDisplayG() {
        return displayG;
    }

    // Status 2 marks a swatch whose installation has not finished
    public static void removeTemporarySwatches() {
        // Loads every swatch into memory first, then deletes the matching ones one by one with
        // separate delete calls.
        Iterator iterator = ColorcatchApplication.getInstance().daoSession.getSwatchDao().loadAll().iterator();

        while (iterator.hasNext()) {
            Swatch swatch = (Swatch) iterator.next();
            if (swatch.getStatus().intValue() == 2) {
                ColorcatchApplication.getInstance().daoSession.getSwatchDao().delete(swatch);
            }
        }

    }

    public static boolean isDebugSwatch(String swatchName) {
        // Names come from a string array resource. A swatch counts only when its name equals one
        // entry exactly, and an empty array gives false.
        String[] debugNames = ColorcatchApplication.getAppContext().getResources().getStringArray(R.array.dbg_swatchs_to_dbg_deep);
        if (debugNames.length > 0) {
            int count = debugNames.length;

            for (int index = 0; index < count; ++index) {
                if (debugNames[index].equals(swatchName)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Reads one header value. For example, "Author;;;" gives Author. ";x" and ";;;" both give the
     * empty string, because splitting on ";" yields an empty first element or no elements at all.
     */
    public static String parseCsvField(String field) {
        if (field.length() == 0) {
            return "";
        } else if (field.charAt(0) == '"') {
            // A value that starts and ends with a quote loses just those two quotes, so semicolons
            // inside survive; for example "\"a;b\"" gives a;b.
            if (field.length() > 1 && field.endsWith("\"")) return field.substring(1, field.length() - 1);
            String[] quotedParts = field.split("\"");
            String tail = quotedParts[quotedParts.length - 1];
            return field.substring(1, field.length() - tail.length() - 2);
        } else {
            // An unquoted value ends at its first ";", and anything after it is dropped.
            String[] parts = field.split(";");
            if (parts.length == 0) {
                return "";
            } else {
                return parts[0];
            }
        }
    }

    public static int getDisplayB() {
        return displayB;
    }

    public static int getCmykC() {
        return cmykC;
    }

    public static int getCmykM() {
        return cmykM;
    }

    public static int getCmykY() {
        return cmykY;
    }

    public static int getCmykK() {
        return cmykK;
    }

    public static double getLabL() {
        return labL;
    }

    public static double getLabA() {
        return labA;
    }

    public static double getLabB() {
        return labB;
    }

    public static double getRawRed() {
        return rawRed;
    }

    public static double getRawGreen() {
        return rawGreen;
    }

    public static int getPageCount() {
        return pageCount;
    }

    public static double getRawBlue() {
        return rawBlue;
    }

    /**
     * Sets the fallback page count for the next parse and returns it. The row loops pass the
     * swatch's position here before each parse.
     */
    public static int setPageCount(int count) {
        return pageCount = count;
    }

    public static double getLinearRed() {
        return linearRed;
    }

    public static double getLinearGreen() {
        return linearGreen;
    }

    public static double getLinearBlue() {
        return linearBlue;
    }

    public static int getTint() {
        return tint;
    }

    public static String getFullLabel() {
        return fullLabel;
    }

    /**
     * Raw map view used by SwatchUpdater, which creates the map on first need through
     * setColorsByName.
     */
    public static Map getColorsByName() {
        return colorsByName;
    }

    public static Map setColorsByName(Map colors) {
        return colorsByName = colors;
    }

    public static int getPageNumber() {
        return pageNumber;
    }

    public static String[] getPageRange() {
        return pageRange;
    }

    public static String getColorName() {
        return colorName;
    }

    // Takes the color on the current page, or the first one, out of the list
    public static SwatchColor takeColorForPage(List<SwatchColor> colors) {
        // Example: for colors on pages 1 and 3 and pageNumber 3, the page-3 color is returned and
        // the list keeps the page-1 one. With no page match, the first element is taken.
        // pageNumber is whatever the last parseSwatchLine set.
        SwatchColor match = null;

        for (Iterator<SwatchColor> iterator = colors.iterator(); iterator.hasNext(); ) {
            SwatchColor candidate = iterator.next();
            if (candidate.getPage().getPosition().intValue() == pageNumber) {
                match = candidate;
                break;
            }
        }

        if (match == null) {
            match = colors.get(0);
        }

        // The removal keeps one stored color from being handed to two rows; callers then check
        // whether the list has emptied.
        colors.remove(match);
        return match;
    }

    public static void insertHarmonies(String content, String fileName) {
        // Splits on CRLF, CR or LF, trying CRLF first so a Windows line end counts as one break
        // and leaves no empty line between rows.
        String[] lines = content.split("\r\n|\r|\n");
        if (lines.length > 0) {
            SwatchCsvLoader.HarmonyInserter inserter = new SwatchCsvLoader.HarmonyInserter(lines);
            long start = System.currentTimeMillis();
            // All harmony rows go through one runInTx call, and the swatch loader starts only
            // after that call returns.
            ColorcatchApplication.getInstance().daoSession.runInTx(inserter);
            StringBuilder message = new StringBuilder();
            message.append("*** Harmonies insert timing: ");
            message.append((System.currentTimeMillis() - start) / 1000L);
            message.append("s ***");
            message.toString();
            ColorcatchApplication.getInstance().startSwatchLoader();
        }

    }

    public static void loadHarmonies(String fileName) {
        // Reads an asset under "swatchs/" and passes it through StringUtils.normalize; nothing
        // happens when the result is empty.
        String content = StringUtils.normalize(FilesUtils.readAssetAsString("swatchs/" + fileName));
        if (StringUtils.isNotEmpty(content)) {
            insertHarmonies(content, fileName);
        }

    }

    /**
     * Installs only when no swatch has this server id, or when the stored one is still in status 2
     * from an unfinished install; that one is deleted first. A finished swatch makes this call do
     * nothing, so changes to it go through updateSwatchData.
     */
    public static void installSwatch(String csvData, int serverId, int status, String detail) {
        Swatch existing = Swatch.findByServerId(serverId);
        if (existing == null || existing.getStatus().intValue() == 2) {
            if (null != existing && existing.getStatus().intValue() == 2) {
                String.format("We delete swatch %s because of temporary status ", Integer.valueOf(serverId));
                Swatch.deleteSwatch(existing);
            }

            ColorcatchApplication application = ColorcatchApplication.getInstance();
            // Same line splitting as insertHarmonies.
            String[] lines = csvData.split("\r\n|\r|\n");
            boolean debug = application.getResources().getBoolean(R.bool.dbg_swatchs_install_or_update);
            if (debug) {
                StringBuilder message = new StringBuilder();
                message.append("Install swatch with ID:");
                message.append(serverId);
                message.append(" from csv data containing:");
                message.append(lines.length);
                message.append(" lines");
                message.toString();
            }

            if (lines.length > 0) {
                if (debug) {
                    for (int index = 0; index < 9; ++index) {
                        StringBuilder message = new StringBuilder();
                        message.append("Datas at : ");
                        message.append(index);
                        message.append(" ---- ");
                        message.append(lines[index]);
                        message.toString();
                    }
                }

                Swatch swatch = new Swatch();
                swatch.setName(parseCsvField(lines[1]));
                swatch.setServerId((long) serverId);
                swatch.setAuthor(parseCsvField(lines[2]));
                swatch.setSource(parseCsvField(lines[3]));
                swatch.setInappId("");
                swatch.setPosition(Integer.parseInt(parseCsvField(lines[4])));
                swatch.setSubtitle(parseCsvField(lines[5]));
                swatch.setDescription(parseCsvField(lines[6]));
                swatch.setDetail(detail);
                swatch.setCached(Boolean.FALSE);
                boolean hasColumns;
                if (lines[7].split(";").length > 22) {
                    hasColumns = true;
                } else {
                    hasColumns = false;
                }

                swatch.setHasNanoColors(hasColumns);
                if (lines[7].split(";").length > 25) {
                    hasColumns = true;
                } else {
                    hasColumns = false;
                }

                swatch.setHasNanoColors2(hasColumns);
                // The download runs on its own thread and is not awaited, so the swatch is
                // inserted whether or not the image arrives.
                if (lines[0].startsWith("http")) {
                    final String imageUrl = lines[0];
                    (new Thread(new Runnable() {
                        @Override
                        public void run() {
                            FilesUtils.downloadUrlToSandbox(imageUrl);
                        }
                    })).start();
                }

                // Only the last path segment is stored; for example "a/b/c.png" becomes "c.png". A
                // value without "/" goes through parseCsvField instead and is trimmed.
                String[] urlParts = lines[0].split("/");
                if (urlParts.length == 1) {
                    swatch.setImageUrl(parseCsvField(lines[0]).trim());
                } else {
                    swatch.setImageUrl(urlParts[urlParts.length - 1].trim());
                }

                swatch.setCreationDate(new Date());
                // The swatch is inserted as status 2 before its colors, so that SwatchCreator's
                // pages can use its entity id. If the color transaction throws, the swatch stays
                // in status 2, and the next install or removeTemporarySwatches deletes it.
                swatch.setStatus(2);
                application.daoSession.getSwatchDao().insert(swatch);
                SwatchCsvLoader.SwatchCreator creator = new SwatchCsvLoader.SwatchCreator(swatch, lines, swatch.getEntityId());
                long start = System.currentTimeMillis();
                application.daoSession.runInTx(creator);
                if (debug) {
                    StringBuilder message = new StringBuilder();
                    message.append("Swatch insert timing: ");
                    message.append((System.currentTimeMillis() - start) / 1000L);
                    message.toString();
                }

                // Reached only after the color transaction returns; this is where the swatch gets
                // the status the caller asked for.
                swatch.setStatus(status);
                application.daoSession.getSwatchDao().update(swatch);
                // The swatch whose server id equals the default_swatch_id resource becomes both
                // the application's default swatch and the swatch in its current state.
                if (serverId == application.getResources().getInteger(R.integer.default_swatch_id)) {
                    if (debug) {
                        StringBuilder message = new StringBuilder();
                        message.append("We set default Swatch ");
                        message.append(serverId);
                        message.toString();
                    }

                    application.defaultSwatch = swatch;
                    application.applicationState.setSwatch(swatch);
                }
            }

        }
    }

    public static void installSwatchFromFile(String fileName, int serverId, int status, String detail) {
        // Reads the asset the same way as loadHarmonies. Any exception from installSwatch, parse
        // errors included, is logged and swallowed here, which can leave a partly installed swatch
        // in status 2.
        String csvData = StringUtils.normalize(FilesUtils.readAssetAsString("swatchs/" + fileName));
        if (StringUtils.isNotEmpty(csvData)) {
            try {
                installSwatch(csvData, serverId, status, detail);
            } catch (Exception e) {
                Logger.log(Log.ERROR, "SwatchManager", "*** Swatch installation from " + fileName + " failed ***", e);
            }

        }
    }

    // Parses one color row; columns 5-7 hold RGB, 8-10 Lab, 11-14 CMYK, 15 the names, 16 the page, 17 the position
    public static boolean parseSwatchHeader(String[] columns, StringBuilder errors) {
        // Example: "P12(*-)Blue($-)Light" gives colorName P12, baseLabel Blue and fullLabel "Blue
        // Light". "P12(*-)Blue" gives baseLabel Blue and fullLabel null. "P12" alone leaves
        // baseLabel and fullLabel as clearState set them.
        nameParts = columns[15].trim().split("\\(\\*\\-\\)");
        colorName = nameParts[0];
        String[] parts;
        if (nameParts.length == 2) {
            parts = nameParts[1].split("\\(\\$\\-\\)");
            if (parts.length > 1) {
                baseLabel = parts[0];
                fullLabel = baseLabel + " " + parts[1];
            } else {
                baseLabel = nameParts[1];
                fullLabel = null;
            }
        }

        // A non-numeric page throws NumberFormatException, which ends the calling row loop and its
        // run.
        pageNumber = Integer.parseInt(columns[16].trim());
        // Example: "3/12" gives position "3" and pageCount 12. "-" gives pageRange ["-"] and
        // leaves pageCount as it was set before the call.
        parts = columns[17].split("/");
        pageRange = parts;
        if (parts.length > 1) {
            pageCount = Integer.parseInt(parts[1].trim());
        }

        boolean rgbInvalid;
        // Column 8 decides which value is taken as given. When Lab is present it is kept, and RGB
        // is read from columns 5 to 7 as integers, or computed from Lab when column 5 is "-". When
        // Lab is "-", the RGB columns are read as doubles and Lab is derived from them.
        if (!columns[8].equals("-")) {
            LabColor lab = new LabColor(Double.parseDouble(columns[8].trim()), Double.parseDouble(columns[9].trim()), Double.parseDouble(columns[10].trim()));
            labL = lab.lightness;
            labA = lab.greenRed;
            labB = lab.blueYellow;
            int red;
            int green;
            int blue;
            if (!columns[5].equals("-")) {
                red = Integer.parseInt(columns[5].trim());
                green = Integer.parseInt(columns[6].trim());
                blue = Integer.parseInt(columns[7].trim());
                rgbInvalid = validateRgb(new int[]{red, green, blue}, errors);
                displayR = DisplayUtils.normalizeRgb(red);
                displayG = DisplayUtils.normalizeRgb(green);
                displayB = DisplayUtils.normalizeRgb(blue);
            } else {
                RgbColor rgb = ColorMath.labToRgb(lab);
                // The (int) casts drop the fraction of each computed channel before normalizing,
                // so 200.9 becomes 200.
                rgbInvalid = validateRgb(new int[]{(int) rgb.red, (int) rgb.green, (int) rgb.blue}, errors);
                displayR = DisplayUtils.normalizeRgb((int) rgb.red);
                displayG = DisplayUtils.normalizeRgb((int) rgb.green);
                displayB = DisplayUtils.normalizeRgb((int) rgb.blue);
            }
        } else {
            RgbColor rgb = new RgbColor(Double.parseDouble(columns[5].trim()), Double.parseDouble(columns[6].trim()), Double.parseDouble(columns[7].trim()));
            displayR = DisplayUtils.normalizeRgb((int) rgb.red);
            displayG = DisplayUtils.normalizeRgb((int) rgb.green);
            displayB = DisplayUtils.normalizeRgb((int) rgb.blue);
            LabColor lab = ColorMath.rgbToLab(rgb);
            labL = lab.lightness;
            labA = lab.greenRed;
            labB = lab.blueYellow;
            rgbInvalid = false;
        }

        if (!columns[11].equals("-")) {
            cmykC = Integer.parseInt(columns[11].trim());
            cmykM = Integer.parseInt(columns[12].trim());
            cmykY = Integer.parseInt(columns[13].trim());
            cmykK = Integer.parseInt(columns[14].trim());
        }

        // tint is reset here because clearState does not touch it.
        tint = 0;
        if (!columns[18].equals("-")) {
            tint = Integer.parseInt(columns[18].trim());
        }

        // Unlike the CMYK fields, raw and linear values are reset on every call, so a short row
        // never inherits them from the row before.
        linearBlue = 0.0D;
        linearGreen = 0.0D;
        linearRed = 0.0D;
        rawBlue = 0.0D;
        rawGreen = 0.0D;
        rawRed = 0.0D;
        // The length check comes first, so rows with 24 or fewer columns never index past the
        // array; StringUtils.allPresent then decides whether the three columns hold values.
        if (columns.length > 24 && StringUtils.allPresent(columns[22], columns[23], columns[24])) {
            rawRed = Double.parseDouble(columns[22].trim());
            rawGreen = Double.parseDouble(columns[23].trim());
            rawBlue = Double.parseDouble(columns[24].trim());
        }

        if (columns.length > 27 && StringUtils.allPresent(columns[25], columns[26], columns[27])) {
            linearRed = Double.parseDouble(columns[25].trim());
            linearGreen = Double.parseDouble(columns[26].trim());
            linearBlue = Double.parseDouble(columns[27].trim());
        }

        return rgbInvalid;
    }

    /**
     * Both row loops call this entry point rather than parseSwatchHeader directly.
     */
    public static boolean parseSwatchLine(String[] columns, StringBuilder errors) {
        return parseSwatchHeader(columns, errors);
    }

    /**
     * Fills Lab with -100000 and display RGB and CMYK with -10, so any of these that a row does
     * not set keeps a value out of normal range. pageNumber, pageRange, pageCount, tint and the
     * raw and linear values are not reset here; parseSwatchHeader or setPageCount sets them.
     */
    public static void clearState() {
        nameParts = null;
        colorName = "";
        baseLabel = "";
        fullLabel = null;
        labL = -100000.0D;
        labA = -100000.0D;
        labB = -100000.0D;
        displayR = -10;
        displayG = -10;
        displayB = -10;
        cmykC = -10;
        cmykM = -10;
        cmykY = -10;
        cmykK = -10;
    }

    /**
     * Called by both row loops before every parse.
     */
    public static void resetState() {
        clearState();
    }

    /**
     * Used by both row loops to turn on per-line messages for the swatch being processed.
     */
    public static boolean isDebugSwatchName(String swatchName) {
        return isDebugSwatch(swatchName);
    }

    /**
     * Rewrites every stored color: secondaryCode is built from code and alias from name, each
     * through StringUtils.truncate with a limit of 20. All colors are then written back in one
     * updateInTx batch.
     */
    public static void truncateColorNames(ColorcatchApplication application) {
        List colors = application.daoSession.getSwatchColorDao().loadAll();
        Iterator iterator = colors.iterator();

        while (iterator.hasNext()) {
            SwatchColor color = (SwatchColor) iterator.next();
            color.setSecondaryCode(StringUtils.truncate(color.getCode(), 20));
            color.setAlias(StringUtils.truncate(color.getName(), 20));
        }

        application.daoSession.getSwatchColorDao().updateInTx(colors);
    }

    /**
     * Full content update that does not download the image again.
     */
    public static void updateSwatch(final String csvData, int serverId, String detail) {
        updateSwatchData(csvData, serverId, detail, true, false);
    }

    /**
     * When no swatch has this server id, the method does nothing beyond building messages.
     */
    public static void updateSwatchData(final String csvData, final int serverId, String detail, boolean updateContent, boolean downloadImage) {
        ColorcatchApplication application = ColorcatchApplication.getInstance();
        String[] lines = csvData.split("\r\n|\r|\n");
        Swatch swatch = Swatch.findByServerId(serverId);
        boolean debug = application.getResources().getBoolean(R.bool.dbg_swatchs_install_or_update);
        if (debug) {
            StringBuilder message = new StringBuilder();
            message.append("Update swatch with ID : ");
            message.append(serverId);
            message.append(" from csv data containing : ");
            message.append(lines.length);
            message.append(" lines");
            message.toString();
        }

        if (lines.length > 0) {
            if (swatch == null) {
                if (debug) {
                    StringBuilder message = new StringBuilder();
                    message.append("Error getting Swatch with ID = ");
                    message.append(serverId);
                    message.toString();
                }
            } else {
                // The creation date is touched here only when a download was requested.
                if (downloadImage && lines[0].startsWith("http")) {
                    final String imageUrl = lines[0];
                    (new Thread(new Runnable() {
                        @Override
                        public void run() {
                            FilesUtils.downloadUrlToSandbox(imageUrl);
                        }
                    })).start();
                    swatch.setCreationDate(new Date());
                }

                // With updateContent false, only the image name below is rewritten. The header
                // layout matches installSwatch, but status and the cached flag are left as stored.
                if (updateContent) {
                    swatch.setName(parseCsvField(lines[1]));
                    if (debug) {
                        StringBuilder message = new StringBuilder();
                        message.append("Swatch name is ");
                        message.append(swatch.getName());
                        message.toString();
                    }

                    swatch.setServerId((long) serverId);
                    swatch.setAuthor(parseCsvField(lines[2]));
                    swatch.setSource(parseCsvField(lines[3]));
                    swatch.setInappId("");
                    swatch.setPosition(Integer.parseInt(parseCsvField(lines[4])));
                    swatch.setSubtitle(parseCsvField(lines[5]));
                    swatch.setDescription(parseCsvField(lines[6]));
                    swatch.setDetail(detail);
                    boolean hasColumns;
                    if (lines[7].split(";").length > 22) {
                        hasColumns = true;
                    } else {
                        hasColumns = false;
                    }

                    swatch.setHasNanoColors(hasColumns);
                    if (lines[7].split(";").length > 25) {
                        hasColumns = true;
                    } else {
                        hasColumns = false;
                    }

                    swatch.setHasNanoColors2(hasColumns);
                    swatch.setCreationDate(new Date());
                    // The swatch header is written before SwatchUpdater runs in its own runInTx
                    // call, so header changes are saved even if the color pass throws.
                    application.daoSession.getSwatchDao().update(swatch);
                    SwatchCsvLoader.SwatchUpdater updater = new SwatchCsvLoader.SwatchUpdater(swatch, lines);
                    application.daoSession.runInTx(updater);
                }

                long start = System.currentTimeMillis();
                if (debug) {
                    StringBuilder message = new StringBuilder();
                    message.append("Swatch update timing: ");
                    message.append((System.currentTimeMillis() - start) / 1000L);
                    message.toString();
                }

                // Unlike installSwatch, this stores the image name without trimming.
                String[] urlParts = lines[0].split("/");
                if (urlParts.length == 1) {
                    swatch.setImageUrl(parseCsvField(lines[0]));
                } else {
                    swatch.setImageUrl(urlParts[urlParts.length - 1]);
                }

                application.daoSession.getSwatchDao().update(swatch);
            }
        }

    }

    public static void updateSwatchFromFile(String fileName, int serverId, String detail) {
        // Unlike installSwatchFromFile, this does not catch exceptions from the update.
        String csvData = StringUtils.normalize(FilesUtils.readAssetAsString("swatchs/" + fileName));
        if (StringUtils.isNotEmpty(csvData)) {
            StringBuilder message = new StringBuilder();
            message.append("We launch update from CSVData File ");
            message.append(fileName);
            message.toString();
            updateSwatch(csvData, serverId, detail);
        }

    }

    /**
     * Runs inside the transaction opened by installSwatch and turns rows 7 onward into pages and
     * colors. Pages are inserted as soon as they are met, while colors are collected in memory and
     * inserted in one batch at the end.
     */
    public static class SwatchCreator implements Runnable {
        public Swatch swatch;
        public String[] lines;
        /**
         * Entity id of the swatch inserted just before; each new page stores it as its parent.
         */
        public long parent_xx_id;

        public SwatchCreator(Swatch swatch, String[] lines, long parentId) {
            this.swatch = swatch;
            this.lines = lines;
            this.parent_xx_id = parentId;
        }

        @Override
        public void run() {
            ColorcatchApplication application = ColorcatchApplication.getInstance();
            int lineCount = this.lines.length;
            boolean debug = SwatchCsvLoader.isDebugSwatchName(this.swatch.getName());
            if (debug) {
                StringBuilder message = new StringBuilder();
                message.append("SwatchCreation Loop for swatch : ");
                message.append(this.swatch.getName());
                message.toString();
            }

            StringBuilder errors = new StringBuilder();
            errors.append("**********         RGB values error         *********");
            errors.append("\n - App package : ");
            errors.append(application.getPackageName());
            errors.append("\n");
            errors.append(" - Swatch : ");
            errors.append(this.swatch.getName());
            errors.append("\n\n");
            List<SwatchColor> colors = new ArrayList<>();
            // lastPageNumber starts at 0, so the first row creates a page unless its page number
            // is 0.
            int lastPageNumber = 0;
            int position = 0;
            SwatchPage page = null;

            // Color rows follow the seven header lines
            for (int lineIndex = 7; lineIndex < lineCount; lineIndex++) {
                String line = this.lines[lineIndex];
                if (debug) {
                    StringBuilder message = new StringBuilder();
                    message.append("Processing line : ");
                    message.append(lineIndex);
                    message.append(" - with content");
                    message.toString();
                    message = new StringBuilder();
                    message.append(" -- ");
                    message.append(line);
                    message.toString();
                }

                String[] columns = line.split(";");
                // Column 18 is the last column parseSwatchHeader always reads, so shorter rows
                // produce no color. A line with one column, such as an empty line, is passed over
                // quietly.
                if (columns.length > 18) {
                    // Reset before each row, because the parse leaves CMYK and labels alone when
                    // their columns are "-". setPageCount supplies the count to use when column 17
                    // has no "/".
                    SwatchCsvLoader.resetState();
                    SwatchCsvLoader.setPageCount(this.swatch.getPosition());
                    SwatchCsvLoader.parseSwatchLine(columns, errors);
                    // Any change of page number starts a new page record, even if that number
                    // appeared earlier, so all rows of one page must be adjacent.
                    if (SwatchCsvLoader.getPageNumber() != lastPageNumber) {
                        String pageDescription;
                        String pageName;
                        // Column 21 holds the page name and description after "(*-)" markers. For
                        // example, "x(*-)Reds(*-)Warm" gives name Reds and description Warm. A
                        // marker with nothing after it gives name "" and description null.
                        if (columns.length > 21 && columns[21].contains("(*-)")) {
                            String[] pageParts = columns[21].split("\\(\\*\\-\\)");
                            if (pageParts.length > 1) {
                                pageName = pageParts[1];
                                if (pageParts.length > 2) {
                                    pageDescription = pageParts[2];
                                } else {
                                    pageDescription = null;
                                }
                            } else {
                                pageName = "";
                                pageDescription = null;
                            }
                        } else {
                            pageName = null;
                            pageDescription = null;
                        }

                        // Inserted at once so that its entity id is ready for the colors of this
                        // page.
                        page = new SwatchPage((Long) null, SwatchCsvLoader.getPageCount(), SwatchCsvLoader.getPageNumber(), this.parent_xx_id, pageName, pageDescription);
                        application.daoSession.getSwatchPageDao().insert(page);
                        lastPageNumber = SwatchCsvLoader.getPageNumber();
                        // At a new page, position restarts at pageRange[0], or at 0 when that
                        // value is "-".
                        if (SwatchCsvLoader.getPageRange()[0].trim().equals("-")) {
                            position = 0;
                        } else {
                            position = Integer.parseInt(SwatchCsvLoader.getPageRange()[0].trim());
                        }
                    } else if (SwatchCsvLoader.getPageRange()[0].trim().equals("-")) {
                        position++;
                    } else {
                        position = Integer.parseInt(SwatchCsvLoader.getPageRange()[0].trim());
                    }

                    // Column 19 is the image path; it is null when the row ends at column 18.
                    String imageUrl = columns.length > 19 ? columns[19] : null;

                    int red;
                    int green;
                    int blue;
                    try {
                        // Columns 0 to 2 are stored in the color's first three integer fields,
                        // which SwatchUpdater reads back as hue, saturation and value. A
                        // non-integer value sets all three to 0 instead of failing the row.
                        red = Integer.parseInt(columns[0].trim());
                        green = Integer.parseInt(columns[1].trim());
                        blue = Integer.parseInt(columns[2].trim());
                    } catch (NumberFormatException e) {
                        Logger.log(Log.ERROR, "SwatchCreationLoop", "Unable to get colorcatch RGB values", e);
                        red = 0;
                        blue = 0;
                        green = 0;
                    }

                    // The alias is fullLabel when set, otherwise baseLabel.
                    SwatchColor color = new SwatchColor((Long) null, SwatchCsvLoader.getColorName(), SwatchCsvLoader.getBaseLabel(), red, green, blue, SwatchCsvLoader.getDisplayR(), SwatchCsvLoader.getDisplayG(), SwatchCsvLoader.getDisplayB(), SwatchCsvLoader.getCmykC(), SwatchCsvLoader.getCmykM(), SwatchCsvLoader.getCmykY(), SwatchCsvLoader.getCmykK(), SwatchCsvLoader.getLabL(), SwatchCsvLoader.getLabA(), SwatchCsvLoader.getLabB(), SwatchCsvLoader.getRawRed(), SwatchCsvLoader.getRawGreen(), SwatchCsvLoader.getRawBlue(), SwatchCsvLoader.getLinearRed(), SwatchCsvLoader.getLinearGreen(), SwatchCsvLoader.getLinearBlue(), SwatchCsvLoader.getTint(), position, page.getEntityId(), imageUrl, SwatchCsvLoader.getFullLabel() == null ? SwatchCsvLoader.getBaseLabel() : SwatchCsvLoader.getFullLabel());
                    colors.add(color);
                } else if (columns.length != 1) {
                    StringBuilder message = new StringBuilder();
                    message.append("Error the number of columns ");
                    message.append(columns.length);
                    message.append(" is incorrect at line ");
                    message.append(lineIndex);
                    message.toString();
                }
            }

            // All colors of the swatch go to the database in one batch insert.
            application.daoSession.getSwatchColorDao().insertInTx(colors);
        }
    }

    /**
     * Runs in its own transaction from updateSwatchData and matches the stored pages and colors to
     * the CSV rows. Each row reuses a stored color with the same colorName when there is one and
     * rewrites it only if a value differs; otherwise a new color is inserted. Afterwards,
     * unclaimed colors are merged with matches from findExistingColor, and pages left without
     * colors are deleted.
     */
    public static class SwatchUpdater implements Runnable {
        public Swatch swatch;
        public String[] lines;

        public SwatchUpdater(Swatch swatch, String[] lines) {
            this.swatch = swatch;
            this.lines = lines;
        }

        @Override
        public void run() {
            ColorcatchApplication application = ColorcatchApplication.getInstance();
            // Colors still in this list after the loop no longer appear in the CSV data
            List<SwatchColor> remainingColors = new ArrayList<>();
            // Snapshot of every stored color, taken before any row is processed.
            Iterator<SwatchPage> pageIterator = this.swatch.getPages().iterator();

            while (pageIterator.hasNext()) {
                for (SwatchColor color : pageIterator.next().getColors()) {
                    remainingColors.add(color);
                }
            }

            int lineCount = this.lines.length;
            // Same fallback page count as in SwatchCreator, passed to setPageCount before each
            // parse.
            int swatchPosition = this.swatch.getPosition();
            StringBuilder errors = new StringBuilder();
            boolean debug = SwatchCsvLoader.isDebugSwatchName(this.swatch.getName());
            int lastPageNumber = 0;
            int position = 0;
            SwatchPage page = null;

            for (int lineIndex = 7; lineIndex < lineCount; lineIndex++) {
                String line = this.lines[lineIndex];
                if (debug) {
                    StringBuilder message = new StringBuilder();
                    message.append("Line ");
                    message.append(lineIndex);
                    message.append(" - content = ");
                    message.append(line);
                    message.toString();
                }

                String[] columns = line.split(";");
                if (columns.length > 18) {
                    SwatchCsvLoader.resetState();
                    SwatchCsvLoader.setPageCount(swatchPosition);
                    SwatchCsvLoader.parseSwatchLine(columns, errors);
                    if (SwatchCsvLoader.getPageNumber() != lastPageNumber) {
                        // A page at this position is looked up first. A new page is inserted only
                        // when the swatch has none there; otherwise its name, description and
                        // count are overwritten.
                        page = this.swatch.getPageByPosition(SwatchCsvLoader.getPageNumber());
                        String pageName;
                        String pageDescription;
                        if (columns.length > 21 && columns[21].contains("(*-)")) {
                            String[] pageParts = columns[21].split("\\(\\*\\-\\)");
                            if (pageParts.length > 1) {
                                pageName = pageParts[1];
                                if (pageParts.length > 2) {
                                    pageDescription = pageParts[2];
                                } else {
                                    pageDescription = null;
                                }
                            } else {
                                pageName = "";
                                pageDescription = null;
                            }
                        } else {
                            pageDescription = null;
                            pageName = null;
                        }

                        if (page == null) {
                            page = new SwatchPage((Long) null, SwatchCsvLoader.getPageCount(), SwatchCsvLoader.getPageNumber(), this.swatch.getEntityId(), pageName, pageDescription);
                            application.daoSession.getSwatchPageDao().insert(page);
                        } else {
                            page.setName(pageName);
                            page.setDescription(pageDescription);
                            if (page.getColorCount().intValue() != SwatchCsvLoader.getPageCount()) {
                                page.setColorCount(SwatchCsvLoader.getPageCount());
                            }

                            page.update();
                        }

                        lastPageNumber = SwatchCsvLoader.getPageNumber();
                        if (SwatchCsvLoader.getPageRange()[0].trim().equals("-")) {
                            position = 0;
                        } else {
                            position = Integer.parseInt(SwatchCsvLoader.getPageRange()[0].trim());
                        }
                    } else if (SwatchCsvLoader.getPageRange()[0].trim().equals("-")) {
                        position++;
                    } else {
                        position = Integer.parseInt(SwatchCsvLoader.getPageRange()[0].trim());
                    }

                    SwatchColor color;
                    // A name already in colorsByName had several stored matches on an earlier row.
                    // The next one for the current page is taken from that list, and the entry is
                    // dropped once the list empties.
                    if (SwatchCsvLoader.getColorsByName() != null && SwatchCsvLoader.getColorsByName().containsKey(SwatchCsvLoader.getColorName())) {
                        StringBuilder message = new StringBuilder();
                        message.append(SwatchCsvLoader.getColorName());
                        message.append(" is duplicate, try to get it from Map");
                        message.toString();
                        List duplicates = (List) SwatchCsvLoader.getColorsByName().get(SwatchCsvLoader.getColorName());
                        color = SwatchCsvLoader.takeColorForPage(duplicates);
                        if (duplicates.isEmpty()) {
                            SwatchCsvLoader.getColorsByName().remove(SwatchCsvLoader.getColorName());
                        }
                    } else {
                        // Example: with one stored color of this name, it is reused directly. With
                        // three, the one on the current page (or else the first) is used, and the
                        // other two are parked in colorsByName for later rows with the same name.
                        // Null means a new color is inserted below.
                        List<SwatchColor> sameName = this.swatch.findColorsByName(SwatchCsvLoader.getColorName());
                        if (null != sameName) {
                            if (sameName.size() == 1) {
                                color = sameName.get(0);
                                sameName.clear();
                            } else {
                                StringBuilder message = new StringBuilder();
                                message.append("We found duplicated swatchColor for : ");
                                message.append(SwatchCsvLoader.getColorName());
                                message.toString();
                                color = SwatchCsvLoader.takeColorForPage(sameName);
                                if (SwatchCsvLoader.getColorsByName() == null) {
                                    SwatchCsvLoader.setColorsByName(new HashMap<>());
                                }

                                SwatchCsvLoader.getColorsByName().put(SwatchCsvLoader.getColorName(), sameName);
                            }
                        } else {
                            color = null;
                        }
                    }

                    String imageUrl;
                    if (columns.length > 19) {
                        imageUrl = columns[19];
                        if (imageUrl.contains("mg-172-iris")) {
                            StringBuilder message = new StringBuilder();
                            message.append("We are treating image url ");
                            message.append(imageUrl);
                            message.toString();
                        }
                    } else {
                        imageUrl = null;
                    }

                    int red;
                    int green;
                    int blue;
                    try {
                        red = Integer.parseInt(columns[0].trim());
                        green = Integer.parseInt(columns[1].trim());
                        blue = Integer.parseInt(columns[2].trim());
                    } catch (NumberFormatException e) {
                        Logger.log(Log.ERROR, "SwatchManager", "Unable to get colorcatch RGB values", e);
                        red = 0;
                        blue = 0;
                        green = 0;
                    }

                    if (color != null) {
                        // Claimed colors leave the snapshot, so only colors that no row matched
                        // remain for the merge step.
                        remainingColors.remove(color);
                        // A null or NaN raw or linear value counts as a difference, so such a
                        // color is rewritten even when the row matches it.
                        String alias = SwatchCsvLoader.getFullLabel() == null ? SwatchCsvLoader.getBaseLabel() : SwatchCsvLoader.getFullLabel();

                        // Only write the color when a value differs from the stored one
                        if (!color.getPage().equals(page) || color.getPosition().intValue() != position || !StringUtils.safeEquals(color.getName(), SwatchCsvLoader.getBaseLabel()) || !StringUtils.safeEquals(color.getAlias(), alias) || color.getRawRed() == null || Double.isNaN(color.getRawRed().doubleValue()) || Double.compare(color.getRawRed().doubleValue(), SwatchCsvLoader.getRawRed()) != 0 || color.getRawGreen() == null || Double.isNaN(color.getRawGreen().doubleValue()) || Double.compare(color.getRawGreen().doubleValue(), SwatchCsvLoader.getRawGreen()) != 0 || color.getRawBlue() == null || Double.isNaN(color.getRawBlue().doubleValue()) || Double.compare(color.getRawBlue().doubleValue(), SwatchCsvLoader.getRawBlue()) != 0 || color.getLinearRed() == null || Double.isNaN(color.getLinearRed().doubleValue()) || Double.compare(color.getLinearRed().doubleValue(), SwatchCsvLoader.getLinearRed()) != 0 || color.getLinearGreen() == null || Double.isNaN(color.getLinearGreen().doubleValue()) || Double.compare(color.getLinearGreen().doubleValue(), SwatchCsvLoader.getLinearGreen()) != 0 || color.getLinearBlue() == null || Double.isNaN(color.getLinearBlue().doubleValue()) || Double.compare(color.getLinearBlue().doubleValue(), SwatchCsvLoader.getLinearBlue()) != 0 || color.getHue().intValue() != red || color.getSaturation().intValue() != green || color.getValue().intValue() != blue || color.getTint().intValue() != SwatchCsvLoader.getTint() || Double.compare(color.getLabL().doubleValue(), SwatchCsvLoader.getLabL()) != 0 || Double.compare(color.getLabA().doubleValue(), SwatchCsvLoader.getLabA()) != 0 || Double.compare(color.getLabB().doubleValue(), SwatchCsvLoader.getLabB()) != 0 || color.getRed().intValue() != SwatchCsvLoader.getDisplayR() || color.getGreen().intValue() != SwatchCsvLoader.getDisplayG() || color.getBlue().intValue() != SwatchCsvLoader.getDisplayB() || color.getCyan().intValue() != SwatchCsvLoader.getCmykC() || color.getMagenta().intValue() != SwatchCsvLoader.getCmykM() || color.getYellow().intValue() != SwatchCsvLoader.getCmykY() || color.getBlack().intValue() != SwatchCsvLoader.getCmykK() || !StringUtils.safeEquals(color.getImagePath(), imageUrl)) {
                            // The page id changes only when the color moves to another page.
                            if (!color.getPage().equals(page)) {
                                color.setPageId(page.getEntityId());
                            }

                            color.setPosition(position);
                            // The array only passes red, green and blue on to the three setters in
                            // the same order.
                            int[] rgbValues = new int[3];

                            for (int index = 0; index < 3; ++index) {
                                rgbValues[index] = index == 0 ? red : (index == 1 ? green : blue);
                            }

                            color.setHue(rgbValues[0]);
                            color.setSaturation(rgbValues[1]);
                            color.setValue(rgbValues[2]);
                            color.setTint(SwatchCsvLoader.getTint());
                            color.setName(SwatchCsvLoader.getBaseLabel());
                            // Secondary code and alias are cut through StringUtils.truncate with a
                            // limit of 20, while the name is stored whole.
                            color.setSecondaryCode(StringUtils.truncate(SwatchCsvLoader.getColorName(), 20));
                            color.setAlias(StringUtils.truncate(SwatchCsvLoader.getFullLabel() == null ? SwatchCsvLoader.getBaseLabel() : SwatchCsvLoader.getFullLabel(), 20));
                            color.setLabL(SwatchCsvLoader.getLabL());
                            color.setLabA(SwatchCsvLoader.getLabA());
                            color.setLabB(SwatchCsvLoader.getLabB());
                            color.setRed(SwatchCsvLoader.getDisplayR());
                            color.setGreen(SwatchCsvLoader.getDisplayG());
                            color.setBlue(SwatchCsvLoader.getDisplayB());
                            color.setCyan(SwatchCsvLoader.getCmykC());
                            color.setMagenta(SwatchCsvLoader.getCmykM());
                            color.setYellow(SwatchCsvLoader.getCmykY());
                            color.setBlack(SwatchCsvLoader.getCmykK());
                            color.setImagePath(imageUrl);
                            color.setRawRed(SwatchCsvLoader.getRawRed());
                            color.setRawGreen(SwatchCsvLoader.getRawGreen());
                            color.setRawBlue(SwatchCsvLoader.getRawBlue());
                            color.setLinearRed(SwatchCsvLoader.getLinearRed());
                            color.setLinearGreen(SwatchCsvLoader.getLinearGreen());
                            color.setLinearBlue(SwatchCsvLoader.getLinearBlue());
                            // Each changed color is written on its own inside the transaction.
                            color.update();
                        }
                    } else {
                        // New color built with the same arguments as in SwatchCreator, but
                        // inserted at once rather than batched.
                        color = new SwatchColor((Long) null, SwatchCsvLoader.getColorName(), SwatchCsvLoader.getBaseLabel(), red, green, blue, SwatchCsvLoader.getDisplayR(), SwatchCsvLoader.getDisplayG(), SwatchCsvLoader.getDisplayB(), SwatchCsvLoader.getCmykC(), SwatchCsvLoader.getCmykM(), SwatchCsvLoader.getCmykY(), SwatchCsvLoader.getCmykK(), SwatchCsvLoader.getLabL(), SwatchCsvLoader.getLabA(), SwatchCsvLoader.getLabB(), SwatchCsvLoader.getRawRed(), SwatchCsvLoader.getRawGreen(), SwatchCsvLoader.getRawBlue(), SwatchCsvLoader.getLinearRed(), SwatchCsvLoader.getLinearGreen(), SwatchCsvLoader.getLinearBlue(), SwatchCsvLoader.getTint(), position, page.getEntityId(), imageUrl, SwatchCsvLoader.getFullLabel() == null ? SwatchCsvLoader.getBaseLabel() : SwatchCsvLoader.getFullLabel());
                        application.daoSession.getSwatchColorDao().insert(color);
                    }
                } else if (columns.length != 2) {
                    StringBuilder message = new StringBuilder();
                    message.append("Error during Swatch update the number of columns ");
                    message.append(columns.length);
                    message.append(" is incorect at line ");
                    message.append(lineIndex);
                    message.toString();
                }
            }

            // Cleared so that leftover lists from this swatch are not picked up by the next
            // update.
            if (SwatchCsvLoader.getColorsByName() != null) {
                SwatchCsvLoader.getColorsByName().clear();
            }

            int remainingCount = remainingColors.size();

            // For each stored color that no row claimed, findExistingColor looks for another
            // stored color. When one is found, its values are copied onto the unclaimed record,
            // the match is deleted, and the unclaimed record is saved with its own id, page and
            // position. Unclaimed colors with no match stay as they are.
            for (int index = 0; index < remainingCount; ++index) {
                SwatchColor color = remainingColors.get(index);
                SwatchColor existing = this.swatch.findExistingColor(color);
                if (null != existing) {
                    color.setCode(existing.getCode());
                    color.setName(existing.getName());
                    color.setHue(existing.getHue());
                    color.setSaturation(existing.getSaturation());
                    color.setValue(existing.getValue());
                    color.setCyan(existing.getCyan());
                    color.setBlack(existing.getBlack());
                    color.setMagenta(existing.getMagenta());
                    color.setYellow(existing.getYellow());
                    color.setLabL(existing.getLabL());
                    color.setLabA(existing.getLabA());
                    color.setLabB(existing.getLabB());
                    color.setRed(existing.getRed());
                    color.setGreen(existing.getGreen());
                    color.setBlue(existing.getBlue());
                    color.setRawRed(existing.getRawRed());
                    color.setRawGreen(existing.getRawGreen());
                    color.setRawBlue(existing.getRawBlue());
                    color.setLinearRed(existing.getLinearRed());
                    color.setLinearGreen(existing.getLinearGreen());
                    color.setLinearBlue(existing.getLinearBlue());
                    color.setTint(existing.getTint());
                    color.setImagePath(existing.getImagePath());
                    color.setSecondaryCode(existing.getSecondaryCode());
                    color.setAlias(existing.getAlias());
                    existing.delete();
                    application.daoSession.getSwatchColorDao().update(color);
                }
            }

            // Empty pages are gathered first and deleted in a second loop, so the page list is not
            // changed while it is walked by index.
            List<SwatchPage> emptyPages = new ArrayList<>();
            List<SwatchPage> pages = this.swatch.getPages();
            int pageCount = pages.size();

            for (int index = 0; index < pageCount; ++index) {
                SwatchPage swatchPage = pages.get(index);
                if (swatchPage.getColors().size() == 0) {
                    emptyPages.add(swatchPage);
                }
            }

            int emptyCount = emptyPages.size();

            for (int index = 0; index < emptyCount; ++index) {
                SwatchPage emptyPage = emptyPages.get(index);
                this.swatch.getPages().remove(emptyPage);
                emptyPage.delete();
            }

            StringBuilder message = new StringBuilder();
            message.append("Number of swatchPages = ");
            message.append(this.swatch.getPages().size());
            message.toString();
            // The swatch gets a new creation date and is saved once all pages and colors are done.
            this.swatch.setCreationDate(new Date());
            this.swatch.update();

            // Each remaining page is reloaded from the database after the changes above.
            for (SwatchPage swatchPage : this.swatch.getPages()) {
                swatchPage.refresh();
            }
        }
    }

    /**
     * Turns comma-separated harmony rows into Harmony records, each with five HarmonyColor links
     * to colors that already exist in the application's loaded swatches.
     */
    public static class HarmonyInserter implements Runnable {
        public String[] lines;

        public HarmonyInserter(String[] lines) {
            this.lines = lines;
        }

        @Override
        public void run() {
            ColorcatchApplication application = ColorcatchApplication.getInstance();
            StringBuilder message = new StringBuilder();
            message.append("There is : ");
            message.append(this.lines.length);
            message.append(" lines to check.");
            message.toString();
            AbstractDao harmonyDao = application.daoSession.getHarmonyDao();
            AbstractDao harmonyColorDao = application.daoSession.getHarmonyColorDao();
            // Only swatches in application.swatches at run time are searched, so colors of
            // swatches not held there cannot be linked.
            int swatchCount = application.swatches.size();
            List harmonyColors = new ArrayList<>();
            // Declared outside the row loop, so it is reset after each row.
            int colorIndex = 0;

            // Each line holds the project id, the harmony type and five color codes in the odd columns from 3 on
            for (String line : this.lines) {
                String[] columns = line.split(",");
                // Rows need more than 11 columns to reach column 11, the fifth color code. A
                // non-numeric column 0 or 1 throws NumberFormatException out of run.
                if (columns.length > 11) {
                    Long projectId = Long.valueOf(columns[0]);
                    int harmonyType = Integer.valueOf(columns[1]);
                    SwatchColor[] colors = new SwatchColor[5];
                    boolean allFound;

                    // Example: the codes at columns 3, 5, 7, 9 and 11 are looked up in turn, and
                    // each takes its color from the first swatch that knows the code. The first
                    // code found in no swatch ends the search with allFound false, and the row
                    // adds nothing.
                    while (true) {
                        if (colorIndex < 5) {
                            for (int swatchIndex = 0; swatchIndex < swatchCount; ++swatchIndex) {
                                colors[colorIndex] = application.swatches.get(swatchIndex).findColorByCode(columns[colorIndex * 2 + 3]);
                                if (colors[colorIndex] != null) {
                                    break;
                                }
                            }

                            if (colors[colorIndex] != null) {
                                ++colorIndex;
                                continue;
                            }

                            allFound = false;
                        } else {
                            allFound = true;
                        }
                        break;
                    }

                    if (allFound) {
                        Harmony harmony = new Harmony();
                        harmony.setHarmonyType(harmonyType);
                        harmony.setSampleType(10);
                        harmony.setProjectId(projectId);
                        // Each harmony is inserted right away, so it exists before the links that
                        // refer to it are inserted in the batch at the end.
                        harmonyDao.insert(harmony);
                        HarmonyColor[] harmonyColorArray = new HarmonyColor[5];

                        for (int index = 0; index < 5; ++index) {
                            harmonyColorArray[index] = new HarmonyColor();
                            // Positions 1 to 5 follow the column order of the codes.
                            harmonyColorArray[index].setColorPosition(index + 1);
                            harmonyColorArray[index].setHarmony(harmony);
                            harmonyColorArray[index].setSwatchColor(colors[index]);
                        }

                        harmonyColors.addAll(Arrays.asList(harmonyColorArray));
                    }
                }

                // Without this reset, the next row would start at 5 and count as fully found with
                // an all-null colors array.
                colorIndex = 0;
            }

            // The links of every accepted row go to the database in one batch insert.
            harmonyColorDao.insertInTx(harmonyColors);
        }
    }
}
