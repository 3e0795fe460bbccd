package com.oblavan.audiocompressor.constants;

/**
 * Holds the flavor names and reports which one this build uses.
 */
public class Flavor {

    public static final String FREE = "free";
    public static final String NO_ADS = "no_ads";

    /**
     * Get current flavor of the app
     * @return flavor name
     */
    public static String get(){
        return FREE;
    }

}
