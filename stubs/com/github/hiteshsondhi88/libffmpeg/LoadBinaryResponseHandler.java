// Stand-in for FFmpegAndroid's LoadBinaryResponseHandler (the served library ships Android-only
// binaries): what loading the binary reports (start, success or failure, finish); each does nothing
// unless overridden.
package com.github.hiteshsondhi88.libffmpeg;

public class LoadBinaryResponseHandler {

    public void onStart() {
    }

    public void onSuccess() {
    }

    public void onFailure() {
    }

    public void onFinish() {
    }
}
