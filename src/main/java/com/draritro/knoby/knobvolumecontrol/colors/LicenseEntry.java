/*
 * Immutable holder read by LicenseDialog.show: getName is printed in bold, getUrl serves as both
 * link target and link text, and getType supplies the licence label.
 */
package com.draritro.knoby.knobvolumecontrol.colors;

/**
 * One library in the licences dialog: its name, where it lives and its licence.
 */
public class LicenseEntry {

    private final String name;
    private final String url;
    private final LicenseType type;

    public LicenseEntry(String name, String url, LicenseType type) {
        this.name = name;
        this.url = url;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public LicenseType getType() {
        return type;
    }
}
