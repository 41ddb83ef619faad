/*
 * Fixed set of licences a LicenseEntry can name; getName is the label LicenseDialog prints.
 */
package com.draritro.knoby.knobvolumecontrol.colors;

public enum LicenseType {

    APACHE_2("Apache License 2.0"),
    MIT("MIT License");

    private final String name;

    LicenseType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
