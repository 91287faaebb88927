// Stand-in for FFmpegAndroid's FFmpegExecuteResponseHandler (the served library ships Android-only
// binaries): what one ffmpeg run reports, on the main thread: start, each output line, then success
// or failure with the whole output, then finish.
package com.github.hiteshsondhi88.libffmpeg;

public interface FFmpegExecuteResponseHandler {

    void onStart();

    void onProgress(String message);

    void onSuccess(String message);

    void onFailure(String message);

    void onFinish();
}
