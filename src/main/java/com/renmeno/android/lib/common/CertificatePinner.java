/*
 * Checks a server's certificate chain against SHA-1 public-key pins kept per host. verifyPins
 * finds the host in pinsByHost and passes that host's pin list to matchesPin. matchesPin hashes
 * each certificate's public key in chain order and accepts on the first match. A failure or no
 * match is logged and gives false.
 */
package com.renmeno.android.lib.common;

import android.util.Base64;

import com.renmeno.data.AppLogger;
import com.renmeno.error.ClientException;

import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class CertificatePinner {
    /**
     * Each entry is "sha1/" plus the Base64 text of a SHA-1 digest, the same form matchesPin
     * builds before comparing.
     */
    public static List<String> pins = Arrays.asList(new String[]{
            "sha1/ViAhW5AoyTHi7jiO5UWFtoq+RZI=",
            "sha1/iHqTsyi5ayrnQisYzlSJNk+t7VY=",
            "sha1/V0Ls7aMrGMfL5lxi8ZjorxqPOro=",
            "sha1/wHqYaI2J+6sFZAwRfap9ZbjKzE4="
    });
    private static Map<String, List<String>> pinsByHost = new HashMap<>();

    // Hosts without an entry in pinsByHost are not pinned and always pass.
    public static boolean verifyPins(String host, Certificate[] certificates) {
        for (String pinnedHost : pinsByHost.keySet()) {
            if(host.equals(pinnedHost)) {
                return matchesPin(certificates, pinsByHost.get(pinnedHost));
            }
        }
        return true;
    }

    private static boolean matchesPin(Certificate[] certificates, List<String> hostPins) {
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA1");
            int count = certificates.length;
            int i = 0;
            byte publicKey[];
            do {
                if(i >= count) {
                    // Reached when the chain is empty or no key matched; throwing sends this case
                    // through the same log-and-return-false path as any other error.
                    throw new ClientException("no matching certficiate pins");
                }
                Certificate certificate = certificates[i];
                publicKey = certificate.getPublicKey().getEncoded();
                sha1.update(publicKey, 0, publicKey.length);
                // digest() also resets sha1, so each certificate's key is hashed on its own rather
                // than appended to the previous one.
                if(hostPins.contains("sha1/" + Base64.encodeToString(sha1.digest(), Base64.NO_WRAP))) {
                    return true;
                }
                i++;
            } while(true);
        } catch(Exception exception) {
            AppLogger.errorWithCause("validatePinning", exception);
        }
        return false;
    }
}
