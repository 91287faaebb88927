package app.ffmpeg;

import com.eltenia.android.Background.FFmpeg.FFmpegMain;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class FinishCallback extends Lambda implements Function1 {


    @Override
    public Object invoke(Object obj) {
        invoke(((Boolean) obj).booleanValue());
        return Unit.INSTANCE;
    }

    /**
     * Second step of the chain, run after commandArgs. On success it reports progress 45, then
     * passes the output path and GIF path to FFmpegFinish. On failure it reports status false.
     */
    public final void invoke(boolean success) {
        if (success) {
            // owner.owner is the Mp4DoneCallback behind the WatermarkDoneCallback that created this callback.
            FFmpegMain.FFmpegMainCallback callback = owner.owner.ffmpeg.callback;
            if (callback != null) {
                callback.FFmpegProgress(45);
            }
            Mp4DoneCallback runner = owner.owner;

            FFmpegMain.FFmpegMainCallback callback2 = runner.ffmpeg.callback;
            if (callback2 != null) {
                callback2.FFmpegFinish(runner.outputPath, runner.gifPath);
            }
        } else {
            FFmpegMain.FFmpegMainCallback callback = owner.owner.ffmpeg.callback;
            if (callback != null) {
                callback.FFmpegStatus(false);
            }
        }
    }

    public FinishCallback(WatermarkDoneCallback watermarkDoneCallback) {
        super(1);
        this.owner = watermarkDoneCallback;
    }

    public final WatermarkDoneCallback owner;

}
