/*
 * Groups certificates by public key and answers whether a key has a certificate valid at a given
 * time. Both methods lock the same map, so adds and checks can come from different threads.
 */
package com.bravivex.utils.security.trust;

import com.bravivex.utils.security.PublicKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrustStore {
    private final Map<PublicKey, List<Certificate>> mCertificates = new HashMap<>();

    public TrustStore() {
    }

    public void addCertificate(Certificate cert) {
        PublicKey key = cert.getPublicKey();

        synchronized (mCertificates) {
            List<Certificate> certs = mCertificates.get(key);
            if (certs == null) {
                certs = new ArrayList<>();
                mCertificates.put(key, certs);
            }
            // Certificates already in the list, by the certificate's equals, are skipped, so
            // re-adding one keeps a single entry.
            if (!certs.contains(cert)) {
                certs.add(cert);
            }
        }
    }

    public boolean isTrusted(PublicKey key, long timestamp) {
        synchronized (mCertificates) {
            List<Certificate> certs = mCertificates.get(key);
            if (certs == null) {
                return false;
            }

            for (Certificate cert : certs) {
                // One certificate covering the timestamp is enough; a known key whose certificates
                // all miss it is untrusted.
                if (cert.getValidity().contains(timestamp)) {
                    return true;
                }
            }
            return false;
        }
    }
}
