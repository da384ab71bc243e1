/*
 * Orders camera sizes by pixel area, largest first, as a comparator.
 */
package org.telegram.messenger.camera;

public class CameraController {
    /**
     * Camera sizes ordering: larger area first, so the best size leads the list.
     */
    static int compareSizes(Size a, Size b) {
        // Uses long area so 65536×65536 can't overflow int. The operands are swapped for
        // descending order.
        return Long.compare((long) b.width * b.height, (long) a.width * a.height);
    }
}
