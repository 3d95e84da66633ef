package com.evsano.utils;

import android.os.Environment;

/**
 * Names of the working files that the blend editor keeps at the external storage root.
 */
public class AppPaths {

    public static final String RESIZED_IMAGE_NAME = "evsano_resized.jpg";

    public static final String CAMERA_IMAGE_NAME = "evsano_camera.jpg";

    public static final String TEMP_IMAGE_PATH = Environment.getExternalStorageDirectory()
            + "/evsano_temp.jpg";
}
