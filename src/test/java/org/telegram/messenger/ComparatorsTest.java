package org.telegram.messenger;

import org.junit.Test;
import org.telegram.AppTestCase;
import org.telegram.messenger.camera.CameraController;
import org.telegram.messenger.camera.Size;
import org.telegram.messenger.camera.SizeComparator;
import org.telegram.messenger.video.SamplePresentationTimeComparator;
import org.telegram.messenger.video.Track;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.stream.Collectors;

import j$.util.function.Function;

import static org.junit.Assert.assertEquals;

@SuppressWarnings("unchecked")
public class ComparatorsTest extends AppTestCase {

    private static String sizes(ArrayList<Size> list) {
        return list.stream().map(s -> s.width + "x" + s.height).collect(Collectors.joining(" "));
    }

    @Test
    public void camera_sizes_largest_first_and_samples_by_presentation_time() {
        ArrayList<Size> list = new ArrayList<>(Arrays.asList(new Size(640, 480), new Size(1920, 1080), new Size(480, 640), new Size(1280, 720)));
        CameraController.sortSizes(list);
        assertEquals("1920x1080 1280x720 640x480 480x640", sizes(list));
        list.sort(SizeComparator.INSTANCE.reversed());
        assertEquals("640x480 480x640 1280x720 1920x1080", sizes(list));
        // equal areas go by the next comparator or key
        list.sort(SizeComparator.INSTANCE.thenComparing((Comparator<Size>) (a, b) -> a.width - b.width));
        assertEquals("1920x1080 1280x720 480x640 640x480", sizes(list));
        list.sort(SizeComparator.INSTANCE.thenComparing((Function<Size, Integer>) size -> size.height));
        assertEquals("1920x1080 1280x720 640x480 480x640", sizes(list));

        ArrayList<Track.SamplePresentationTime> track = new ArrayList<>(Arrays.asList(
                new Track.SamplePresentationTime(0, 3000), new Track.SamplePresentationTime(1, 1000), new Track.SamplePresentationTime(2, 2000)));
        Track.sortSamples(track);
        assertEquals("[1, 2, 0]", track.stream().map(s -> s.index).collect(Collectors.toList()).toString());
        track.sort(SamplePresentationTimeComparator.INSTANCE.reversed());
        assertEquals("[0, 2, 1]", track.stream().map(s -> s.index).collect(Collectors.toList()).toString());
    }
}
