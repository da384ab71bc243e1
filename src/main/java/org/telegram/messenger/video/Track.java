/*
 * Pairs a sample's index with its presentation time, so samples can be sorted by time while
 * keeping their position.
 */
package org.telegram.messenger.video;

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
    static int comparePresentationTimes(SamplePresentationTime a, SamplePresentationTime b) {
        // Ascending order. Equal times compare as 0, so a stable sort keeps their index order.
        // Long.compare avoids overflow where the times are far apart.
        return Long.compare(a.presentationTime, b.presentationTime);
    }
}
