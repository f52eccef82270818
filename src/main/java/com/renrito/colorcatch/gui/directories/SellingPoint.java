/*
 * Holds one company or person's contact and address data, coordinates and distance from the user.
 * It is sorted by distance, serialized into the details Intent, and formats its own display
 * strings. getTitle and getContactName build names from the company name and person's name, and
 * getFormattedAddress and getSnippet build address text. getSnippet separates its parts with ";;",
 * which DirectoriesActivity splits into the info-window lines.
 */
package com.renrito.colorcatch.gui.directories;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.Locale;

import unnamed.StringUtils;

public class SellingPoint implements Comparable<SellingPoint>, Serializable {

    private static final long serialVersionUID = 0;

    /**
     * Shows at most two decimals and is used only by toString.
     */
    private final DecimalFormat df = new DecimalFormat("##.##");

    public double coordinateLong;
    public double coordinateLat;
    public float locationDistance;
    public String type;
    public String name;
    public String firstName;
    public String lastName;
    public String address;
    public String cp;
    public String location;
    public String state;
    public String country;
    public String phone;
    public String mobilePhone;
    public String fax;
    public String email;
    public String webSite;
    public String description;

    /**
     * Orders by ascending distance: 2.5 comes before 10, and equal distances compare as 0.
     */
    @Override
    public int compareTo(SellingPoint aThat) {
        if (this.locationDistance < aThat.locationDistance) return -1;
        if (this.locationDistance > aThat.locationDistance) return 1;
        return 0;
    }

    /**
     * Uses the company name when present, otherwise "lastName firstName" or whichever of the two
     * is present. For example, lastName "X" with firstName "Y" gives "X Y", and if both are empty
     * the result is "".
     */
    public String getTitle() {
        if (StringUtils.isNotEmpty(name))
            return name;
        else {
            String composedName = "";
            if (StringUtils.isNotEmpty(lastName)) {
                composedName = lastName;
                if (StringUtils.isNotEmpty(firstName)) composedName += " " + firstName;
            } else if (StringUtils.isNotEmpty(firstName)) composedName = firstName;
            return composedName;
        }
    }

    /**
     * Returns the person's name when the selling point also has a company name, otherwise an empty string.
     */
    public String getContactName() {
        String composedName = "";
        if (StringUtils.isNotEmpty(name)) {
            if (StringUtils.isNotEmpty(lastName)) {
                composedName = lastName;
                if (StringUtils.isNotEmpty(firstName)) composedName += " " + firstName;
            } else if (StringUtils.isNotEmpty(firstName)) composedName = firstName;
        }
        return composedName;
    }

    /**
     * The country's display name is appended only when it differs from the default locale's
     * country, so addresses in the device's own country omit it.
     */
    public String getFormattedAddress() {
        final StringBuilder sb = new StringBuilder();
        StringUtils.appendJoined(sb, true, address);
        StringUtils.appendJoined(sb, false, cp, location);

        if (StringUtils.isNotEmpty(country)) {
            final Locale countryLocale = new Locale(Locale.getDefault().getLanguage(),
                    country);
            if (!countryLocale.getDisplayCountry().equals(Locale.getDefault().getDisplayCountry()))
                StringUtils.append(sb, " - " + countryLocale.getDisplayCountry());

        }

        return sb.toString();
    }

    /**
     * Builds the address, then ";;", then cp and location, then ";;" if either is present, then
     * the foreign country's name. DirectoriesActivity adds the list index and ";;" in front of
     * this text.
     */
    public String getSnippet() {
        final StringBuilder sb = new StringBuilder();
        StringUtils.appendWithSuffix(sb, address, ";;");
        StringUtils.appendJoined(sb, false, cp, location);

        if (StringUtils.isNotEmpty(cp) || StringUtils.isNotEmpty(location)) StringUtils.append(sb, ";;");

        if (StringUtils.isNotEmpty(country)) {
            final Locale countryLocale = new Locale(Locale.getDefault().getLanguage(),
                    country);
            if (!countryLocale.getDisplayCountry().equals(Locale.getDefault().getDisplayCountry()))
                StringUtils.append(sb, countryLocale.getDisplayCountry());

        }

        return sb.toString();
    }

    @Override
    public String toString() {
        return "********** SellingPoint type " + type + " **********\n- name = " + name +
                ", firstName = " + firstName + ", lastName = " + lastName + "\n- address = " + address +
                ", cp = " + cp + ", location = " + location + "\n- state = " + state + ", country = " +
                country + "\n- phone = " + phone + ", mobile = " + mobilePhone + ", fax = " + fax +
                "\n- email = " + email + ", webSite = " + webSite + ", desc = " + description +
                "\n- lat = " + df.format(coordinateLat) + ", long = " + df.format(coordinateLong) +
                ", distance = " + df.format(locationDistance);
    }

}
