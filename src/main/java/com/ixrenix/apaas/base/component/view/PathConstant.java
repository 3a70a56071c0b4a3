package com.ixrenix.apaas.base.component.view;

import java.util.Calendar;

/**
 * The app's storage paths (those of com.ixrenix.apaas.utils.PathConstant) plus today's camera
 * folder, Camera/year/month/day under the root, whose old days CameraCache clears.
 */
public class PathConstant extends com.ixrenix.apaas.utils.PathConstant {
    public static final String CURRENTYEAR;
    public static final String CURRENTMONTH;
    public static final String CURRENTDAY;
    public static final String CAMERAPATH;

    static {
        Calendar calendar = Calendar.getInstance();
        CURRENTYEAR = String.valueOf(calendar.get(Calendar.YEAR));
        CURRENTMONTH = String.valueOf(calendar.get(Calendar.MONTH) + 1);
        CURRENTDAY = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
        CAMERAPATH = AppPath + "/" + Root + "/Camera/" + CURRENTYEAR + "/" + CURRENTMONTH + "/" + CURRENTDAY;
    }
}
