/*
 * Wraps a File with the media kind found from its extension when the item is built, and orders
 * items for a listing: directories first, then files, each group by lowercased name.
 */
package com.oblavan.filepicker.model;

import com.oblavan.android_util.FileUtil;
import com.oblavan.filepicker.media.ImageMedia;
import com.oblavan.filepicker.media.MediaFormat;
import com.oblavan.filepicker.media.OtherFiles;
import com.oblavan.filepicker.media.SoundMedia;
import com.oblavan.filepicker.media.VideoMedia;

import java.io.File;
import java.util.Locale;

public class FileListItem implements Comparable<FileListItem> {
    private File f;
    /**
     * Set once by initExt from the constructor; the is...File checks only read it.
     */
    private MediaFormat mediaFormat;

    public FileListItem(File f) {
        this.f = f;
        initExt();
    }

    private void initExt() {
        mediaFormat = MediaFormat.findMediaFormat(FileUtil.getFileExtension(f));
    }

    public boolean isImageFile() {
        return mediaFormat instanceof ImageMedia;
    }

    public boolean isSoundFile() {
        return mediaFormat instanceof SoundMedia;
    }

    public boolean isVideoFile() {
        return mediaFormat instanceof VideoMedia;
    }

    public boolean isOtherFile() {
        return mediaFormat instanceof OtherFiles;
    }

    public File getFile() {
        return f;
    }

    /**
     * Only the file reference changes; the media kind stays the one found for the file given to
     * the constructor.
     */
    public void setFile(File f) {
        this.f = f;
    }

    /**
     * Two directories or two files compare by lowercased name, so "Music" and "music" are equal; a
     * directory against a file always sorts the directory first.
     */
    @Override
    public int compareTo(FileListItem o) {
        if (o.f.isDirectory() && f.isDirectory()) {
            return f.getName().toLowerCase().compareTo(o.f.getName().toLowerCase(Locale.getDefault()));
        } else if (!o.f.isDirectory() && !f.isDirectory()) {
            return f.getName().toLowerCase().compareTo(o.f.getName().toLowerCase(Locale.getDefault()));
        } else {
            if (o.f.isDirectory() && !f.isDirectory()) {
                return 1;
            } else return -1;
        }
    }
}
