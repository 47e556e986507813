/* Stand-in for the IM SDK (in-process replacement written from this tree's callers): hands on to Universal Image Loader 1.9.5. */
package io.rong.imageloader.core.assist;

/** Why loading an image failed. */
public class FailReason {
    public enum FailType {
        IO_ERROR, DECODING_ERROR, NETWORK_DENIED, OUT_OF_MEMORY, UNKNOWN
    }

    private final FailType type;

    public FailReason(com.nostra13.universalimageloader.core.assist.FailReason reason) {
        this.type = FailType.valueOf(reason.getType().name());
    }

    public FailType getType() {
        return type;
    }
}
