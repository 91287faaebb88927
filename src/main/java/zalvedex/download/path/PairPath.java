/*
 * Value pair of a MIME type and a local file path, as DownloadScope reports them. Equality and
 * hashing cover both fields, and the type may be null.
 */
package zalvedex.download.path;

import androidx.annotation.NonNull;

import kotlin.jvm.internal.Intrinsics;

public final class PairPath {

    public final String type;
    public final String path;

    public PairPath(String type, @NonNull String path) {
        this.type = type;
        this.path = path;
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof PairPath) {
                PairPath pairPath = (PairPath) other;
                if (Intrinsics.areEqual(type, pairPath.type) && Intrinsics.areEqual(path, pairPath.path)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // A null field counts as 0: type null and path "a" give 0 * 31 + 97 = 97.
        int result = (type != null ? type.hashCode() : 0) * 31;
        return result + (path != null ? path.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "PairPath(type=" + type + ", path=" + path + ")";
    }

}
