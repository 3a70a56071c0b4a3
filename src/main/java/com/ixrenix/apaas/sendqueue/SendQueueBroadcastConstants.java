/*
 * Holds the REFRESH_SENDQUEUE string, whose value equals its name.
 */
package com.ixrenix.apaas.sendqueue;

public class SendQueueBroadcastConstants {

    public static String REFRESH_SENDQUEUE = "REFRESH_SENDQUEUE";

}
