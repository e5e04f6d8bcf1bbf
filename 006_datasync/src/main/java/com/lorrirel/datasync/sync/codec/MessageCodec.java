package com.lorrirel.datasync.sync.codec;

/**
 * A codec that turns messages into data of type D and back. The type parameter ties it to the
 * transport codecs it is made with (see {@link MessageCodecFactory}).
 */
public interface MessageCodec<D> {
}
