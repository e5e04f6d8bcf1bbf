package com.lorrirel.datasync.sync.codec;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Creates message codecs together with the transport codecs registered for them so far.
 * Transports register their codecs when they are built; a codec is created per connection, so
 * creating one only copies the registrations.
 */
public class MessageCodecFactory {

    /**
     * Builds a message codec from the transport codecs registered for it, keyed by transport name.
     */
    public interface Creator<D, C extends MessageCodec<D>> {
        C create(Map<String, TransportCodec<D>> transportCodecs);
    }

    private final Object mMonitor = new Object();
    private final Map<Class<?>, Creator<?, ?>> mCreators = new HashMap<>();
    private final Map<Class<?>, Map<String, TransportCodec<?>>> mTransportCodecs = new HashMap<>();

    public <D, C extends MessageCodec<D>> void registerMessageCodec(Class<C> codecClass, Creator<D, C> creator) {
        synchronized (mMonitor) {
            mCreators.put(codecClass, creator);
        }
    }

    /**
     * A second registration for the same codec class and transport name replaces the first.
     */
    public <D> void registerTransportCodec(Class<? extends MessageCodec<D>> codecClass, String transportName,
                                           TransportCodec<D> transportCodec) {
        synchronized (mMonitor) {
            Map<String, TransportCodec<?>> codecs = mTransportCodecs.get(codecClass);
            if (codecs == null) {
                codecs = new LinkedHashMap<>();
                mTransportCodecs.put(codecClass, codecs);
            }
            codecs.put(transportName, transportCodec);
        }
    }

    /**
     * @throws IllegalArgumentException if no message codec of that class is registered
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public <C> C create(Class<C> codecClass) {
        Creator creator;
        Map<String, TransportCodec<?>> transportCodecs;
        synchronized (mMonitor) {
            creator = mCreators.get(codecClass);
            Map<String, TransportCodec<?>> registered = mTransportCodecs.get(codecClass);
            transportCodecs = (registered != null)
                    ? new LinkedHashMap<>(registered)
                    : Collections.<String, TransportCodec<?>>emptyMap();
        }
        if (creator == null) {
            throw new IllegalArgumentException("No message codec registered for " + codecClass);
        }
        return codecClass.cast(creator.create(transportCodecs));
    }
}
