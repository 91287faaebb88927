package zalvedex.download.file;

import android.content.Context;

import androidx.annotation.NonNull;

import zalvedex.download.PhotoTransferCallback;
import h.a.a.g;
import h.a.a.m_2;
import h.a.g0;
import h.a.j1;
import h.a.v0;
import h.a.x;
import h.a.z;

public final class DownloadScope {

    @NonNull
    public final Context context;

    @NonNull
    public final PhotoTransferCallback callback;

    @NonNull
    public final z scope;

    public final boolean started;

    public v0 job;

    public DownloadScope(@NonNull Context context, @NonNull PhotoTransferCallback callback) {
        this.context = context;
        this.callback = callback;
        // The scope is built in the constructor from a fresh j1 and m_2.b.
        j1 supervisor = new j1(null);
        x dispatcher = g0.a;
        o.p.f_2 scopeContext = o.p.f_2.a.a_2.d(supervisor, m_2.b);
        this.scope = new g(scopeContext);
        // started is final, so it is always true once the object is constructed. job is null until
        // something assigns it.
        this.started = true;
    }
}
