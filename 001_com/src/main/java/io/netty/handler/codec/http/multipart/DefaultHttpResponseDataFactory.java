/*
 * Creates the attributes and file uploads that a multipart decoder asks for on behalf of an HTTP
 * response, backing each one with a disk or memory implementation according to the constructor
 * flag. Every creator passes its new data through track, which applies the current size limit. In
 * disk mode, track also records the data in a per-response list held in a shared map.
 * removeHttpDataFromClean takes a single item out of that list. cleanResponseHttpData and
 * cleanAllHttpData release whatever is still listed. All access to the map and its lists is
 * guarded by synchronizing on the map.
 */
package io.netty.handler.codec.http.multipart;

import io.netty.handler.codec.http.HttpConstants;
import io.netty.handler.codec.http.HttpResponse;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * The response-side counterpart of {@link DefaultHttpDataFactory}: with useDisk every data is
 * kept on disk, otherwise in memory. Created data is tracked per response until it is cleaned.
 */
public class DefaultHttpResponseDataFactory implements HttpResponseDataFactory {

    private final boolean useDisk;
    private long maxSize = DefaultHttpDataFactory.MAXSIZE;
    private final Charset charset = HttpConstants.DEFAULT_CHARSET;

    /**
     * An IdentityHashMap compares response keys by reference, so two distinct but equal responses
     * keep separate lists.
     */
    private final Map<HttpResponse, List<HttpData>> responseFileDeleteMap = new IdentityHashMap<>();

    public DefaultHttpResponseDataFactory(boolean useDisk) {
        this.useDisk = useDisk;
    }

    @Override
    public void setMaxLimit(long maxLimit) {
        maxSize = maxLimit;
    }

    /**
     * computeIfAbsent creates the list on the first call for a response, and later calls return
     * that same list.
     */
    private List<HttpData> getList(HttpResponse response) {
        synchronized (responseFileDeleteMap) {
            return responseFileDeleteMap.computeIfAbsent(response, r -> new ArrayList<>());
        }
    }

    /**
     * The limit is copied into the data at creation, so a later setMaxLimit call affects only data
     * created after it. Memory data is never added to a list, so cleaning a response never
     * releases it.
     */
    private <D extends HttpData> D track(HttpResponse response, D data) {
        data.setMaxSize(maxSize);
        if (useDisk) {
            List<HttpData> list = getList(response);
            synchronized (responseFileDeleteMap) {
                list.add(data);
            }
        }
        return data;
    }

    @Override
    public Attribute createAttribute(HttpResponse response, String name) {
        return track(response, useDisk ? new DiskAttribute(name, charset) : new MemoryAttribute(name, charset));
    }

    @Override
    public Attribute createAttribute(HttpResponse response, String name, long definedSize) {
        return track(response, useDisk ? new DiskAttribute(name, definedSize, charset)
                : new MemoryAttribute(name, definedSize, charset));
    }

    @Override
    public Attribute createAttribute(HttpResponse response, String name, String value) {
        try {
            return track(response, useDisk ? new DiskAttribute(name, value, charset)
                    : new MemoryAttribute(name, value, charset));
        } catch (IOException e) {
            // Only the constructors that take a value declare IOException, and this method
            // rethrows it unchecked.
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public FileUpload createFileUpload(HttpResponse response, String name, String filename,
            String contentType, String contentTransferEncoding, Charset charset, long size) {
        return track(response, useDisk
                ? new DiskFileUpload(name, filename, contentType, contentTransferEncoding, charset, size)
                : new MemoryFileUpload(name, filename, contentType, contentTransferEncoding, charset, size));
    }

    @Override
    public void removeHttpDataFromClean(HttpResponse response, InterfaceHttpData data) {
        // Only HttpData instances can be in a list, so any other data is ignored. Removal matches
        // by identity, so an equal but different object stays listed.
        if (data instanceof HttpData) {
            synchronized (responseFileDeleteMap) {
                List<HttpData> list = responseFileDeleteMap.get(response);
                if (list != null) {
                    list.removeIf(d -> d == data);
                }
            }
        }
    }

    @Override
    public void cleanResponseHttpData(HttpResponse response) {
        List<HttpData> list;
        synchronized (responseFileDeleteMap) {
            // The list is detached under the lock and released outside it, so release work never
            // blocks other callers of the factory.
            list = responseFileDeleteMap.remove(response);
        }
        if (list != null) {
            for (HttpData data : list) {
                data.release();
            }
        }
    }

    @Override
    public void cleanAllHttpData() {
        List<HttpResponse> responses;
        synchronized (responseFileDeleteMap) {
            // The keys are copied first because cleanResponseHttpData takes the lock itself and
            // removes entries from the map during the loop.
            responses = new ArrayList<>(responseFileDeleteMap.keySet());
        }
        for (HttpResponse response : responses) {
            cleanResponseHttpData(response);
        }
    }

    @Override
    @Deprecated
    public void cleanResponseHttpDatas(HttpResponse response) {
        cleanResponseHttpData(response);
    }

    @Override
    @Deprecated
    public void cleanAllHttpDatas() {
        cleanAllHttpData();
    }
}
