// Stand-in for FFmpegAndroid's FFmpegCommandAlreadyRunningException (the served library ships
// Android-only binaries): thrown by execute while an earlier command still runs.
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegCommandAlreadyRunningException extends Exception {

    public FFmpegCommandAlreadyRunningException(String message) {
        super(message);
    }
}
