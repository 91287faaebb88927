/*
 * Extends FFmpegRunner with a callback interface and two path builders for FFmpeg output files.
 * Both builders put their files in the story process directory that AppUtils returns for the
 * context inherited from the superclass, and name them with createFileName for the MP4 or GIF mime
 * type.
 */
package com.eltenia.android.Background.FFmpeg;

import android.content.Context;

import com.eltenia.android.Background.Enums.MimeTypeEnum;

import app.ffmpeg.FFmpegRunner;
import app.config.AppUtils;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * FFmpegMain
 */
public final class FFmpegMain extends FFmpegRunner {

    /**
     * Interface callback
     */
    public FFmpegMainCallback callback;
    /**
     * Methods a caller implements to learn whether a run succeeded, how far it has progressed, and
     * which output and GIF paths it produced.
     */
    public interface FFmpegMainCallback {
        void FFmpegStatus(final boolean success);
        void FFmpegProgress(final int progress);
        void FFmpegFinish(final String outputFile, final String gifFile);
    }

    /**
     * Get file details
     */
    public final Function1<Integer, String> mp4PathProvider = new Function1<Integer, String>() {
        // For index 2 the result is the directory, a slash, then "2_" followed by the name
        // createFileName gives for the MP4 type.
        public String invoke(Integer i) {
            int index = i.intValue();
            AppUtils appUtils = AppUtils.INSTANCE;
            String str = appUtils.getStoryProcessDirectory(context).toString();
            String mimeType = MimeTypeEnum.MIME_TYPE_MP4.getMimeType();
            return str + "/" + index + "_" + appUtils.createFileName(mimeType);
        }
    };

    /**
     * Builds directory plus "/" plus a GIF file name, with no index prefix.
     */
    public final Function0<String> gifPathProvider = new Function0<String>() {
        public String invoke() {
            AppUtils appUtils = AppUtils.INSTANCE;
            return appUtils.getStoryProcessDirectory(context).toString() + "/" + appUtils.createFileName(MimeTypeEnum.MIME_TYPE_GIF.getMimeType());
        }
    };

    /**
     * The context goes to the superclass, and both path builders read it each time they are
     * invoked.
     */
    public FFmpegMain(Context context) {
        super(context);
    }
}
