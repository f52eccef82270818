/*
 * Supplies this flavour's two swatch books and its billing key to BaseAppInstaller.
 * BaseAppInstaller walks getSwatchAssets on every install, update and startup check.
 */
package com.renrito.amefird;

import android.content.res.Resources;

import com.renrito.colorcatch.BaseAppInstaller;
import com.renrito.colorcatch.datamodel.Swatch;

import java.util.Arrays;
import java.util.List;

/**
 * Installer of this flavour, loaded by ColorcatchApplication from the package name: the default
 * swatch book, and a second one sold in the shop.
 */
public class ColorcatchAppInstaller extends BaseAppInstaller {

    public static final int SHOP_SWATCH_ID = 2;

    @Override
    public List<SwatchAsset> getSwatchAssets(Resources aResources) {
        // The default book takes its server id from resources and has no in-app id. The shop book
        // uses SHOP_SWATCH_ID and the first entry of shop_swatch_list, so that array must hold at
        // least one item.
        return Arrays.asList(
                new SwatchAsset("base_colours.csv", aResources.getInteger(R.integer.default_swatch_id), Swatch.SWATCH_STATUS_ACTIF, null),
                new SwatchAsset("shop_colours.csv", SHOP_SWATCH_ID, Swatch.SWATCH_STATUS_SHOP, aResources.getStringArray(R.array.shop_swatch_list)[0]));
    }

    @Override
    public String getAppKey(Resources aResources) throws MissingAppKeyException {
        String appKey = aResources.getString(R.string.in_app_billing_key);
        // An empty key resource is treated as missing.
        if (appKey.isEmpty()) {
            throw new MissingAppKeyException("No in-app billing key in this build");
        }
        return appKey;
    }
}
