/*
 * An immutable pixel width and height, ordered by area in CameraController.compareSizes.
 */
package org.telegram.messenger.camera;

/**
 * A camera picture or preview size in pixels.
 */
public class Size {
    public final int width;
    public final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
