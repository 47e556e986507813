/* Stand-in for the IM SDK (in-process replacement written from this tree's callers): hands on to Universal Image Loader 1.9.5. */
package io.rong.imageloader.core.assist;

/** How a picture is scaled down while decoding (as Universal Image Loader's ImageScaleType). */
public enum ImageScaleType {
    NONE, NONE_SAFE, IN_SAMPLE_POWER_OF_2, IN_SAMPLE_INT, EXACTLY, EXACTLY_STRETCHED
}
