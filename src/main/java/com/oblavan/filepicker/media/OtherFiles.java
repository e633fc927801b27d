package com.oblavan.filepicker.media;

/**
 * Any file that is no image, sound or video.
 */
public class OtherFiles extends MediaFormat {
}
