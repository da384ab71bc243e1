/*
 * Checks DigestUtils.md5sum on bytes and on a file against known hex digests, and checks that a
 * missing file or null input gives null.
 */
package org.telegram.common.utils;

import org.junit.Test;
import org.telegram.AppTestCase;
import org.telegram.messenger.ApplicationLoader;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class DigestUtilsTest extends AppTestCase {

    @Test
    public void md5_of_bytes_and_of_a_file_as_32_hex_digits_null_on_failure() throws Exception {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", DigestUtils.md5sum("abc".getBytes()));
        // leading zero bytes keep their two digits
        assertEquals("0cc175b9c0f1b6a831c399e269772661", DigestUtils.md5sum("a".getBytes()));

        File file = new File(ApplicationLoader.applicationContext.getCacheDir(), "abc.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("abc".getBytes());
        }
        // The same bytes read from a file must give the same digest as the byte-array form.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", DigestUtils.md5sum(file));

        assertNull(DigestUtils.md5sum(new File(file.getParentFile(), "missing.txt")));
        // The cast picks the byte-array overload, since a bare null would match both that one and
        // the File one.
        assertNull(DigestUtils.md5sum((byte[]) null));
    }
}
