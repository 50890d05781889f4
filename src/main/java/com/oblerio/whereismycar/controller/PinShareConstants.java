/*
 * Holds public float constants, named for map zoom settings, that other classes read statically.
 */
package com.oblerio.whereismycar.controller;

public class PinShareConstants {

    public static final float ZOOM_DEFAULT_FAR = 5.0f;
    public static final float ZOOM_DEFAULT_MEDIUM_UPPER = 0.003f;
    public static final float ZOOM_DEFAULT_MEDIUM_LOWER = 0.7f;
    public static final float ZOOM_DEFAULT_MEDIUM = 0.05f;
    public static final float ZOOM_DEFAULT_NEARBY = (float) 0.00015;
}
