/*
 * Keeps the flavour's shipped swatch books in the database. Each path walks the SwatchAsset list
 * from getSwatchAssets and, matching books by server id, either installs a book through
 * SwatchCsvLoader or refreshes an existing one. The public installed flag is the shared state:
 * loadDefaultSwatches only scans when it is false, finishInstall and setInstalled set it,
 * onDatabaseCopied clears it, and isUpToDate and isReady both report it. loadAssets picks between
 * the full install and the update path.
 */
package com.renrito.colorcatch;

import android.content.res.Resources;
import android.util.Log;

import com.renrito.colorcatch.datamodel.Swatch;

import java.util.List;

import unnamed.Logger;
import unnamed.SwatchCsvLoader;

/**
 * Base of the flavour installers: installs and updates the swatch books that the flavour ships as
 * CSV files in assets/swatchs (read by SwatchCsvLoader).
 */
public abstract class BaseAppInstaller implements ColorcatchApplication.AppInstaller {

    private static final String LOG_TAG = "AppInstaller";

    /** Thrown when the flavour has no in-app billing key. */
    public static class MissingAppKeyException extends Exception {
        public MissingAppKeyException(String message) {
            super(message);
        }
    }

    /** One swatch book of the flavour: its CSV file, server id, install status and in-app id (or null). */
    public static class SwatchAsset {
        public final String fileName;
        public final int serverId;
        public final int status;
        public final String inappId;

        public SwatchAsset(String fileName, int serverId, int status, String inappId) {
            this.fileName = fileName;
            this.serverId = serverId;
            this.status = status;
            this.inappId = inappId;
        }
    }

    public boolean installed;
    /**
     * Only stored by applyUserType; nothing here reads it.
     */
    public boolean proUser;

    public abstract List<SwatchAsset> getSwatchAssets(Resources aResources);

    /**
     * Installs one swatch book unless it is already there. The in-app id is set again afterwards,
     * as the loader clears it; the detail carries it too, for the purchase checks.
     */
    public void installSwatch(SwatchAsset asset) {
        SwatchCsvLoader.installSwatchFromFile(asset.fileName, asset.serverId, asset.status, asset.inappId);
        Swatch swatch = Swatch.findByServerId(asset.serverId);
        // A missing row, or one still marked temporary, means the load failed. Throwing stops
        // installDatabase and the other loops before any later assets.
        if (swatch == null || swatch.getStatus() == Swatch.SWATCH_STATUS_TEMPORARY) {
            throw new IllegalStateException("Swatch " + asset.fileName + " was not installed");
        }
        // Books without an in-app id are left as the loader wrote them.
        if (asset.inappId != null) {
            swatch.setInappId(asset.inappId);
            swatch.update();
        }
    }

    @Override
    public void installDatabase(Resources aResources) {
        // Installs every asset, whether or not its server id is already present. loadAssets uses
        // this path when isNewVersion is false.
        for (SwatchAsset asset : getSwatchAssets(aResources)) {
            installSwatch(asset);
        }
    }

    @Override
    public void updateSwatchesFromAssets(Resources aResources) {
        for (SwatchAsset asset : getSwatchAssets(aResources)) {
            // If the server id is absent, the book gets a full install. If it is present, the row
            // is updated from the same file and the in-app id is applied again, as installSwatch
            // does.
            if (Swatch.findByServerId(asset.serverId) == null) {
                installSwatch(asset);
            } else {
                SwatchCsvLoader.updateSwatchFromFile(asset.fileName, asset.serverId, asset.inappId);
                if (asset.inappId != null) {
                    Swatch swatch = Swatch.findByServerId(asset.serverId);
                    swatch.setInappId(asset.inappId);
                    swatch.update();
                }
            }
        }
    }

    /** Installs the flavour's swatch books that are missing, once per run or after setInstalled(false). */
    @Override
    public void loadDefaultSwatches(Resources aResources) {
        if (!installed) {
            boolean hasInstalled = false;
            for (SwatchAsset asset : getSwatchAssets(aResources)) {
                if (Swatch.findByServerId(asset.serverId) == null) {
                    installSwatch(asset);
                    hasInstalled = true;
                }
            }
            // Set even when nothing was missing, so later calls in this run skip the scan.
            installed = true;
            // The application reloads its swatch list only when a book was actually added.
            if (hasInstalled) {
                ColorcatchApplication.getInstance().loadSwatches();
            }
        }
    }

    @Override
    public void loadAssets(Resources aResources, boolean isNewVersion) {
        if (isNewVersion) {
            updateSwatchesFromAssets(aResources);
        } else {
            installDatabase(aResources);
        }
    }

    @Override
    public void finishInstall() {
        // Temporary swatches are removed before the flag is set, so isReady turns true only after
        // that cleanup.
        SwatchCsvLoader.removeTemporarySwatches();
        installed = true;
    }

    @Override
    public boolean isUpToDate() {
        return installed;
    }

    @Override
    public boolean isReady() {
        return installed;
    }

    @Override
    public void setInstalled(boolean installSuccess) {
        installed = installSuccess;
    }

    /** A copied database already holds swatch books; the missing ones are installed at the next start. */
    @Override
    public void onDatabaseCopied() {
        installed = false;
    }

    @Override
    public void applyUserType(Resources aResources, boolean isProUser) {
        proUser = isProUser;
        Logger.log(Log.INFO, LOG_TAG, "User type applied, professional = " + isProUser);
    }
}
