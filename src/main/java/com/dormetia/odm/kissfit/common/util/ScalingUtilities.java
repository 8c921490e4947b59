/*
 * Deletes a file or a whole directory tree, accepting null and swallowing any failure.
 */
package com.dormetia.odm.kissfit.common.util;

import org.apache.commons.io.FileUtils;

import java.io.File;

public class ScalingUtilities {

    public static void deleteFile(File file) {
        FileUtils.deleteQuietly(file);
    }
}
