/*
 * Reads the package's signing signatures through the PackageManager and turns each into an SMS
 * Retriever app hash via hash. getAppSignatures returns one string per signature whose hash
 * succeeded; a missing package or a null signature array yields an empty list, and a missing
 * SHA-256 implementation drops that signature.
 */
package sms

import android.content.Context
import android.content.ContextWrapper
import android.content.pm.PackageManager
import android.util.Base64
import android.util.Log
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

/**
 * Computes the app hash that the SMS Retriever expects at the end of the code SMS: the first nine
 * bytes of SHA-256("<package> <signature hex>"), Base64 encoded, eleven characters.
 */
class AppSignatureHelper(context: Context) : ContextWrapper(context) {

    fun getAppSignatures(): ArrayList<String> {
        val appCodes = ArrayList<String>()
        try {
            @Suppress("DEPRECATION")
            val signatures = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures
                ?: return appCodes
            for (signature in signatures) {
                // toCharsString gives the signature bytes as hex text, which hash joins after the
                // package name with one space.
                hash(packageName, signature.toCharsString())?.let {
                    appCodes.add(it)
                    Log.d(TAG, "pkg: $packageName -- hash: $it")
                }
            }
        } catch (e: PackageManager.NameNotFoundException) {
            Log.e(TAG, "Unable to find package to obtain hash.", e)
        }
        return appCodes
    }

    private fun hash(packageName: String, signature: String): String? {
        return try {
            val messageDigest = MessageDigest.getInstance(HASH_TYPE)
            messageDigest.update("$packageName $signature".toByteArray(StandardCharsets.UTF_8))
            // SHA-256 yields 32 bytes and only the first 9 are kept; 9 bytes are three 3-byte
            // groups, so Base64 gives exactly 12 characters with no padding, which the substring
            // then cuts to 11.
            val hashSignature = messageDigest.digest().copyOfRange(0, NUM_HASHED_BYTES)
            Base64.encodeToString(hashSignature, Base64.NO_PADDING or Base64.NO_WRAP)
                .substring(0, NUM_BASE64_CHAR)
        } catch (e: NoSuchAlgorithmException) {
            Log.e(TAG, "hash:NoSuchAlgorithm", e)
            null
        }
    }

    companion object {
        private const val TAG = "AppSignatureHelper"
        private const val HASH_TYPE = "SHA-256"
        private const val NUM_HASHED_BYTES = 9
        private const val NUM_BASE64_CHAR = 11
    }
}
