package com.lorrirel.datasync.sync.operations.messages;

/**
 * Asks a peer for its time sample. It carries no data.
 */
public final class TimeRequest implements Request {

    private TimeRequest() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        public TimeRequest build() {
            return new TimeRequest();
        }
    }
}
