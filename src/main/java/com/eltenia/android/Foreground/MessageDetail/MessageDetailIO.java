/*
 * Drives the message composer's input row: a text field with a send button, a press-and-hold voice
 * button with slide-left-to-cancel, and an id-card button guarded by a confirmation dialog. The
 * constructor wires the listeners onto views found under rootView. Each finished action reaches
 * the container through MessageDetailIOCallback.onOutputData with a type code, while a failed or
 * too-short recording ends in onError. Two flags tie the pieces together: isSendButtonShown, set
 * by updateInputButtons, decides whether a send click acts and whether the voice button reacts at
 * all, and isVoiceMode, set by setVoiceMode, keeps the send button from appearing while the
 * recording panel is up. A voice gesture arrives as a down event, then move events, then an up
 * event, and the move and up handlers depend on recorder fields written during the down event.
 */
package com.eltenia.android.Foreground.MessageDetail;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import app.main.ViewIds;
import app.voice.BasketHideListener;
import app.voice.BasketShowRunnable;
import app.voice.MicHideListener;
import app.voice.VoiceIconAnimator;
import app.voice.VoiceRecorder;

import com.eltenia.android.R;
import com.eltenia.android.Libs.MessageDetailEditText;
import com.eltenia.android.Libs.TextViewWithFont;

import io.supercharge.shimmerlayout.ShimmerLayout;

import java.io.IOException;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;
import kotlin.Unit;
import kotlin.text.StringsKt;

/**
 * Lint's warning about touch listeners that never call performClick is suppressed because the
 * voice button listener below handles raw touch events itself.
 */
@SuppressLint("ClickableViewAccessibility")
public final class MessageDetailIO implements View.OnClickListener {

    /** An interface for communicating output from this controller to its container **/
    public interface MessageDetailIOCallback {
        /**
         * Every call in this class passes 0 as messageSubType, and dataDuration is nonzero only
         * for voice messages, where it is the recording length in milliseconds.
         */
        void onOutputData(String outputData, byte messageType, byte messageSubType, int dataDuration);  // messageType: 1 text, 3 voice, 4 id card
        void onError();
    }

    /**
     * Receives every output and error; it is dereferenced without a null check, so it must be
     * non-null.
     */
    public final MessageDetailIOCallback callback;
    public final Context context;
    /**
     * Parent of all views this class looks up; when null, the constructor wires no listeners and
     * updateInputButtons and setVoiceMode do nothing.
     */
    public final View rootView;
    /**
     * Holds the recording state that the touch handler reads and writes directly, such as the
     * MediaRecorder, isRecording, isCancelled, pressRawX and elapsedTime.
     */
    public final VoiceRecorder voiceRecorder;
    /**
     * True while the send button replaces the voice and media buttons; only updateInputButtons
     * changes it. While true, touches on the voice button are ignored and send clicks are acted
     * on.
     */
    public boolean isSendButtonShown;
    /**
     * True while the voice panel is shown; it keeps updateInputButtons from showing the send
     * button, so typing during a recording cannot swap the buttons.
     */
    public boolean isVoiceMode;

