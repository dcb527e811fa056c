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
    public static List<String> pins = Arrays.asList(new String[]{
            "sha1/ViAhW5AoyTHi7jiO5UWFtoq+RZI=",
            "sha1/iHqTsyi5ayrnQisYzlSJNk+t7VY=",
            "sha1/V0Ls7aMrGMfL5lxi8ZjorxqPOro=",
            "sha1/wHqYaI2J+6sFZAwRfap9ZbjKzE4="
    });
    private static Map<String, List<String>> pinsByHost = new HashMap<>();

    // Hosts without an entry in pinsByHost are not pinned and always pass.
    public static boolean verifyPins(String s, Certificate[] acertificate) {
        for (String s1 : pinsByHost.keySet()) {
            if(s.equals(s1)) {
                return matchesPin(acertificate, pinsByHost.get(s1));
            }
        }
        return true;
    }

    private static boolean matchesPin(Certificate[] acertificate, List<String> list) {
        try {
            MessageDigest messagedigest = MessageDigest.getInstance("SHA1");
            Certificate[] acertificate1 = acertificate;
            int k = acertificate1.length;
            int i = 0;
            byte abyte0[];
            do {
                if(i >= k) {
                    throw new ClientException("no matching certficiate pins");
                }
                Certificate certificate = acertificate1[i];
                abyte0 = certificate.getPublicKey().getEncoded();
                messagedigest.update(abyte0, 0, abyte0.length);
                if(list.contains("sha1/" + Base64.encodeToString(messagedigest.digest(), 2))) {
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
