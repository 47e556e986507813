package cn.rongcloud.rce.lib.model;

import java.util.List;

/**
 * A page of a pin box (all, inbox or outbox), from the server or from the cache.
 */
public class PinMessageBoxInfo {
    private List<PinMessageInfo> pinMessageInfos;
    private boolean fromServer;
    private int count;
    private int totalCount;
    private int offset;

    public List<PinMessageInfo> getPinMessageInfos() {
        return pinMessageInfos;
    }

    public void setPinMessageInfos(List<PinMessageInfo> pinMessageInfos) {
        this.pinMessageInfos = pinMessageInfos;
    }

    public void setFromServer(boolean fromServer) {
        this.fromServer = fromServer;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }
}
