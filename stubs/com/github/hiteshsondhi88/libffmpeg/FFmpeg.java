// Stand-in for FFmpegAndroid's FFmpeg (the served library ships Android-only ffmpeg binaries): runs
// the machine's `ffmpeg` (Debian package) with the same arguments, one command at a time, and
// reports to the handlers on the main thread as the library does.
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.AsyncTask;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class FFmpeg {

    private static final String BINARY = "ffmpeg";

    private static FFmpeg instance;

    private ExecuteTask running;

    private FFmpeg() {
    }

    /**
     * The context is ignored because the machine's ffmpeg is run by name, whereas the library uses
     * it to reach the app's own copy of its binary.
     */
    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    /**
     * Checks that the machine's ffmpeg starts (`ffmpeg -version`).
     */
    public void loadBinary(final LoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
        // FFmpegNotSupportedException is never thrown here: a machine without a working ffmpeg
        // gets onFailure instead, whereas the library throws it for an unsupported CPU before any
        // callback.
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                handler.onStart();
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                try {
                    Process process = new ProcessBuilder(BINARY, "-version").redirectErrorStream(true).start();
                    process.getOutputStream().close();
                    drain(process, null);
                    return process.waitFor() == 0;
                } catch (Exception e) {
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean loaded) {
                if (loaded) {
                    handler.onSuccess();
                } else {
                    handler.onFailure();
                }
                handler.onFinish();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public synchronized void execute(String[] cmd, FFmpegExecuteResponseHandler handler) throws FFmpegCommandAlreadyRunningException {
        if (running != null) {
            throw new FFmpegCommandAlreadyRunningException("FFmpeg command is already running, you are only allowed to run single command at a time");
        }
        if (cmd.length == 0) {
            throw new IllegalArgumentException("shell command cannot be empty");
        }
        running = new ExecuteTask(cmd, handler);
        running.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private synchronized void finished(ExecuteTask task) {
        if (running == task) {
            running = null;
        }
    }

    private static int drain(Process process, ExecuteTask task) throws Exception {
        StringBuilder output = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            String line;
            while ((line = reader.readLine()) != null) {
                output.append(line).append('\n');
                if (task != null) {
                    task.line(line);
                }
            }
        }
        if (task != null) {
            task.output = output.toString();
        }
        return output.length();
    }

    private final class ExecuteTask extends AsyncTask<Void, String, Boolean> {

        private final String[] cmd;

        private final FFmpegExecuteResponseHandler handler;

        String output = "";

        ExecuteTask(String[] cmd, FFmpegExecuteResponseHandler handler) {
            this.cmd = cmd;
            this.handler = handler;
        }

        void line(String line) {
            publishProgress(line);
        }

        @Override
        protected void onPreExecute() {
            if (handler != null) {
                handler.onStart();
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            List<String> command = new ArrayList<>();
            command.add(BINARY);
            command.addAll(Arrays.asList(cmd));
            try {
                Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
                process.getOutputStream().close();
                drain(process, this);
                return process.waitFor() == 0;
            } catch (Exception e) {
                output = output + e;
                return false;
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            if (handler != null && values != null) {
                for (String value : values) {
                    handler.onProgress(value);
                }
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // The next command may start from these callbacks.
            finished(this);
            if (handler != null) {
                if (success) {
                    handler.onSuccess(output);
                } else {
                    handler.onFailure(output);
                }
                handler.onFinish();
            }
        }
    }
}
