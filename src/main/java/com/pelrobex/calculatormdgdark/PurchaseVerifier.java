/*
 * Reports whether a Base64 signature is a valid SHA1withRSA signature over the UTF-8 bytes of the
 * signed data, using an X.509-encoded RSA public key. Every failure gives false instead of an
 * exception.
 */
package com.pelrobex.calculatormdgdark;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/** Checks a purchase's signature against the app's Base64-encoded RSA public key. */
public class PurchaseVerifier {
    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        // A null or empty value in any of the three arguments gives false before anything is
        // decoded.
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            sig.update(signedData.getBytes(StandardCharsets.UTF_8));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }
}
