/*
 * Chains FFmpeg commands as nested Kotlin callbacks. This object is the completion handler of the
 * command it is passed to, and it holds everything the later steps need. WatermarkDoneCallback
 * reaches ffmpeg and commandArgs through its owner field, and FinishCallback receives the
 * watermark step in turn. Progress goes out as 15 and then 30 through ffmpeg.callback, which may
 * be null and is then skipped.
 */
package app.ffmpeg;

import com.eltenia.android.Background.FFmpeg.FFmpegMain;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class Mp4DoneCallback extends Lambda<Unit> implements Function1<Boolean, Unit> {


    @Override
    public Unit invoke(Boolean obj) {
        // Unboxes the flag for the typed overload; a null Boolean would throw here.
        invoke(obj.booleanValue());
        return Unit.INSTANCE;
    }

    /**
     * Step after the first (mp4) command. On success it reports progress 15 and runs the watermark
     * command, with WatermarkDoneCallback as the next step. On failure it reports status false, and the
     * chain stops.
     */
    public final void invoke(boolean success) {
        if (success) {
            FFmpegMain.FFmpegMainCallback callback = ffmpeg.callback;
            if (callback != null) {
                callback.FFmpegProgress(15);
            }
            // The list is turned into a String array because execute takes an array.
            ffmpeg.execute(watermarkArgs.toArray(new String[0]), new WatermarkDoneCallback(this));
        } else {
            FFmpegMain.FFmpegMainCallback callback2 = ffmpeg.callback;
            if (callback2 != null) {
                callback2.FFmpegStatus(false);
            }
        }
    }

    /**
     * watermarkArgs runs second, commandArgs third; outputPath and gifPath are what FFmpegFinish
     * reports at the end.
     */
    public Mp4DoneCallback(FFmpegMain ffmpeg, List<String> watermarkArgs, String[] commandArgs, String outputPath, String gifPath) {
        super(1);
        this.ffmpeg = ffmpeg;
        this.watermarkArgs = watermarkArgs;
        this.commandArgs = commandArgs;
        this.outputPath = outputPath;
        this.gifPath = gifPath;
    }

    public final FFmpegMain ffmpeg;

    public final List<String> watermarkArgs;

    public final String[] commandArgs;

    public final String outputPath;

    public final String gifPath;

}
