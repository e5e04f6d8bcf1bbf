/*
 * Couples JSON-serializable content with a signature made over its JSON text, and can recheck that
 * signature by serializing the content again. The signature must be non-null; the content may be
 * null.
 */
package com.bravivex.utils.security.signing;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.bravivex.utils.serialization.JsonSerializable;
import com.bravivex.utils.serialization.SerializationUtils;
import com.lorrirel.datasync.util.JsonUtils;

public class Signed<C extends JsonSerializable, S extends Signature> implements JsonSerializable {

    private final C content;
    private final S signature;

    public Signed(C content, S signature) {
        if (signature == null) throw new IllegalArgumentException("signature must not be null");
        this.content = content;
        this.signature = signature;
    }

    public static <C extends JsonSerializable, S extends Signature> Signed<C, S> create(C content, S signature) {
        return new Signed<>(content, signature);
    }

    public C getContent() {
        return content;
    }

    public S getSignature() {
        return signature;
    }


    public boolean verifySignature() throws SigningException {
        final JsonValue jsonValue = SerializationUtils.toJsonValue(content);
        // Must rebuild the bytes AbstractSigningAlgorithm.sign used: the same JSON text encoded
        // with the platform default charset. A null JSON value passes null, which SimpleSigner
        // replaces with the same empty array that signing used.
        final byte[] bytes = jsonValue != null ? jsonValue.toString().getBytes() : null;
        return signature.verify(bytes);
    }

    @Override
    public JsonValue toJsonValue() {
        JsonObject obj = JsonUtils.jsonObject();
        JsonUtils.setValue(obj, "content", SerializationUtils.toJsonValue(content));
        JsonUtils.setValue(obj, "signature", SerializationUtils.toJsonValue(signature));
        return obj;
    }

}
