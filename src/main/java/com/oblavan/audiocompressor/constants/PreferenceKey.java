/*
 * Shared-preference keys for the encoding settings, the settings mode and the last output folder.
 * OutputDirectory stores the folder URI string under LAST_OUTPUT_DIR.
 */
package com.oblavan.audiocompressor.constants;

public class PreferenceKey {

    public static final String BIT_RATE = "pref_bit_rate";
    public static final String SAMPLE_RATE = "pref_sample_rate";
    public static final String PROFILE = "pref_profile";
    public static final String CHANNELS = "pref_channels";
    public static final String LAST_OUTPUT_DIR = "pref_output_directory";
    public static final String SETTINGS_MODE = "pref_settings_mode";
    public static final String COMPRESSION_LEVEL = "pref_compression_level";

}
