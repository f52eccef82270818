/*
 * Converts colors and images between Lab, RGB, sRGB and CMYK, using native routines of the
 * nanolcms library once it has loaded and ColorMath otherwise. Building the single instance starts
 * an asynchronous LibraryLoadingTask. Its callback sets the shared static libraryLoaded flag,
 * copies the bundled icc assets into the sandbox and passes the folder path and current CMYK
 * profile to native code. It then pushes the application's Nano version, which rebuilds the
 * transforms. Every public conversion checks libraryLoaded first, so calls made before loading
 * finishes, or after it fails, take the fallback path.
 */
package com.renrito.colorcatch.colors;

import android.util.Log;

import com.renrito.amefird.R;
import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.LibraryLoadingTask;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;

import unnamed.CMYKColor;
import unnamed.ColorMath;
import unnamed.FilesUtils;
import unnamed.LabColor;
import unnamed.Logger;
import unnamed.PreferenceStore;
import unnamed.RgbColor;

public class ColorManager {

    //region Members
    public static String iccFolderPath = null;
    /**
     * Written only by the load callback; it is false until loading completes and stays false if
     * loading fails, which routes all conversions to the fallbacks.
     */
    public static boolean libraryLoaded = false;
    /**
     * -1 means no version has been pushed to native code yet.
     */
    public static int nanoVersion = -1;
    //endregion

    //region Static methods

    public static String getIccFolderPath() {
        return iccFolderPath;
    }

    public static String setIccFolderPath(String value) {
        iccFolderPath = value;
        return iccFolderPath;
    }

    public static void applyIccFolderPath(ColorManager instance, String iccFolderPath, String profile) {
        instance.setICCFolderPath(iccFolderPath, profile);
    }

    public static String cmykProfileOf(ColorManager instance) {
        return instance.resolveCmykProfile();
    }

    public static int getNanoVersion() {
        return nanoVersion;
    }

    public static int setNanoVersion(int value) {
        nanoVersion = value;
        return nanoVersion;
    }

    public static void applyNanoVersion(ColorManager colorManager, int value) {
        colorManager.updateNanoVersion(value);
    }

    /**
     * Holds the single instance; it is built, and library loading started, when this nested class
     * is first initialized on first access.
     */
    public static class InstanceHolder {
        public static final ColorManager INSTANCE = new ColorManager();
        public static ColorManager getInstance() {
            return INSTANCE;
        }
    }

    /**
     * Before returning the instance, compares the last pushed Nano version with the application's.
     * For example, pushed 1 and application now 2 stores 2 and calls updateNanoVersion, which
     * regenerates the native transforms. Nothing is pushed while the library is unloaded.
     */
    public static ColorManager getInstance() {

        if (ColorManager.libraryLoaded
                && ColorManager.getNanoVersion() != ColorcatchApplication.getInstance().nanoVersion) {

            // Set Nano version
            ColorManager.setNanoVersion(ColorcatchApplication.getInstance().nanoVersion);
            ColorManager.InstanceHolder.getInstance().updateNanoVersion(ColorManager.getNanoVersion());
        }
        return ColorManager.InstanceHolder.getInstance();
    }

    //endregion

    //region Setup

    public ColorManager() {

        // Loading is asynchronous, so the constructor returns with libraryLoaded still false.
        loadNanoLcmsLibrary();
    }

    public final String resolveCmykProfile() {
        return CMYKColor.getArrayItem(CMYKColor.getCmykProfile(), R.array.cmykAvailableProfiles);
    }

    public final void loadNanoLcmsLibrary () {

        LibraryLoadingTask.LoadListener callback = new LibraryLoadingTask.LoadListener() {
            @Override
            public void onLoadFinished(boolean result) {
                ColorManager.libraryLoaded = result;
                if(result) {

                    // Set icc folder path
                    try {

                        // Lists the bundled icc assets; a null or empty listing skips the ICC
                        // setup, but the Nano version is still applied below.
                        String[] profiles = ColorcatchApplication.getAppContext().getAssets().list("icc");
                        if(profiles != null && profiles.length > 0) {

                            for(String profile : profiles) {
                                // Each copy overwrites the stored path, so the value kept is the
                                // one returned for the last listed asset.
                                ColorManager.setIccFolderPath(FilesUtils.copyAssetToSandbox("icc", profile));
                            }

                            // Native ICC setup runs only if a copy produced a path, and it is
                            // given the holder's singleton with the profile from
                            // resolveCmykProfile.
                            if(ColorManager.getIccFolderPath() != null) {
                                ColorManager.applyIccFolderPath(ColorManager.InstanceHolder.getInstance(), ColorManager.getIccFolderPath()
                                        , ColorManager.cmykProfileOf(ColorManager.InstanceHolder.getInstance())
                                );
                            }
                        }
                    } catch (IOException e) {
                        // An IOException from listing or copying skips the remaining ICC setup but
                        // not the Nano version step that follows.
                        Logger.log(Log.ERROR, "ColorManager", "Unable to set icc profiles", e);
                    }

                    // Set Nano version
                    ColorManager.setNanoVersion(ColorcatchApplication.getInstance().nanoVersion);
                    // Pushing the version goes through updateNanoVersion, which also regenerates
                    // the native transforms.
                    ColorManager.applyNanoVersion(ColorManager.this, ColorManager.getNanoVersion());
                }
            }
        };
        new LibraryLoadingTask(callback, "nanolcms").execute();
    }

