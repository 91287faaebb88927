/*
 * Runs FFmpeg commands through the library's FFmpeg instance for a given Context. The constructor
 * asks the library to load its binary and, on finish, copies the outcome into
 * AppUtils.ffmpegLoaded. execute starts one command, and ExecuteResponseHandler turns the
 * library's success and failure callbacks into one boolean that it passes to the caller's callback
 * on finish. Checked library exceptions are thrown on unchanged through rethrow rather than
 * wrapped.
 */
package app.ffmpeg;

import android.content.Context;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.FFmpegExecuteResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import app.config.AppUtils;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref.BooleanRef;
import kotlin.jvm.internal.Intrinsics;

public class FFmpegRunner {
    public static final class ExecuteResponseHandler implements FFmpegExecuteResponseHandler {

        /**
         * This holder is shared with execute and starts false, so a run that finishes with no
         * onSuccess reports false.
         */
        public final BooleanRef success;

        public final Function1<? super Boolean, Unit> callback;




        @Override
        public void onFinish() {
            // The value passed here is whichever of onSuccess or onFailure ran last before the
            // library called onFinish.
            callback.invoke(success.element);

        }


        @Override
        public void onFailure(String message) {
            if (message == null) {
                Intrinsics.checkNotNullParameter(message, "message");
                throw null;
            }
            success.element = false;
        }


        @Override
        public void onSuccess(String message) {
            success.element = true;
        }


        @Override
        public void onProgress(String message) {
        }


        @Override
        public void onStart() {
        }

        public ExecuteResponseHandler(BooleanRef success, Function1<? super Boolean, Unit> callback) {
            this.success = success;
            this.callback = callback;
        }

    }


    public final Context context;
    public boolean isLoaded;
    public final FFmpeg ffmpeg;

    public final void execute(String[] commandString, Function1<? super Boolean, Unit> callback) {

        if (commandString == null) {
            Intrinsics.checkNotNullParameter(commandString, "commandString");
            throw null;
        }

        // Each command gets its own holder, so one run's result is never mixed with another's.
        BooleanRef success = new BooleanRef();
        success.element = false;
        try {
            ffmpeg.execute(commandString, new ExecuteResponseHandler(success, callback));
        } catch (FFmpegCommandAlreadyRunningException e) {
            // The library throws this exception when a command is already running on the instance,
            // and it reaches the caller unwrapped.
            throw rethrow(e);
        }

    }
    public FFmpegRunner(Context mContext) {
        if (mContext == null) {
            Intrinsics.checkNotNullParameter(mContext, "mContext");
            throw null;
        }
        this.context = mContext;
        ffmpeg = FFmpeg.getInstance(mContext);
        try {
        // isLoaded stays false unless onSuccess runs, so a load that fails or ends without either
        // callback publishes false.
        ffmpeg.loadBinary(new LoadBinaryResponseHandler() {

            @Override
            public void onFailure() {
                isLoaded = false;
            }


            // Publishes whether the FFmpeg binary could be loaded
            @Override
            public void onFinish() {
                AppUtils.ffmpegLoaded = isLoaded;
            }


            @Override
            public void onSuccess() {
                isLoaded = true;
            }
        });
        } catch (FFmpegNotSupportedException e) {
            throw rethrow(e);
        }
    }

    // Rethrows a checked exception unchanged, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is unchecked, so the original exception is thrown at runtime; the
        // RuntimeException return type lets callers write "throw rethrow(e)", which tells the
        // compiler that path ends.
        throw (T) thrown;
    }
}
