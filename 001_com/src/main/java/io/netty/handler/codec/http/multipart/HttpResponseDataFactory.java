package io.netty.handler.codec.http.multipart;

import io.netty.handler.codec.http.HttpResponse;

import java.nio.charset.Charset;

/**
 * Interface to enable creation of InterfaceHttpData objects
 */
public interface HttpResponseDataFactory {
    /**
     * Set the maximum size that is allowed for {@link Attribute}s and {@link FileUpload}'s. A value of {@code < 0}
     * will represent unlimited size.
     */
    void setMaxLimit(long maxLimit);

    /**
     * Create a Attribute for the response with no value
     *
     * @param response      the response associated with this data
     * @param name          the name of the Attribute
     * @return the associated Attribute
     * @throws NullPointerException
     *             for name
     * @throws IllegalArgumentException
     *             if the size of the Attribute is greater than the available
     *             memory
     */
    Attribute createAttribute(HttpResponse response, String name);

    /**
     * Create a Attribute for the response with the defined maximum length
     *
     * @param response      the response associated with this data
     * @param name          the name of the Attribute
     * @param definedSize   the defined size of the Attribute
     * @return the associated Attribute
     * @throws NullPointerException
     *             for name
     * @throws IllegalArgumentException
     *             if the size of the Attribute is greater than the available
     *             memory
     */
    Attribute createAttribute(HttpResponse response, String name, long definedSize);

    /**
     * Create a Attribute for the response with a initial value
     *
     * @param response      the response associated with this data
     * @param name          the name of the Attribute
     * @param value         the value for the Attribute
     * @return the associated Attribute
     * @throws NullPointerException
     *             for name and potential for value
     * @throws IllegalArgumentException
     *             if the size of the Attribute is greater than the available
     *             memory
     */
    Attribute createAttribute(HttpResponse response, String name, String value);

    /**
     * Create a FileUpload for the response with the defined parameters
     *
     * @param response               the response associated with this data
     * @param name                   the name of the FileUpload
     * @param filename               the filename of the FileUpload
     * @param contentType            the contentType of the FileUpload
     * @param contentTransferEncoding
     *            the contentTransferEncoding of the FileUpload
     * @param charset                the charset encoding of the FileUpload
     * @param size                   the size of the FileUpload is known
     * @return the associated FileUpload
     * @throws NullPointerException
     *             for {@code name}
     * @throws IllegalArgumentException
     *             if the size of the FileUpload is greater than the available
     *             memory
     */
    FileUpload createFileUpload(HttpResponse response, String name, String filename,
            String contentType, String contentTransferEncoding, Charset charset,
            long size);

    /**
     * Remove the given InterfaceHttpData from clean list (will not delete the file,
     * except if the file is still a memory file)
     *
     * @param response the response this data belong
     * @param data the InterfaceHttpData to remove (will not delete the file, except if
     *            the file is still a memory file)
     */
    void removeHttpDataFromClean(HttpResponse response, InterfaceHttpData data);

    /**
     * Remove all Attributes that should be cleaned between two response
     *
     * @param response the response that created the Attributes
     */
    void cleanResponseHttpData(HttpResponse response);

    /**
     * Like {@link #cleanResponseHttpData(HttpResponse)} but for all responses.
     */
    void cleanAllHttpData();
    
    /**
     * Old magic typo method.
     *
     * @deprecated Use {@link #cleanResponseHttpData(HttpResponse)} instead.
     */
    @Deprecated
    void cleanResponseHttpDatas(HttpResponse response);
    
    /**
     * Old magic typo method.
     *
     * @deprecated Use {@link #cleanAllHttpData()} instead.
     */
    @Deprecated
    void cleanAllHttpDatas();
}
