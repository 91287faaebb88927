package zalvedex.download.file;

import o.s.a.l_2;
import o.s.b.i_2;
import o.s.b.j_2;

/**
 * Shared instance; the mapper keeps no state.
 */
public final class TrailingSlashMapper extends j_2 implements l_2 {
    public static final TrailingSlashMapper INSTANCE = new TrailingSlashMapper();

    public TrailingSlashMapper() {
        super(1);
    }

    @Override
    public Object invoke(Object value) {
        String it = (String) value;
        if (it == null) {
            i_2.g("it");
            throw null;
        }
        // Appends one slash, e.g. "Camera" becomes "Camera/".
        return it + "/";
    }
}
