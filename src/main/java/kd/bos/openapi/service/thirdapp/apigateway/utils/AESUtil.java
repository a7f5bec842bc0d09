/*
 * Decrypts Base64 text whose first 16 bytes are a GCM nonce and whose remainder is AES-GCM
 * ciphertext with its 128-bit tag, returning the plaintext decoded as UTF-8. Any failure,
 * including a null key, reaches the caller as a KDException with systemError.
 */
package kd.bos.openapi.service.thirdapp.apigateway.utils;

import java.security.Security;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.openapi.common.constant.ResSystemType;

public class AESUtil {

    public static String decrypt16(String raw, String key) throws Exception {
        try {
            if (key != null) {
                Security.setProperty("crypto.policy", "unlimited");
                byte[] dataByte = Base64.getDecoder().decode(raw);
                // 前 16 字节为 IV，其余为密文
                byte[] nivByte = new byte[16];
                // For a 44-byte decoded input this holds 28 bytes, which are 12 bytes of
                // ciphertext plus the 16-byte tag that GCM appends. Input shorter than 16 bytes
                // makes the length negative, so the allocation throws.
                byte[] cipherByte = new byte[dataByte.length - nivByte.length];
                System.arraycopy(dataByte, 0, nivByte, 0, nivByte.length);
                System.arraycopy(dataByte, nivByte.length, cipherByte, 0, cipherByte.length);
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                SecretKeySpec aesKey = new SecretKeySpec(key.getBytes(), "AES");
                // With a 128-bit tag, doFinal checks the trailing 16 bytes and throws on any
                // mismatch of data, nonce or key, so no partial plaintext is returned.
                GCMParameterSpec gcmSpec = new GCMParameterSpec(128, nivByte);
                cipher.init(Cipher.DECRYPT_MODE, aesKey, gcmSpec);
                byte[] decryptByte = cipher.doFinal(cipherByte);
                return new String(decryptByte, "utf-8");
            } else {
                System.out.print(ResManager.loadKDString("Key为空null", "AESUtil_0",
                        ResSystemType.SERVICE.getType()));
                throw new KDException(BosErrorCode.systemError, ResManager
                        .loadKDString("decrypt16 error: Key为空", "AESUtil_1",
                                ResSystemType.SERVICE.getType()));
            }
        } catch (Exception e) {
            // Every exception is rewrapped here, including the KDException thrown for a null key,
            // so callers always get a message that starts with "decrypt16 error: ".
            throw new KDException(BosErrorCode.systemError, "decrypt16 error: " + e.toString());
        }
    }
}