    // Constructor
    public MessageDetailIO(Context context, View rootView, MessageDetailIOCallback callback) {
        this.context = context;
        this.rootView = rootView;
        this.callback = callback;

        // Initialize VoiceRecorder
        this.voiceRecorder = new VoiceRecorder(
                this.context,
                this.rootView,
                new Function3<Boolean, String, Integer, Unit>() {
                    @Override
                    public Unit invoke(Boolean success, String dataPath, Integer duration) {
                        // Unboxing here throws NullPointerException if the recorder passes a null
                        // flag or duration.
                        boolean isSuccess = success;
                        int durationValue = duration;

                        // A successful recording is sent as a voice message (type 3) with the file
                        // path as data; a failure is reported only as an error, with no data.
                        if (isSuccess) {
                            MessageDetailIO.this.callback.onOutputData(dataPath, (byte) 3, (byte) 0, durationValue);
                        } else {
                            MessageDetailIO.this.callback.onError();
                        }

                        return Unit.INSTANCE;
                    }
                }
        );

        final View it = this.rootView;
        if (it != null) {
            ((MessageDetailEditText) it.findViewById(ViewIds.messageDetailIOEditTextView)).setCallback(
                    new Function1<Boolean, Unit>() {
                        @Override
                        public Unit invoke(Boolean hasText) {
                            // The edit text reports whether it holds text, which decides between
                            // the send button and the voice and media buttons.
                            MessageDetailIO.this.updateInputButtons((hasText));
                            return Unit.INSTANCE;
                        }
                    }
            );
            ((TextViewWithFont) it.findViewById(ViewIds.messageDetailIOVoiceButtonView)).setOnTouchListener(
                    new View.OnTouchListener() {
                        @Override
                        public final boolean onTouch(View view, MotionEvent event) {
                            // While the send button is shown the whole gesture is ignored, so a
                            // recording cannot start while unsent text sits in the field.
                            if (!MessageDetailIO.this.isSendButtonShown) {
                                switch (event.getAction()) {
                                    case MotionEvent.ACTION_DOWN: {
                                        // The voice panel is shown before recording starts, which
                                        // also sets isVoiceMode.
                                        MessageDetailIO.this.setVoiceMode(true);
                                        VoiceRecorder recorder = MessageDetailIO.this.voiceRecorder;

                                        // pressRawX is the raw X of the press. It is the
                                        // origin for both the drag distance and the
                                        // follow-the-finger offset during move events.
                                        recorder.pressRawX = event.getRawX();
                                        // Wall-clock milliseconds at the moment of the press.
                                        recorder.startTime = System.currentTimeMillis();
                                        // MediaRecorder must be configured in this order: source,
                                        // format, encoder, output file, prepare, start. Reordering
                                        // throws IllegalStateException. A failure here is
                                        // printed and the recorder released, the UI steps below
                                        // run either way, and the release reports an error.
                                        try {
                                            MediaRecorder mediaRecorder = new MediaRecorder();
                                            recorder.recorder = mediaRecorder;
                                            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                                            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                                            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                                            // The output path comes from filePathProvider.
                                            mediaRecorder.setOutputFile(recorder.filePathProvider.invoke());
                                            mediaRecorder.prepare();
                                            mediaRecorder.start();
                                            recorder.isRecording = true;
                                        } catch (RuntimeException e) {
                                            e.printStackTrace();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                        // If the recorder did not reach the recording state, the
                                        // half-built MediaRecorder is released and the field
                                        // cleared, so no partly configured recorder is kept.
                                        if (!recorder.isRecording && recorder.recorder != null) {
                                            recorder.recorder.release();
                                            recorder.recorder = null;
                                        }

                                        // Animator state from any previous press is reset before
                                        // the new animations start.
                                        recorder.voiceAnimator.reset();

                                        // Enlarge and highlight the voice button
                                        VoiceIconAnimator iconAnimator = recorder.voiceAnimator;
                                        View animatedView = iconAnimator.rootView;
                                        if (animatedView != null) {
                                            int voiceButtonId = ViewIds.messageDetailIOVoiceButtonView;
                                            ((TextViewWithFont) animatedView.findViewById(voiceButtonId))
                                                    .setBackgroundResource(R.drawable.voice_record_button_background);
                                            ((TextViewWithFont) animatedView.findViewById(voiceButtonId))
                                                    .setTextColor(ContextCompat.getColor(iconAnimator.context, R.color.white));
                                            // Both axes grow to twice their size together over 150
                                            // ms, so a 48 px button is drawn at 96 px; scale
                                            // properties do not change the layout bounds.
                                            AnimatorSet scaleSet = new AnimatorSet();
                                            ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat((TextViewWithFont) animatedView.findViewById(voiceButtonId),
                                                    "scaleY", new float[]{2.0F});
                                            ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat((TextViewWithFont) animatedView.findViewById(voiceButtonId),
                                                    "scaleX", new float[]{2.0F});
                                            scaleSet.setDuration(150L);
                                            scaleSet.setInterpolator(new AccelerateDecelerateInterpolator());
                                            scaleSet.playTogether(scaleYAnimator, scaleXAnimator);
                                            scaleSet.start();
                                            iconAnimator.isButtonActive = true;
                                        }

                                        // Show and animate the mic icon
                                        View micView = iconAnimator.rootView;
                                        if (micView != null) {
                                            int micIconId = ViewIds.messageDetailIOVoiceMicIconView;
                                            ImageView micIcon = (ImageView) micView.findViewById(micIconId);
                                            if (micIcon.getVisibility() == View.GONE) {
                                                ((ImageView) micView.findViewById(micIconId)).setVisibility(View.VISIBLE);
                                            }
                                            ((ImageView) micView.findViewById(micIconId)).startAnimation(iconAnimator.alphaAnimation);
                                            iconAnimator.isMicIconActive = true;
                                        }

                                        View shimmerView = iconAnimator.rootView;
                                        if (shimmerView != null) {
                                            ((ShimmerLayout) shimmerView.findViewById(ViewIds.messageDetailIOVoiceShimmerView))
                                                    .startShimmerAnimation();
                                            iconAnimator.isShimmerActive = true;
                                        }

                                        View meterView = recorder.view.view;
                                        if (meterView != null) {
                                            Chronometer chronometer = (Chronometer) meterView.findViewById(ViewIds.messageDetailIOVoiceChronometerView);
                                            // Setting the base to the current elapsed real time
                                            // makes the chronometer count from zero; the up
                                            // handler measures the recording length against this
                                            // same base.
                                            chronometer.setBase(SystemClock.elapsedRealtime());
                                            chronometer.start();
                                        }

                                        // Clearing the flag lets the move and up handlers act on
                                        // this new press even if the previous one was cancelled.
                                        recorder.isCancelled = false;
                                        break;
                                    }
                                    case MotionEvent.ACTION_UP: {
                                        VoiceRecorder recorder = MessageDetailIO.this.voiceRecorder;

                                        // A press already cancelled by dragging has been stopped
                                        // and reset by the move handler, so only the mode switch
                                        // below remains.
                                        if (!recorder.isCancelled) {
                                            recorder.resetViews();

                                            // Recordings of one second or less, or that never
                                            // started, are discarded
                                            if (recorder.elapsedTime > 1000 && recorder.isRecording) {
                                                // stopRecording is called with false here and with
                                                // true on each discard path.
                                                recorder.stopRecording(false);
                                                // Example: with a chronometer base of 10,000 ms and
                                                // an up event at 13,450 ms of elapsed real time, the
                                                // reported duration is 3,450 ms.
                                                long elapsedRealtime = SystemClock.elapsedRealtime();
                                                View meterView = recorder.view.view;
                                                Chronometer chronometer;
                                                if (meterView != null) {
                                                    chronometer = (Chronometer) meterView.findViewById(ViewIds.messageDetailIOVoiceChronometerView);
                                                } else {
                                                    chronometer = null;
                                                }
                                                if (chronometer == null) {
                                                    throw new NullPointerException();
                                                }
                                                // The duration comes from the chronometer, not from
                                                // elapsedTime, and is truncated to int
                                                // milliseconds.
                                                recorder.resultCallback.invoke(Boolean.TRUE, recorder.filePath,
                                                        (int) (elapsedRealtime - chronometer.getBase()));
                                            } else {
                                                recorder.stopRecording(true);
                                                // A short or failed recording is reported as failure
                                                // with an empty path and zero duration.
                                                recorder.resultCallback.invoke(Boolean.FALSE, "", 0);
                                            }
                                        }

                                        // Voice mode ends on every up event, cancelled or not;
                                        // setVoiceMode then shows the send button again if text is
                                        // still in the field.
                                        MessageDetailIO.this.setVoiceMode(false);
                                        break;
                                    }
                                    case MotionEvent.ACTION_MOVE: {
                                        VoiceRecorder recorder = MessageDetailIO.this.voiceRecorder;

                                        // The cancel path leaves voice mode through this function.
                                        Function0<Unit> onCancel = new Function0<Unit>() {
                                            @Override
                                            public Unit invoke() {
                                                MessageDetailIO.this.setVoiceMode(false);
                                                return Unit.INSTANCE;
                                            }
                                        };

                                        if (!recorder.isCancelled) {
                                            View recorderView = recorder.rootView;
                                            if (recorderView != null) {
                                                int shimmerId = ViewIds.messageDetailIOVoiceShimmerView;
                                                ShimmerLayout shimmer = (ShimmerLayout) recorderView.findViewById(shimmerId);
                                                // The follow-the-finger code below moves the
                                                // shimmer, so its negated x is how far left the
                                                // finger has dragged. Example: a press at raw X 900
                                                // and a move to 700 set x to -200, giving a drag
                                                // distance of 200. The check sees the position left
                                                // by earlier move events.
                                                float dragDistance = shimmer.getX() * -1;
                                                // Until the shimmer has moved, no cancel test is
                                                // made.
                                                if (dragDistance != 0.0F) {
                                                    // The cancel threshold is the chronometer's right
                                                    // edge minus cancelOffset; with a right edge of 300
                                                    // px and an offset of 50 px, a drag of 250 px or
                                                    // more cancels.
                                                    Chronometer chronometer = (Chronometer) recorderView.findViewById(ViewIds.messageDetailIOVoiceChronometerView);
                                                    // Dragged far enough to the left: cancel the recording
                                                    if (dragDistance >= chronometer.getRight() - recorder.cancelOffset) {
                                                        recorder.resetViews();
                                                        onCancel.invoke();
                                                        recorder.isCancelled = true;
                                                        // The basket animation plays only for recordings
                                                        // past one second, the same limit the up handler
                                                        // uses to keep a recording.
                                                        if (recorder.elapsedTime > 1000) {
                                                            VoiceIconAnimator iconAnimator = recorder.voiceAnimator;
                                                            View animatedView = iconAnimator.rootView;
                                                            if (animatedView != null) {
                                                                iconAnimator.isStarted = true;
                                                                ((ImageView) animatedView.findViewById(ViewIds.messageDetailIOVoiceBasketImageView))
                                                                        .setImageDrawable(iconAnimator.basketDrawable);
                                                                int micImageId = ViewIds.messageDetailIOVoiceMicImageView;
                                                                ImageView micImage = (ImageView) animatedView.findViewById(micImageId);
                                                                micImage.setVisibility(View.VISIBLE);
                                                                // The mic image is made visible and animated with
                                                                // deleteMicAnimator while the basket waits for its
                                                                // delayed show.
                                                                iconAnimator.deleteMicAnimator.setTarget((ImageView) animatedView.findViewById(micImageId));
                                                                iconAnimator.deleteMicAnimator.start();
                                                                // The basket rises in 250 ms and sinks in 350 ms. Its
                                                                // show is posted 350 ms later, so the basket appears
                                                                // once the mic animation (350 ms) has passed.
                                                                iconAnimator.basketUpAnimation.setDuration(250L);
                                                                iconAnimator.basketDownAnimation.setDuration(350L);
                                                                // new Handler() binds to the current thread's
                                                                // Looper; touch callbacks run on the UI thread, so
                                                                // the delayed runnable runs there too.
                                                                iconAnimator.handler = new Handler();
                                                                iconAnimator.handler.postDelayed(new BasketShowRunnable(animatedView, iconAnimator), 350L);
                                                                // The end of the rise is handled by
                                                                // BasketHideListener and the end of the sink by
                                                                // MicHideListener.
                                                                iconAnimator.basketUpAnimation.setAnimationListener(new BasketHideListener(animatedView, iconAnimator));
                                                                iconAnimator.basketDownAnimation.setAnimationListener(new MicHideListener(animatedView, iconAnimator));
                                                            }
                                                        }
                                                        // Returning here skips the follow-the-finger step,
                                                        // so the views are not moved again after the reset.
                                                        recorder.stopRecording(true);
                                                        return false;
                                                    }
                                                }

                                                // Follow the finger while it moves to the left
                                                if (recorder.pressRawX - event.getRawX() > 0) {
                                                    ((TextViewWithFont) recorderView.findViewById(ViewIds.messageDetailIOVoiceButtonView))
                                                            .animate().x(event.getRawX() + -recorder.pressRawX).setDuration(0L).start();
                                                    ((ShimmerLayout) recorderView.findViewById(shimmerId))
                                                            .animate().x(event.getRawX() + -recorder.pressRawX).setDuration(0L).start();
                                                }
                                            }
                                        }

                                        break;
                                    }
                                }
                            }

                            // No event is consumed here, so the view's own touch handling still
                            // runs after this listener.
                            return false;
                        }
                    }
            );

            ((FrameLayout) rootView.findViewById(ViewIds.messageDetailUserIdCardButtonView)).setOnClickListener(this);

            ((TextViewWithFont) rootView.findViewById(ViewIds.messageDetailIOSendButtonView)).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        // A null view yields no id, so neither branch below runs.
        Integer viewId;
        if (view != null) {
            viewId = view.getId();
        } else {
            viewId = null;
        }

        if (viewId != null && viewId == R.id.messageDetailIOSendButtonView) {
            // On click on send button view...
            if (this.isSendButtonShown) {
                if ((rootView) != null) {
                    AppCompatEditText editText = (MessageDetailEditText)((rootView).findViewById(ViewIds.messageDetailIOEditTextView));

                    CharSequence text = editText.getText();

                    // Kotlin's trim removes leading and trailing whitespace; the result is sent as
                    // is, even when empty.
                    String message = StringsKt.trim(String.valueOf(text)).toString();

                    // The text has already been copied into message, so the field can be cleared
                    // before the callback runs.
                    Editable editable = ((MessageDetailEditText) rootView.findViewById(ViewIds.messageDetailIOEditTextView)).getText();

                    if (editable != null) {
                        editable.clear();
                    }

                    // Typed text goes out as type 1 with zero duration.
                    this.callback.onOutputData(message, (byte) 1, (byte) 0, 0);
                }
            }
        } else if (viewId != null && viewId == R.id.messageDetailUserIdCardButtonView) {
            // On click on id-card button view...
            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            // The dialog can be dismissed with the back button, which sends nothing.
            builder.setCancelable(true);

            builder.setMessage(context.getString(R.string.message_detail_id_card_send_confirm_text));

            builder.setPositiveButton(
                    context.getString(R.string.done_text),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            // Only the positive button sends the id card, as type 4 with empty
                            // data.
                            MessageDetailIO.this.callback.onOutputData("", (byte) 4, (byte) 0, 0);
                        }
                    }
            );

            // A null listener makes the negative button just dismiss the dialog.
            builder.setNegativeButton(context.getString(R.string.cancel_text), null);

            builder.show();
        }

    }

