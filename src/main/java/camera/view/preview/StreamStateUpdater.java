/*
 * Function for a step that receives a Void result: it marks the observer's preview stream state as
 * STREAMING and returns null, because its output type is also Void.
 */
package camera.view.preview;

import androidx.arch.core.util.Function;
import androidx.camera.view.PreviewStreamStateObserver;
import androidx.camera.view.PreviewView;

public final class StreamStateUpdater implements Function<Void, Void> {
        public final PreviewStreamStateObserver observer;

        public StreamStateUpdater(PreviewStreamStateObserver observer) {
            super();
            this.observer = observer;
        }

        @Override
        public Void apply(Void input) {
            observer.updatePreviewStreamState(PreviewView.StreamState.STREAMING);
            return null;
        }
    }
