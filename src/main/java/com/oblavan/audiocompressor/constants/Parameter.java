/*
 * Parallel lookup tables for the encoder settings. Each *_STRING array holds display labels, and
 * the numeric array of the same group holds the matching values at the same index. The HE and
 * HE_V2 bit-rate label lists are leading slices of the LC list, so any index chosen from them is
 * also valid in BIT_RATE_VALUES.
 */
package com.oblavan.audiocompressor.constants;

public class Parameter {

    public static final String[] SAMPLE_RATE_STRING = new String[]{
            "8000Hz", "11025Hz", "12000Hz", "16000Hz", "22050Hz", "24000Hz", "32000Hz", "44100Hz", "48000Hz", "64000Hz", "88200Hz", "96000Hz"
    };
    public static final int[] SAMPLE_RATE_VALUES = new int[]{
            8000, 11025, 12000, 16000, 22050, 24000, 32000, 44100, 48000, 64000, 88200, 96000
    };

    public static final String[] CHANNELS_STRING = new String[]{
            "1", "2", "3", "4", "5", "6"
    };
    public static final int[] CHANNELS_VALUES = new int[]{
            1, 2, 3, 4, 5, 6
    };

    public static final String[] PROFILE_STRING = new String[]{
            "LC_AAC", "HE_AAC", "HE_AAC_V2"
    };
    /**
     * These match EncodeOptions.PROFILE_AAC_LC, PROFILE_AAC_HE and PROFILE_AAC_HE_V2, so a value
     * can be passed straight to setProfile.
     */
    public static final int[] PROFILE_VALUES = new int[]{
            0, 1, 2
    };

    public static final String[] BIT_RATE_LC_STRING = new String[]{
            "16k", "24k", "32k", "48k", "64k", "80k", "96k", "112k",
            "128k", "144k", "160k", "176k", "192k", "208k", "224k",
            "240k", "256k", "272k", "288k", "304k", "320k", "384k",
            "448k", "512k", "576k"
    };
    public static final String[] BIT_RATE_HE_STRING = new String[]{
            "16k", "24k", "32k", "48k", "64k", "80k", "96k", "112k", "128k"
    };
    public static final String[] BIT_RATE_HE_V2_STRING = new String[]{
            "16k", "24k", "32k", "48k", "64k"
    };
    /**
     * Values are in kbit/s, because EncodeOptions.getParams appends "k" to them. For example,
     * index 8 gives 128, which becomes "128k".
     */
    public static final int[] BIT_RATE_VALUES = new int[]{
            16, 24, 32, 48, 64, 80, 96, 112, 128, 144, 160,176,
            192, 208, 224, 240, 256, 272, 288, 304, 320, 384, 448, 512, 576
    };
    /**
     * There is one entry per BIT_RATE_VALUES entry at the same index. Each equals that bit rate
     * divided by 8, plus 0.2 (128 gives 16.2, and 384 gives 48.2).
     */
    public static final double[] BIT_RATE_PREDICT_MULTIPLIER = new double[]{
            2.2, 3.2, 4.2, 6.2, 8.2, 10.2, 12.2, 14.2, 16.2, 18.2, 20.2, 22.2,
            24.2, 26.2, 28.2, 30.2, 32.2, 34.2, 36.2, 38.2, 40.2, 48.2, 56.2, 64.2, 72.2
    };

}
