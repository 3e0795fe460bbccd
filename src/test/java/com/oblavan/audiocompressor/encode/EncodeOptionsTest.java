/*
 * Pins the exact ffmpeg argument list that EncodeOptions builds for each of the three AAC
 * profiles, order included.
 */
package com.oblavan.audiocompressor.encode;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class EncodeOptionsTest {

    @Test
    public void lcNamesNoProfileAndHeNamesItsOwn() {
        // With LC, no -profile:a appears. The rates and channels show up as -b:a 128k, -ar 44100
        // and -ac 2, between the codec and the fixed trailing arguments.
        assertArrayEquals(new String[] {"-vn", "-c:a", "libfdk_aac", "-b:a", "128k", "-ar", "44100", "-ac", "2",
                        "-vf", "scale=400:-2", "-hide_banner"},
                new EncodeOptions().setBitRate(128).setSampleRate(44100).setChannels(2)
                        .setProfile(EncodeOptions.PROFILE_AAC_LC).getParams());
        // zeros leave bit rate, sample rate and channels to the encoder
        assertArrayEquals(new String[] {"-vn", "-c:a", "libfdk_aac", "-profile:a", "aac_he",
                        "-vf", "scale=400:-2", "-hide_banner"},
                new EncodeOptions().setProfile(EncodeOptions.PROFILE_AAC_HE).getParams());
        // With only the bit rate set, 32 becomes -b:a 32k, placed before the HE v2 profile; sample
        // rate and channels stay out.
        assertArrayEquals(new String[] {"-vn", "-c:a", "libfdk_aac", "-b:a", "32k", "-profile:a", "aac_he_v2",
                        "-vf", "scale=400:-2", "-hide_banner"},
                new EncodeOptions().setBitRate(32).setProfile(EncodeOptions.PROFILE_AAC_HE_V2).getParams());
    }
}
