/*
 * Path constants built on first use: a folder named after the app package under the external path,
 * plus its web subfolder.
 */
package com.ixrenix.quarora.base;

import com.ixrenix.apaas.utils.ApplicationContext;
import com.ixrenix.apaas.utils.FilePathUtilKt;

public interface FileInterface {
    String SD_PATH = ApplicationContext.Companion.getContext().getApplicationContext().getPackageName();
    String PATH = FilePathUtilKt.appExternalPath() + "/" + SD_PATH;
    String WEB_PATH = PATH + "/web";
}
