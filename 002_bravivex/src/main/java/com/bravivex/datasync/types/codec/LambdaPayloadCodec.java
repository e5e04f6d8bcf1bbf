/*
 * Codec whose encode and decode simply delegate to supplied functions, so codecs can be built from
 * lambdas. The functions are stored after the base constructor has already chosen the serializer
 * and deserializer, which only call them later.
 */
package com.bravivex.datasync.types.codec;

public class LambdaPayloadCodec<Payl, Dat> extends PayloadCodec<Payl, Dat> {
    private final EncodeFunc<Payl, Dat> encodeFunc;
    private final DecodeFunc<Payl, Dat> decodeFunc;

    public LambdaPayloadCodec(Class<Payl> payloadClass, Class<Dat> dataClass, EncodeFunc<Payl, Dat> encodeFunc, DecodeFunc<Payl, Dat> decodeFunc) {
        super(payloadClass, dataClass);
        this.encodeFunc = encodeFunc;
        this.decodeFunc = decodeFunc;
    }

    @Override
    public Dat encode(Payl payload) throws Throwable {
        return encodeFunc.encode(payload);
    }

    @Override
    public Payl decode(Dat data) throws Throwable {
        return decodeFunc.decode(data);
    }
}
