/*
 * Static helpers for random numeric strings, bounded random ints and UUIDs with separator
 * characters stripped.
 */
package com.ixrenix.apaas.service.appupgrade.util;

import java.util.Random;
import java.util.UUID;

public class CommonUtil {

    public static String randIntOfString() {
        int randnumber = randInt(0, Integer.MAX_VALUE - 1);
        return "" + randnumber;
    }

    public static int randInt(int min, int max) {
        Random rand = new Random();
        // The range includes max, so max - min + 1 must stay positive; randIntOfString passes
        // MAX_VALUE - 1 so that the sum does not overflow.
        int randomNum = rand.nextInt((max - min) + 1) + min;

        return randomNum;
    }

    public static String generateUniqueID() {
        return UUID.randomUUID().toString().replaceAll("[\\-\\+\\.\\^:,]", "");
    }



}
