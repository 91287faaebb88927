/*
 * Prepares a story's media in the background, uploads it, and reports each stage to the
 * ResultReceiver taken from the intent. onHandleWork copies the intent extras into fields. A still
 * image is recompressed to JPEG and passed to uploadFiles, while a video goes to transcodeMedia.
 * transcodeMedia builds three FFmpeg commands (a trim/flip pass, a watermark re-encode and a GIF
 * preview), runs the first and hands the other two to Mp4DoneCallback. The FFmpegFinish callback
 * reads the finished video and GIF and passes them to uploadFiles, which maps HTTP results and
 * upload progress to StoryStatusEnum codes.
 */
package com.eltenia.android.Background.IntentService

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Bundle
import android.os.ResultReceiver

import androidx.core.app.JobIntentService

import com.eltenia.android.Api.HttpMultiPartPostMain
import com.eltenia.android.Background.Enums.PostFileTypeEnum
import com.eltenia.android.Background.Enums.StoryStatusEnum
import com.eltenia.android.Background.FFmpeg.FFmpegMain
import com.eltenia.android.Background.Models.ModelFilePost

import app.ffmpeg.Mp4DoneCallback
import app.ffmpeg.WatermarkArgsBuilder
import app.state.AppState

import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.util.TreeMap
import kotlin.math.ceil

class StoryUploadService : JobIntentService() {
    companion object {
        const val DEFAULT_STATUS = 0
    }
    /**
     * Null when the intent carries no receiver; every send goes through ?., so status updates are
     * then silently dropped.
     */
    var resultReceiver: ResultReceiver? = null

    /**
     * Kept in fields because transcodeMedia and uploadFiles read them later; value 0 turns on
     * mirroring and value 2 turns on trimming in transcodeMedia.
     */
    var mediaFrom: Byte = 0
    var mediaType: Byte = 0
    var imagePath = ""
    var videoPath = ""

    lateinit var fFmpegMain: FFmpegMain

    override fun onCreate() {
        super.onCreate()
        // Built here so it exists before onHandleWork reaches transcodeMedia, which assigns its
        // callback.
        fFmpegMain = FFmpegMain(this)
    }

    override fun onHandleWork(intent: Intent) {
        resultReceiver = intent.getParcelableExtra("receiver")
        mediaFrom = intent.getByteExtra("media_from", 0)
        mediaType = intent.getByteExtra("media_type", 0)
        // Both path extras must be present, even as empty strings, or the !! throws.
        imagePath = intent.getStringExtra("media_image_path")!!
        videoPath = intent.getStringExtra("media_video_path")!!

        AppState.apply {
            this.storyFrom = this@StoryUploadService.mediaFrom
            this.storyType = this@StoryUploadService.mediaType
        }

        // Media type 0 is a still image, anything else is a video
        if (mediaType == 0.toByte()) {
            if (java.io.File(imagePath).exists()) {

                resultReceiver?.send(StoryStatusEnum.STORY_CREATING.code, Bundle())

                val data = ByteArrayOutputStream()
                // Decodes and re-encodes at JPEG quality 90 in memory, so the uploaded bytes are
                // JPEG whatever the source format was.
                BitmapFactory.decodeFile(imagePath)
                    .compress(Bitmap.CompressFormat.JPEG, 90, data)
                val byteArray = data.toByteArray()

                val bundle = Bundle()
                // A fixed progress of 40 is reported for the image path before the upload starts.
                bundle.putInt("process", 40)
                resultReceiver?.send(StoryStatusEnum.STORY_CALCULATING.code, bundle)

                val modFiles: ArrayList<ModelFilePost> = ArrayList()
                modFiles.add(ModelFilePost("image_file", byteArray, PostFileTypeEnum.FILE_JPG))
                uploadFiles(modFiles)

            } else resultReceiver?.send(StoryStatusEnum.STORY_FAIL_END.code, Bundle())
        } else {
            if (java.io.File(videoPath).exists()) {
                // An empty imagePath means no watermark; a non-empty one must name an existing
                // file, or the story fails.
                if (imagePath.isNotEmpty() && java.io.File(imagePath).exists()) {
                    transcodeMedia()
                } else if (imagePath.isEmpty()) {
                    transcodeMedia()
                } else {
                    resultReceiver?.send(StoryStatusEnum.STORY_FAIL_END.code, Bundle())
                }
            } else resultReceiver?.send(StoryStatusEnum.STORY_FAIL_END.code, Bundle())
        }
    }

