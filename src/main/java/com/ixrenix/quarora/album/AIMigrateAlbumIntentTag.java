/*
 * String keys shared by the intents that pass between the album screens, including keys for the
 * selection limit, the counts, the submit flag and the label array.
 */
package com.ixrenix.quarora.album;

public class AIMigrateAlbumIntentTag {
    public static final String Tag_uris="uris";
    public static final String Tag_maxLimit="maxLimit";
    public static final String Tag_selectedTotal="selectedTotal";
    public static final String Tag_unSelectedTotal="unSelectedTotal";
    public static final String Tag_submit="submit";

    public static final String Tag_camera="camera";
    public static final String Tag_album="album";

    public static final String Tag_mlTexts="mlTexts";
}
