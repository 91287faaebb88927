/*
 * Completion handler for the watermark command that Mp4DoneCallback starts. It has no state of its
 * own and reads ffmpeg and commandArgs from owner. The raw Lambda and Function1 types take Object,
 * so the bridge casts to Boolean.
 */
package app.ffmpeg;

import com.eltenia.android.Background.FFmpeg.FFmpegMain;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class WatermarkDoneCallback extends Lambda implements Function1 {


    @Override
    public Object invoke(Object obj) {
        // Any argument that is not a Boolean throws ClassCastException here.
        invoke(((Boolean) obj).booleanValue());
        return Unit.INSTANCE;
    }

    /**
     * First step of the chain. On success it reports 30 and runs commandArgs, with FinishCallback
     * as the next step. On failure it reports status false, and the chain stops.
     */
    public final void invoke(boolean success) {
        if (success) {
            FFmpegMain.FFmpegMainCallback callback = owner.ffmpeg.callback;
            if (callback != null) {
                callback.FFmpegProgress(30);
            }
            // commandArgs is the same array the owner was built with, passed on unchanged.
            owner.ffmpeg.execute(owner.commandArgs, new FinishCallback(this));
        } else {
            FFmpegMain.FFmpegMainCallback callback2 = owner.ffmpeg.callback;
            if (callback2 != null) {
                callback2.FFmpegStatus(false);
            }
        }
    }

    public WatermarkDoneCallback(Mp4DoneCallback mp4DoneCallback) {
        super(1);
        this.owner = mp4DoneCallback;
    }

    public final Mp4DoneCallback owner;

}
