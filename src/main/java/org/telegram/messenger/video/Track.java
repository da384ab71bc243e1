package org.telegram.messenger.video;

import java.util.ArrayList;
import java.util.Collections;

public class Track {
    /** A sample's position in the track and its presentation time. */
    public static class SamplePresentationTime {
        public int index;
        public long presentationTime;

        public SamplePresentationTime(int index, long presentationTime) {
            this.index = index;
            this.presentationTime = presentationTime;
        }
    }

    /** Samples ordering: earliest presentation time first. */
    static int _lambda$prepare$0(SamplePresentationTime a, SamplePresentationTime b) {
        return Long.compare(a.presentationTime, b.presentationTime);
    }

    /** Sorts samples by presentation time, earliest first. */
    @SuppressWarnings("unchecked")
    public static void sortSamples(ArrayList<SamplePresentationTime> samples) {
        Collections.sort(samples, SamplePresentationTimeComparator.INSTANCE);
    }
}