    /**
     * Native calls are skipped while the library is unloaded, because JNI methods without a loaded
     * library throw UnsatisfiedLinkError. The version is set before the transforms are regenerated
     * so they are built for it.
     */
    public final void updateNanoVersion(int version) {
        if(libraryLoaded) {
            setNanoVersionToJNI(version);
            generateCmsHTransforms();
        }
    }
    //endregion

    //region Public methods
    public void setCmykProfile(int position) {
        // When the library is not loaded, the call changes nothing, not even the saved preference.
        if(libraryLoaded) {
            // Save profile position
            PreferenceStore.remove("cmyk_profile");
            PreferenceStore.putInt("cmyk_profile", position);

            // position indexes the cmykAvailableProfiles array resource; only the CMYK transforms
            // are rebuilt, not the others.
            String profilePath = CMYKColor.getArrayItem(position, R.array.cmykAvailableProfiles);
            generateCmykCmsHTransforms(profilePath);
        }
    }

    public RgbColor labToRgb(LabColor lab) {
        if(libraryLoaded) {
            // Lab values go to native code as a double array, and the returned array builds the
            // RgbColor.
            double[] result = transformLabToNanoRGB(lab.toArray());
            return new RgbColor(result);
        } else {
            return ColorMath.labToRgb(lab);
        }
    }

    public CMYKColor rgbToCmyk(RgbColor rgb) {
        if(libraryLoaded) {
            double[] result = transformNanoRGBToICCProfiledCmyk(rgb.toArray());
            return new CMYKColor(result);
        } else {
            // Without the library the plain (profile-less) conversion is used.
            return ColorMath.rgbToCmyk(rgb);
        }
    }

    public LabColor rgbToLab(RgbColor rgb) {
        if(libraryLoaded) {
            double[] result = transformNanoRGBToICCProfiledLab(rgb.toArray());
            return new LabColor(result);
        } else {
            return ColorMath.rgbToLab(rgb);
        }
    }

    public RgbColor rgbToSRgb(RgbColor rgb) {
        if(libraryLoaded) {
            double[] result = transformNanoRGBToICCProfiledsRgb(rgb.toArray());
            return new RgbColor(result);
        } else {
            // Without the library the same object is returned unchanged.
            return rgb;
        }
    }

    public int[] transformImageToIcc(int[] image) {

        if(libraryLoaded) {
            // Four bytes per pixel int; for example, a 3-pixel image uses a 12-byte buffer. The
            // int view shares this storage, so ints written through it appear as bytes in the
            // buffer's default big-endian order.
            ByteBuffer byteBuffer = ByteBuffer.allocate(image.length * 4);
            IntBuffer intBuffer = byteBuffer.asIntBuffer();
            intBuffer.put(image);
            // Passes the backing array itself, so whatever the native routine writes there is read
            // back through the int view.
            transformNanoImageToICCProfiledImage(byteBuffer.array());
            // put left the view's position at the end; without rewinding, get would throw
            // BufferUnderflowException.
            intBuffer.rewind();
            int[] convertedArray = new int[image.length];
            intBuffer.get(convertedArray);
            // The caller's array is not modified; a new array is returned when loaded, and the
            // input itself otherwise.
            image = convertedArray;
        }

        return image;
    }
    //endregion

    //region Native Methods

    public final native void setICCFolderPath(String iccFolderPath, String profile);

    /**
     * This and the neighbouring native methods are bound to the nanolcms library loaded by
     * LibraryLoadingTask; calling one before that load throws UnsatisfiedLinkError, which is why
     * callers check libraryLoaded.
     */
    public final native void setNanoVersionToJNI(int nanoVersion);

    public final native void generateCmsHTransforms();

    public final native void generateCmykCmsHTransforms(String profile);

    public final native double[] transformLabToNanoRGB(double[]lab);

    public final native double[] transformNanoRGBToICCProfiledCmyk(double[]rgb);

    public final native double[] transformNanoRGBToICCProfiledLab(double[]rgb);

    public final native double[] transformNanoRGBToICCProfiledsRgb(double[]rgb);

    public final native void transformNanoImageToICCProfiledImage(byte[] image);

    //endregion
}
