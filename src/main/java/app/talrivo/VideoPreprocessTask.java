/*
 * Prepares a video file off the main thread and hands the resulting path to onResult on the main
 * thread. doInBackground grabs a frame to judge orientation. A portrait or unreadable video keeps
 * its original path. A landscape one is re-muxed with mp4parser into a new MP4 in the story
 * directory, with every track's header matrix set to a 90-degree rotation. onPostExecute, which
 * AsyncTask runs on the UI thread, then passes the chosen path to the callback.
 */
package app.talrivo;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;

import app.config.AppUtils;

import com.eltenia.android.Background.Enums.MimeTypeEnum;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.Box;
import com.coremedia.iso.boxes.Container;
import com.coremedia.iso.boxes.MovieBox;
import com.coremedia.iso.boxes.TrackBox;
import com.coremedia.iso.boxes.TrackHeaderBox;
import com.googlecode.mp4parser.BasicContainer;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Mp4TrackImpl;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.util.Matrix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Iterator;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class VideoPreprocessTask extends AsyncTask<String, Unit, String>{

    public final Context context;
    public final Function1<String, Unit> onResult;

    public VideoPreprocessTask(Context context, Function1<? super String, Unit> onResult) {
        this.context = context;
        this.onResult = (Function1<String, Unit>) onResult;
    }

    /**
     * Takes the source file path from strings[0] and ignores any further arguments.
     */
    public String doInBackground(String... strings) {
        try {
            if (strings == null) {
                Intrinsics.checkNotNullParameter(strings, "params");
                throw null;
            }

            // a video whose first frame is wider than high gets rewritten into a cache file
            boolean isLandscape;
            // Any failure while reading the frame, such as an unreadable file, falls back to "not
            // landscape", which returns the original path unchanged.
            try {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(context, Uri.fromFile(new File(strings[0])));
                Bitmap frameAtTime = retriever.getFrameAtTime();
                // A square frame, for example 720 by 720, counts as not landscape because the
                // comparison is strict.
                isLandscape = frameAtTime.getWidth() > frameAtTime.getHeight();
            } catch (Exception e) {
                e.printStackTrace();
                isLandscape = false;
            }

            String filePath;

            if (isLandscape) {
                // The new file name comes from AppUtils for the MP4 mime type and is placed in the
                // story directory.
                File cacheVideoFile = new File(
                    AppUtils.INSTANCE.getStoryDirectory(context).toString() + "/"
                        + AppUtils.INSTANCE.createFileName( MimeTypeEnum.MIME_TYPE_MP4.getMimeType())
                );

                BasicContainer isoFile = new IsoFile(strings[0]);

                Movie result = new Movie();

                MovieBox moovBox = null;
                // Uses the first moov box, which holds the track boxes whose headers are rewritten
                // below.
                Iterator<Box> boxIterator = isoFile.getBoxes().iterator();
                while (boxIterator.hasNext()) {
                    Box box = boxIterator.next();
                    if (box instanceof MovieBox) {
                        moovBox = (MovieBox) box;
                        break;
                    }
                }

                List<TrackBox> trackBoxes = moovBox.getBoxes(TrackBox.class);

                for (TrackBox trackBox : trackBoxes) {
                    TrackHeaderBox trackHeaderBox = trackBox.getTrackHeaderBox();

                    // replace the track's matrix
                    trackHeaderBox.setMatrix(Matrix.ROTATE_90);

                    // The matrix is changed before the track is wrapped, because Mp4TrackImpl
                    // copies header values such as the matrix into its track metadata when it is
                    // constructed. Sample data is carried over as is.
                    Mp4TrackImpl track = new Mp4TrackImpl("track", trackBox);
                    long trackId = track.getTrackMetaData().getTrackId();

                    // Track ids must be unique in the output movie. If this id is already taken,
                    // the track gets one more than the largest id present. For example, with ids 1
                    // and 2 already added, an incoming id 1 becomes 3.
                    Track sameId = null;
                    Iterator<Track> iterator = result.getTracks().iterator();

                    while (true) {
                        if (!iterator.hasNext()) {
                            break;
                        }

                        Track otherTrack = iterator.next();

                        if (otherTrack.getTrackMetaData().getTrackId() == trackId) {
                            sameId = otherTrack;
                            break;
                        }
                    }

                    if (sameId != null) {
                        long maxId = 0;
                        for (Track otherTrack : result.getTracks()) {
                            if (maxId < otherTrack.getTrackMetaData().getTrackId()) {
                                maxId = otherTrack.getTrackMetaData().getTrackId();
                            }
                        }

                        track.getTrackMetaData().setTrackId(maxId + 1);
                    }

                    result.getTracks().add(track);
                }

                Container build = new DefaultMp4Builder().build(result);

                FileChannel fileChannel = new FileOutputStream(cacheVideoFile).getChannel();
                build.writeContainer(fileChannel);
                fileChannel.close();

                filePath = cacheVideoFile.getPath();
            } else {
                filePath = strings[0];
            }
            return filePath;
        } catch (IOException e) {
            // An IOException from parsing or writing escapes as an unchecked throw of the same
            // exception object, so the task fails instead of returning a path.
            throw rethrow(e);
        }
    }

    /**
     * Runs on the UI thread once doInBackground returns a path and forwards that path to onResult.
     */
    public void onPostExecute(String result) {
        if (result == null) {
            Intrinsics.checkNotNullParameter(result, "result");
            throw null;
        }

        super.onPostExecute(result);
        onResult.invoke(result);
    }

    // rethrows a checked exception unchanged
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