    /**
     * The send button replaces the voice and media buttons only when there is text and no
     * recording is in progress. Hidden buttons are INVISIBLE, so they keep their layout space.
     */
    public final void updateInputButtons(boolean isTextMode) {
        final View it = this.rootView;

        if (it != null) {
            // Voice mode overrides typed text, so the voice and media buttons stay visible during
            // a recording; setVoiceMode(false) calls back here once the recording panel closes.
            if (isTextMode && !this.isVoiceMode) {
                TextView voiceButton = (TextViewWithFont)(it.findViewById(ViewIds.messageDetailIOVoiceButtonView));
                voiceButton.setVisibility(View.INVISIBLE);

                TextView mediaButton = (TextViewWithFont)(it.findViewById(ViewIds.messageDetailIOMediaButtonView));
                mediaButton.setVisibility(View.INVISIBLE);

                TextView sendButton = (TextViewWithFont)(it.findViewById(ViewIds.messageDetailIOSendButtonView));
                sendButton.setVisibility(View.VISIBLE);

                this.isSendButtonShown = true;
            } else {
                TextView sendButton = (TextViewWithFont)(it.findViewById(ViewIds.messageDetailIOSendButtonView));
                sendButton.setVisibility(View.INVISIBLE);

                TextView mediaButton = (TextViewWithFont)(it.findViewById(ViewIds.messageDetailIOMediaButtonView));
                mediaButton.setVisibility(View.VISIBLE);

                TextView voiceButton = (TextViewWithFont)(it.findViewById(ViewIds.messageDetailIOVoiceButtonView));
                voiceButton.setVisibility(View.VISIBLE);

                this.isSendButtonShown = false;
            }

        }
    }

