/*
 * Adds a second input and a scaled overlay filter to a list of FFmpeg arguments, using the width
 * and height it is invoked with. The list needs at least three elements; for example, 320 and 240
 * give "[1]colorchannelmixer=aa=1,scale=320:240[wm];[0][wm]overlay=0:0".
 */
package app.ffmpeg;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

public final class WatermarkArgsBuilder extends Lambda implements Function2 {

    public final List arguments;
    public final String inputPath;

    @Override
    public Object invoke(Object obj, Object obj2) {
        invoke(((Number) obj).intValue(), ((Number) obj2).intValue());
        return Unit.INSTANCE;
    }

    // Inserts the watermark input and overlay filter after the first three arguments
    public final void invoke(int width, int height) {
        // Each insert shifts the later elements right, so these four land at indexes 3 to 6 in
        // order, before whatever was at index 3.
        arguments.add(3, "-i");
        arguments.add(4, inputPath);
        arguments.add(5, "-filter_complex");
        arguments.add(6, "[1]colorchannelmixer=aa="
                + 1
                + ",scale="
                + width
                + ':'
                + height
                + "[wm];"
                + "[0][wm]overlay=" + 0 + ':' + 0);
    }

    public WatermarkArgsBuilder(List arguments, String inputPath) {
        super(2);
        this.arguments = arguments;
        this.inputPath = inputPath;
    }

}
