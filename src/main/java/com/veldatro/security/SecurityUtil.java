/*
 * Checks the running app for tampering and its environment, and verifies purchase signatures.
 * isBuildModified hashes the app's signing certificate, formats the digest as upper-case hex and
 * compares it with a value RSA-decrypted from the asset file_temp.txt, optionally showing a dialog
 * that can finish the Activity. verifySignature AES-decrypts a public key from the asset
 * file_temp_1.txt, using a key and IV supplied by CPPHelper, then checks a SHA1withRSA signature
 * over the purchase data. The overloads without a context use the shared Util.context, which must
 * be set before they are called. Most failures are caught, logged and reported as false or null.
 */
package com.veldatro.security;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.util.Base64;

import com.veldatro.plugins.util.R;
import com.veldatro.plugins.cpputils.CPPHelper;
import com.veldatro.plugins.utilities.RGDialog;
import com.veldatro.plugins.utilities.RGPluginsLog;
import com.veldatro.plugins.utilities.Util;

import java.io.ByteArrayInputStream;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.KeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SecurityUtil
{
    /**
     * Base64 text of an X.509-encoded RSA public key, used only by decrypt to recover the expected
     * certificate hex.
     */
    private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDCkq49aSyBFiILkjfo/Sa3TV4W5F8JcXvHuy56wXPIpjv+Vni7XjKS/oydQGikrtKNO1TEPALNOQ+MuZl3GkwaUypUn+kn3j2qJU9HaCId5d3/CaHwOAd3/CD0qpLuQExlpGmc1yj51fupAPaABNh4XbuWqg7qfhAgRiUAimeKfwIDAQAB";

    /**
     * Inverse of isCertificateValid on Util.context; this overload never shows the piracy dialog.
     */
    public static boolean isBuildModified()
    {
        boolean isBuildModified = !isCertificateValid(Util.context);

        if (isBuildModified)
            RGPluginsLog.d("isBuildModified->>Yes");
        else
            RGPluginsLog.d("isBuildModified->>No");

        return isBuildModified;
    }

    /**
     * When showDialog is true and the check fails, the context must be an Activity, since
     * showDialogForPiracy casts it.
     */
    public static boolean isBuildModified(Context context, boolean showDialog)
    {
        boolean isBuildModified = !isCertificateValid(context);

        if (isBuildModified) {
            RGPluginsLog.d("isBuildModified->>Yes");

            if (showDialog)
                showDialogForPiracy(context);
        }
        else
            RGPluginsLog.d("isBuildModified->>No");

        return isBuildModified;
    }

    public static boolean isBuildInstalledFromPlayStore()
    {
        return isBuildInstalledFromPlayStore(Util.context);
    }

    /**
     * True only when the recorded installer package name starts with com.android.vending; a null
     * installer gives false.
     */
    public static boolean isBuildInstalledFromPlayStore(Context context) {
        return verifyInstaller(context);
    }

    public static boolean isEmulator()
    {
        RGPluginsLog.d("FINGERPRINT:" + Build.FINGERPRINT);
        RGPluginsLog.d("MODEL:" + Build.MODEL);
        RGPluginsLog.d("MANUFACTURER:" + Build.MANUFACTURER);
        RGPluginsLog.d("BRAND:" + Build.BRAND);
        RGPluginsLog.d("PRODUCT:" + Build.PRODUCT);
        RGPluginsLog.d("HARDWARE:" + Build.HARDWARE);

       // Any single match reports an emulator; BRAND and DEVICE must both start with generic to
       // count together.
       return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT)
                || Build.HARDWARE.contains("goldfish");
    }

    public static boolean isDebuggable(Context context)
    {
        // Masks the FLAG_DEBUGGABLE bit of the application flags, so any nonzero result means the
        // app is debuggable.
        return (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
    }

    public static String getInstallerName()
    {
        return getInstallerName(Util.context);
    }

    public static String getInstallerName(Context context)
    {
        // getInstallerPackageName can return null when no installer is recorded, so Unknown is
        // substituted.
        String installerPackageName = context.getPackageManager().getInstallerPackageName(context.getPackageName());

        if (installerPackageName != null)
            return installerPackageName;

        return "Unknown";
    }

    private static boolean verifyInstaller(Context context)
    {
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());

        return installer != null && installer.startsWith("com.android.vending");
    }

    private static boolean isCertificateValid(Context context)
    {
        try
        {
            // GET_SIGNATURES fills info.signatures with the app's signing certificates.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);

            // Both branches below return inside the first iteration, so only the first signature
            // decides the result; an empty array falls through to false.
            for (Signature signature : info.signatures)
            {
                byte[] certificateBytes = signature.toByteArray();

                // This SHA digest and its Base64 form are only logged; the comparison uses the hex
                // digest computed below.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());

                String currentSignatureBase64 = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                RGPluginsLog.d("Current Signature:"+currentSignatureBase64);

                CertificateFactory certificateFactory = CertificateFactory.getInstance("X509");
                // The certificate is parsed and re-encoded so the digest is taken over its encoded
                // form, then formatted by byte2HexFormatted as hex without separators.
                X509Certificate x509Certificate = (X509Certificate) certificateFactory.generateCertificate(new ByteArrayInputStream(certificateBytes));
                MessageDigest md1 = MessageDigest.getInstance("SHA");
                String currentSignatureHEX = byte2HexFormatted(md1.digest(x509Certificate.getEncoded()));

                String encryptedString = Util.readFileFromAsset(context, "file_temp.txt");
                // Colons are stripped so a colon-separated stored fingerprint can match the
                // unseparated current hex; if decrypt returns null, replaceAll throws and the
                // catch yields false.
                String originalSignatureHEX = decrypt(encryptedString).replaceAll(":","");

                RGPluginsLog.d("Current Hex:" + currentSignatureHEX);
                RGPluginsLog.d("Original Hex:" + originalSignatureHEX);

                // The comparison ignores case, so stored lower-case hex still matches.
                if (originalSignatureHEX.equalsIgnoreCase(currentSignatureHEX))
                    return true;

                return false;
            }
        }
        catch (Exception e)
        {
            // Any exception is treated as an invalid certificate, so the build then counts as
            // modified.
            e.printStackTrace();
        }
        return false;
    }

    private static String byte2HexFormatted(byte[] arr)
    {
        StringBuilder str = new StringBuilder(arr.length * 2);

        for (int i = 0; i < arr.length; i++)
        {
            // Integer.toHexString sign-extends negative bytes, e.g. (byte)0xAB gives ffffffab, so
            // only the last two characters are kept; 0 to 15 give one digit and are zero-padded,
            // e.g. 0x0A becomes 0a.
            String h = Integer.toHexString(arr[i]);
            int l = h.length();

            if (l == 1) h = "0" + h;
            if (l > 2) h = h.substring(l - 2, l);
            str.append(h);
        }

        // Two digits per byte, e.g. bytes 0x0A and 0xAB become 0AAB.
        return str.toString().toUpperCase();
    }

    private static void showDialogForPiracy(Context context)
    {
        // Copied to a final local so the anonymous Runnable and click listener can capture it.
        final Context cont = context;

        ((Activity) context).runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Built and shown inside runOnUiThread because dialogs must be created on the UI
                // thread.
                String message = cont.getString(R.string.build_piracy_popup_msg);
                AlertDialog alertDialog = RGDialog.getDialog(cont, message, "Continue", "Exit Game", "", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        // The negative button finishes the Activity; the positive one only cancels
                        // the dialog and lets the app continue.
                        switch (i) {
                            case DialogInterface.BUTTON_NEGATIVE:
                                ((Activity) cont).finish();
                                break;

                            case DialogInterface.BUTTON_POSITIVE:
                                dialogInterface.cancel();
                                break;
                        }
                    }
                });

                alertDialog.show();
            }
        });

    }

    public static String decrypt(String encryptedString)
    {
        try {
            // Plain RSA uses the provider's default mode and padding; decrypting under a public
            // key recovers data processed with the matching private key.
            Cipher cipher = Cipher.getInstance("RSA");
            cipher.init(Cipher.DECRYPT_MODE, getPublicKey(PUBLIC_KEY));
            byte[] encodedBytes = cipher.doFinal(Base64.decode(encryptedString, Base64.DEFAULT));
            // The bytes are turned into text with the platform default charset; any failure
            // returns null, which callers must handle.
            return new String(encodedBytes);
        } catch(Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static PublicKey getPublicKey(String key)
    {
        try
        {
            // Expects Base64 of an X.509-encoded RSA key; any parse failure is printed and returns
            // null.
            byte[] keyDecodedBytes = android.util.Base64.decode(key.getBytes(), android.util.Base64.DEFAULT);
            KeySpec pubKeySpec = new X509EncodedKeySpec(keyDecodedBytes);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");

            PublicKey publicKey = keyFactory.generatePublic(pubKeySpec);
            return publicKey;
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    public static String getPublicKeyForProject(Context context)
    {
        // The asset text is decrypted by decryptAES, and a null result from it passes straight to
        // the caller.
        String originalSignatureText = Util.readFileFromAsset(context, "file_temp_1.txt");

        RGPluginsLog.importantLog("IAPVerificationClient->getPublicKeyForProject->>Original: "+originalSignatureText);

        return decryptAES(originalSignatureText);

    }

    public static String decryptAES(String encryptedContentBase64)
    {
        // Key and IV come from native code as Base64 strings; a null from either aborts with null
        // before any decoding.
        String keyBase64 = CPPHelper.getNativeKeyForProject();
        String ivBase64 = CPPHelper.getIVForProject();

        if (keyBase64 == null || ivBase64 == null)
            return null;

        try
        {
            // 32 bytes: the first 32 decoded key bytes form an AES-256 key and the first 16 IV
            // bytes the IV, so shorter decoded values make the constructors throw and null is
            // returned.
            int macLength = 256 / 8;

            SecretKeySpec keySpec = new SecretKeySpec(android.util.Base64.decode(keyBase64.getBytes(), android.util.Base64.DEFAULT), 0, macLength, "AES");
            IvParameterSpec ivSpec = new IvParameterSpec(android.util.Base64.decode(ivBase64.getBytes(), android.util.Base64.DEFAULT), 0, macLength / 2);

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);

            // The content is Base64; a wrong key or bad padding makes doFinal throw, and that is
            // caught below.
            byte[] decryptedBytes = cipher.doFinal(android.util.Base64.decode(encryptedContentBase64, Base64.DEFAULT));


            return new String(decryptedBytes);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * This will check the signature verification of the product to verify if product has been purchased from valid source.
     *
     * @param context application context
     * @param signature Signature data of product
     * @param purchaseData Product data
     * @return true if the signature matches the purchase data
     */
    public static boolean verifySignature(Context context, String signature, String purchaseData)
    {
        RGPluginsLog.importantLog("IAPVerificationClient->verifyPurchaseSignature->>Called");

        try
        {
            // The key is read and decrypted on every call; a null or empty result is logged and
            // gives false.
            String base64PublicKey = getPublicKeyForProject(context);


            if(base64PublicKey != null && !base64PublicKey.isEmpty())
            {
                PublicKey publicKey = generatePublicKey(base64PublicKey);

                if (publicKey != null)
                {
                    boolean isVerified = verifyProductSignature(publicKey, purchaseData, signature);
                    return isVerified;
                } else {
                    RGPluginsLog.importantLog("IAPVerificationClient->verifyPurchaseSignature->>public key is null");
                }
            }
            else
            {
                RGPluginsLog.importantLog("IAPVerificationClient->verifyPurchaseSignature->>public key not defined in project");
            }
        }
        catch (Exception e)
        {
            RGPluginsLog.importantLog("IAPVerificationClient->verifyPurchaseSignature->>Exception:"+e.getMessage());
            e.printStackTrace();
        }

        return false;
    }

    private static boolean verifyProductSignature(PublicKey publicKey, String purchaseData, String signature)
    {
        byte[] signatureBytes;
        try
        {
            // Malformed Base64 makes decode throw IllegalArgumentException, which is reported as
            // unverified.
            signatureBytes = Base64.decode(signature, Base64.DEFAULT);
        }
        catch (IllegalArgumentException e)
        {
            RGPluginsLog.importantLog("IAPVerificationClient->verifyProductSignature->>Exception: "+e.getMessage());
            return false;
        }

        try
        {
            // The signature covers purchaseData's bytes in the platform default charset, so the
            // exact signed string must be passed.
            java.security.Signature verifier = java.security.Signature.getInstance("SHA1withRSA");
            verifier.initVerify(publicKey);
            verifier.update(purchaseData.getBytes());

            if(verifier.verify(signatureBytes))
            {
                RGPluginsLog.importantLog("IAPVerificationClient->verifyProductSignature->>Product Signature Verified by client");
                return true;
            }
        }
        catch (NoSuchAlgorithmException e)
        {
            RGPluginsLog.importantLog("IAPVerificationClient->verifyProductSignature->>Exception: "+e.getMessage());
        }
        catch (InvalidKeyException e)
        {
            RGPluginsLog.importantLog("IAPVerificationClient->verifyProductSignature->>Exception: "+e.getMessage());
        }
        catch (SignatureException e)
        {
            RGPluginsLog.importantLog("IAPVerificationClient->verifyProductSignature->>Exception: "+e.getMessage());
        }
        catch (Exception e)
        {
            RGPluginsLog.importantLog("IAPVerificationClient->verifyProductSignature->>Exception: "+e.getMessage());
        }

        // Reached when verify returns false or when any exception above was caught.
        RGPluginsLog.importantLog("IAPVerificationClient->verifyProductSignature->>Product is not Verified, Please check public key");

        return false;
    }

    private static PublicKey generatePublicKey(String encodedPublicKey)
    {
        try
        {
            // The key text must be Base64 of an X.509-encoded RSA key; failures return null, which
            // verifySignature checks before use.
            byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        }
        catch (Exception e)
        {
            RGPluginsLog.importantLog("IAPVerificationClient->generatePublicKey->>Exception:"+e.getMessage());
            e.printStackTrace();
        }

        return null;
    }
}
