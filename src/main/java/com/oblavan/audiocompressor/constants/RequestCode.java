/*
 * Request codes that tell apart the results of picking files, picking a folder and asking for
 * read/write permissions.
 */
package com.oblavan.audiocompressor.constants;

public class RequestCode {

    public static final int CHOOSE_FILES = 100;
    public static final int CHOOSE_DIRECTORY = 200;
    public static final int RW_PERMISSIONS = 300;

}
