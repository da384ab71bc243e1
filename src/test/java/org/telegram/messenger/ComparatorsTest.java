/*
 * Sorts camera sizes with SizeComparator and video samples with SamplePresentationTimeComparator,
 * then checks each resulting order as a string.
 */
package org.telegram.messenger;

import org.junit.Test;
import org.telegram.AppTestCase;
import org.telegram.messenger.camera.Size;
import org.telegram.messenger.camera.SizeComparator;
import org.telegram.messenger.video.SamplePresentationTimeComparator;
import org.telegram.messenger.video.Track;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;

@SuppressWarnings("unchecked")
public class ComparatorsTest extends AppTestCase {

    @Test
    public void camera_sizes_largest_first_and_samples_by_presentation_time() {
        ArrayList<Size> list = new ArrayList<>(Arrays.asList(new Size(640, 480), new Size(1920, 1080), new Size(480, 640), new Size(1280, 720)));
        list.sort(SizeComparator.INSTANCE);
        // 640x480 and 480x640 share the area 307200. The expected string keeps them in their input
        // order, which the stable List.sort preserves if the comparator ties them.
        assertEquals("1920x1080 1280x720 640x480 480x640", list.stream().map(s -> s.width + "x" + s.height).collect(Collectors.joining(" ")));

        ArrayList<Track.SamplePresentationTime> track = new ArrayList<>(Arrays.asList(
                new Track.SamplePresentationTime(0, 3000), new Track.SamplePresentationTime(1, 1000), new Track.SamplePresentationTime(2, 2000)));
        track.sort(SamplePresentationTimeComparator.INSTANCE);
        // Sorting ascending by the second constructor value (1000, 2000, 3000) gives the indices
        // 1, 2, 0.
        assertEquals("[1, 2, 0]", track.stream().map(s -> s.index).collect(Collectors.toList()).toString());
    }
}
