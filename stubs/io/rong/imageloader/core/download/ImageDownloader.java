/* Stand-in for the IM SDK (in-process replacement written from this tree's callers): hands on to Universal Image Loader 1.9.5. */
package io.rong.imageloader.core.download;

/** Fetches the bytes of an image uri for the image loader (Universal Image Loader's interface). */
public interface ImageDownloader extends com.nostra13.universalimageloader.core.download.ImageDownloader {
}
