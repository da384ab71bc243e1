package org.telegram.messenger.camera;

import java.util.ArrayList;
import java.util.Collections;

public class CameraController {
    /**
     * Camera sizes ordering: larger area first, so the best size leads the list.
     */
    static int _lambda$initCamera$0(Size a, Size b) {
        return Long.compare((long) b.width * b.height, (long) a.width * a.height);
    }

    /** Sorts sizes largest area first. */
    @SuppressWarnings("unchecked")
    public static void sortSizes(ArrayList<Size> sizes) {
        Collections.sort(sizes, SizeComparator.INSTANCE);
    }
}
