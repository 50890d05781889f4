/*
 * Declares an empty public class holding no fields or methods.
 */
package com.oblerio.whereismycar.utils;

public class PostMessage {

}