    fun transcodeMedia() {
        // Videos from source 2 are cut to 15 seconds when longer, or when the length cannot be read
        val needTrimVideo = if (mediaFrom == 2.toByte()) {
            try {
                val mediaMeta = MediaMetadataRetriever()
                mediaMeta.setDataSource(this, Uri.fromFile(java.io.File(videoPath)))
                val duration = mediaMeta.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                mediaMeta.release()
                // The duration is in milliseconds, so 15_000 means 15 seconds; a missing value
                // throws and lands in the catch.
                duration!!.toLong() > 15_000
            } catch (e: Exception) {
                e.printStackTrace()
                true
            }
        } else false

        // Videos from source 0 get the hflip filter, which mirrors them horizontally.
        val flipVideo = mediaFrom == 0.toByte()

        fFmpegMain.callback = object : FFmpegMain.FFmpegMainCallback {

            override fun FFmpegStatus(status: Boolean) {
                if (status)
                    resultReceiver?.send(StoryStatusEnum.STORY_CREATING.code, Bundle())
                else {
                    resultReceiver?.send(StoryStatusEnum.STORY_FAIL_END.code, Bundle())
                }
            }

            override fun FFmpegProgress(process: Int) {
                resultReceiver?.send(StoryStatusEnum.STORY_CALCULATING.code, Bundle().apply { putInt("process", process) })
            }

            override fun FFmpegFinish(videoFileName: String, gifFileName: String) {
                val modFiles: ArrayList<ModelFilePost> = ArrayList()
                modFiles.add(ModelFilePost("gif_file", java.io.File(gifFileName).readBytes(), PostFileTypeEnum.FILE_GIF))
                modFiles.add(ModelFilePost("video_file", java.io.File(videoFileName).readBytes(), PostFileTypeEnum.FILE_VIDEO))
                uploadFiles(modFiles)
            }

        }
        // Called directly so STORY_CREATING is reported before FFmpeg starts.
        fFmpegMain.callback?.FFmpegStatus(true)

        val fileMP4 = fFmpegMain.mp4PathProvider(0)
        val mp4Cmd = mutableListOf("-y",  "-i", videoPath,  "-c:a", "copy", "-preset", "ultrafast", fileMP4)
        // The insert indexes hold in both cases. Trimming gives "-y -ss 00:00:00 -i path -t
        // 00:00:15 -c:a …", and index 7 then falls before "-c:a". Without trimming, index 7 falls
        // just before fileMP4.
        if (needTrimVideo) {
            mp4Cmd.add(1, "-ss")
            mp4Cmd.add(2, "00:00:00")
            mp4Cmd.add(5, "-t")
            mp4Cmd.add(6, "00:00:15")
        }
        if (flipVideo) {
            mp4Cmd.add(7, "-vf")
            mp4Cmd.add(8, "hflip")
        }

        val videoFilePostWatermark = fFmpegMain.mp4PathProvider(1)
        // Re-encodes to H.264 baseline level 4.0 in yuv420p at 1500k, capped at 2M with a 1M
        // buffer, and copies the audio.
        val watermarkCmd = mutableListOf("-y", "-i", fileMP4, "-pix_fmt", "yuv420p", "-c:v", "libx264", "-profile:v", "baseline", "-level:v", "4.0", "-b:v", "1500k", "-maxrate", "2M", "-bufsize", "1M", "-c:a", "copy", "-preset", "ultrafast", videoFilePostWatermark)
        if (imagePath.isNotEmpty()) {
            // WatermarkArgsBuilder gets watermarkCmd and the image path, then the size of a frame
            // from the source video; if no frame can be read it gets 0, 0.
            val w = WatermarkArgsBuilder(watermarkCmd, imagePath)
            try
            {
                val retriever = MediaMetadataRetriever()
                retriever.setDataSource(fFmpegMain.context, Uri.fromFile(java.io.File(videoPath)))
                val frame = retriever.getFrameAtTime()!!
                w.invoke(frame.width, frame.height)
            }
            catch (e: Exception) {
                w.invoke(0, 0)
                e.printStackTrace()
            }
        }

        val fileGif = fFmpegMain.gifPathProvider()
        // Takes the first second of the watermarked video at 10 fps and scales it to 320 px wide.
        // A palette is generated and applied in one filter graph, and the result loops forever.
        val gifCmd = arrayOf("-y", "-ss", "0",  "-t", "1", "-i", videoFilePostWatermark, "-vf", "fps=10,scale=320:-1:flags=lanczos,split[s0][s1];[s0]palettegen[p];[s1][p]paletteuse", "-loop","0", "-preset", "ultrafast", fileGif)

        // gifCmd reads videoFilePostWatermark, so it can only run after watermarkCmd has
        // written that file.
        fFmpegMain.execute(mp4Cmd.toTypedArray(), Mp4DoneCallback(fFmpegMain, watermarkCmd, gifCmd, videoFilePostWatermark, fileGif))
    }

    fun uploadFiles(modFiles: List<ModelFilePost>) {
        // The TreeMap keeps the form fields in key order.
        val post = TreeMap<String, Any>()
        post["story_from"] = mediaFrom
        post["story_type"] = mediaType
        HttpMultiPartPostMain(modFiles, post, object : HttpMultiPartPostMain.HttpMultiPartPostMainCallback {
            override fun onServerResult(code: Int, bodie: String?) {
                // Only HTTP 200 counts as success; any other code ends with STORY_FAIL_END.
                resultReceiver?.send(if(code == HttpURLConnection.HTTP_OK) StoryStatusEnum.STORY_SUCCESSFULL_END.code else StoryStatusEnum.STORY_FAIL_END.code, Bundle())
            }

            override fun onProgress(status: Byte, progress: Float) {
                // Status bytes other than 0, 1 and 2 send nothing.
                when(status) {
                    0.toByte() -> resultReceiver?.send(StoryStatusEnum.STORY_UPLOAD_START.code, Bundle())
                    1.toByte() -> {
                        // Upload progress is reported after the first 45 percent of the processing
                        val percent = if (progress > 0) ceil((progress * 100).toDouble()).toInt() + 45 else 45
                        resultReceiver?.send(StoryStatusEnum.STORY_UPLOAD_PROCESSING.code, Bundle().apply { putInt("process", percent) })
                    }
                    2.toByte() -> resultReceiver?.send(StoryStatusEnum.STORY_UPLOAD_FINISH.code, Bundle())
                }
            }
        }).execute("AppStoryWall/setNewStory")
    }

}
