// Stand-in for the AWS SDK for Android com.amazonaws.regions.Region.
package com.amazonaws.regions;

public class Region {
    private final String name;

    private Region(String name) { this.name = name; }

    public static Region getRegion(String name) { return new Region(name); }

    public String getName() { return name; }
}
