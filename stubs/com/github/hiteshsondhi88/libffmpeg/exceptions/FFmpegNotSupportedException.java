// Stand-in for FFmpegAndroid's FFmpegNotSupportedException (the served library ships Android-only
// binaries): thrown by loadBinary when ffmpeg cannot run on this machine.
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegNotSupportedException extends Exception {

    public FFmpegNotSupportedException(String message) {
        super(message);
    }
}
