/*
 * Receiver of transfer outcomes: the resolved paths with an optional error, and progress updates.
 */
package zalvedex.download;

import androidx.annotation.Nullable;

import java.util.List;

import zalvedex.download.path.PairPath;

public interface PhotoTransferCallback {

    void notifyResult(List<PairPath> result, @Nullable Throwable t);

    /**
     * DownloadScope passes a whole percentage here.
     */
    void notifyStatus(int progress);
}