    public final void setVoiceMode(boolean isVoiceMode) {
        View it = this.rootView;

        if (it != null) {
            // The flag is only updated when a root view exists.
            this.isVoiceMode = isVoiceMode;

            // Entering voice mode hides the normal input row and shows the recording panel in its
            // place.
            if (isVoiceMode) {
                LinearLayout baseView = (LinearLayout)(it.findViewById(ViewIds.messageDetailIOBaseView));
                baseView.setVisibility(View.INVISIBLE);

                LinearLayout voiceBaseView = (LinearLayout)(it.findViewById(ViewIds.messageDetailIOVoiceBaseView));
                voiceBaseView.setVisibility(View.VISIBLE);
            } else {
                LinearLayout voiceBaseView = (LinearLayout)(it.findViewById(ViewIds.messageDetailIOVoiceBaseView));
                voiceBaseView.setVisibility(View.INVISIBLE);

                LinearLayout baseView = (LinearLayout)(it.findViewById(ViewIds.messageDetailIOBaseView));
                baseView.setVisibility(View.VISIBLE);

                CharSequence text = ((MessageDetailEditText) it.findViewById(ViewIds.messageDetailIOEditTextView)).getText();

                boolean hasText;
                if (String.valueOf(text).length() > 0) {
                    hasText = true;
                } else {
                    hasText = false;
                }

                // Only the text case is handled; with an empty field the buttons stay as they
                // were, which is the voice and media state, because the touch handler starts voice
                // mode only while the send button is hidden and updateInputButtons cannot show it
                // during voice mode.
                if (hasText) {
                    this.updateInputButtons(true);
                }
            }

        }
    }

}
