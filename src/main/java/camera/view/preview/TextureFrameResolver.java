/*
 * Future resolver for waiting on the next texture frame. It only stores the completer in the
 * implementation's mNextFrameCompleter, so the future completes when code holding that field sets
 * it.
 */
package camera.view.preview;

import androidx.annotation.NonNull;
import androidx.camera.view.TextureViewImplementation;
import androidx.concurrent.futures.CallbackToFutureAdapter;

public final class TextureFrameResolver implements CallbackToFutureAdapter.Resolver<Void> {

        public final TextureViewImplementation viewImpl;

        public TextureFrameResolver(TextureViewImplementation viewImpl) {
            super();
            this.viewImpl = viewImpl;
        }

        @Override
        public Object attachCompleter(@NonNull CallbackToFutureAdapter.Completer<Void> completer) {
            viewImpl.mNextFrameCompleter.set(completer);
            // The string only labels the future for debugging.
            return "textureViewImpl_waitForNextFrame";
        }
    }
