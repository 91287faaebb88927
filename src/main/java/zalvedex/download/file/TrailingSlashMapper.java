/*
 * Kotlin function object that appends "/" to a String; FileCopier.pathAfterFolder uses it while
 * joining, to turn each kept path segment into "segment/".
 */
package zalvedex.download.file;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class TrailingSlashMapper extends Lambda implements Function1 {
    public static final TrailingSlashMapper INSTANCE = new TrailingSlashMapper();

    public TrailingSlashMapper() {
        // Arity 1, as the Lambda base class requires for a one-argument function.
        super(1);
    }

    @Override
    public Object invoke(Object value) {
        String it = (String) value;
        if (it == null) {
            // A null argument throws through the Kotlin check.
            Intrinsics.checkNotNullParameter(it, "it");
            throw null;
        }
        return it + "/";
    }
}
