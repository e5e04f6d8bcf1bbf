/*
 * Pairs raw signature bytes with the public key that checks them and the signer that knows the
 * algorithm, so verify needs only the data. toJsonValue writes the signature under "s" and the
 * encoded public key under "p". The signer is not written out, so a reader must know the algorithm
 * to rebuild the signature.
 */
package com.bravivex.utils.security.signing;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.bravivex.utils.security.PublicKey;
import com.bravivex.utils.serialization.SerializationUtils;
import com.lorrirel.datasync.util.JsonUtils;

public class AbstractSignature implements Signature {
    private Signer mSigner;
    private final byte[] mBytes;
    private final PublicKey mPublicKey;

    protected AbstractSignature(Signer signer, byte[] bytes, PublicKey publicKey) {
        mSigner = signer;
        mBytes = bytes;
        mPublicKey = publicKey;
    }

    @Override
    public byte[] getBytes() {
        return mBytes;
    }

    @Override
    public PublicKey getPublicKey() {
        return mPublicKey;
    }

    @Override
    public boolean verify(byte[] dataBytes) throws SigningException {
        return mSigner.verify(dataBytes, mBytes, mPublicKey);
    }

    @Override
    public JsonValue toJsonValue() {
        JsonObject obj = JsonUtils.jsonObject();
        JsonUtils.setValue(obj, "s", SerializationUtils.toJsonValue(mBytes));
        // A null public key makes this line throw, because getBytes is called on it.
        JsonUtils.setValue(obj, "p", SerializationUtils.toJsonValue(mPublicKey.getBytes()));
        return obj;
    }
}
