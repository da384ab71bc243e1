/*
 * Computes MD5 checksums of a file's contents or of a byte array and returns them as lowercase hex
 * text. Both overloads format the digest the same way and return null after logging any failure
 * instead of throwing.
 */
package org.telegram.common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

import org.telegram.messenger.FileLog;

public class DigestUtils {
    
    /**
     * Reads the file in 4096-byte chunks, so large files are never loaded into memory whole. The
     * stream is closed in finally whether hashing succeeds or fails.
     */
    public static String md5sum(File file) {
        byte[] buffer = new byte[4096];
        InputStream is = null;
        try {
            MessageDigest digester = MessageDigest.getInstance("MD5");
            is = new FileInputStream(file);
            int read;
            // read returns -1 at end of file, which ends the loop; each chunk feeds only the bytes
            // actually read.
            while ((read = is.read(buffer)) > 0) {
                digester.update(buffer, 0, read);
            }
            byte[] digest = digester.digest();
            StringBuilder md5 = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff keeps each byte in 0..255; a byte such as 0x0a gives "a", so a
                // leading "0" is added. The 16 digest bytes yield 32 characters.
                String hex = Integer.toHexString(b & 0xff).replace("ffffff", "");
                if (hex.length() == 1) {
                    md5.append("0");
                }
                md5.append(hex);
            }
            return md5.toString();
        } catch (Throwable e) {
            FileLog.e(e);
            // A missing or unreadable file ends here and returns null, so callers must check for
            // null.
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    FileLog.e(e);
                }
            }
        }
    }
    
    /**
     * Same hex formatting as the file version, applied to bytes already in memory.
     */
    public static String md5sum(byte[] bytes) {
        try {
            MessageDigest digester = MessageDigest.getInstance("MD5");
            byte[] digest = digester.digest(bytes);
            StringBuilder md5 = new StringBuilder();
            for (byte b : digest) {
                String hex = Integer.toHexString(b & 0xff).replace("ffffff", "");
                if (hex.length() == 1) {
                    md5.append("0");
                }
                md5.append(hex);
            }
            return md5.toString();
        } catch (Throwable e) {
            FileLog.e(e);
            return null;
        }
    }
    
}
