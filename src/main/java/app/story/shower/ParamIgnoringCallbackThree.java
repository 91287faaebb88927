/*
 * Accepts an int and a String and does nothing with either. INSTANCE gives a ready shared
 * Function2 that has no effect.
 */
package app.story.shower;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

public final class ParamIgnoringCallbackThree extends Lambda implements Function2 {
    public final void invoke(int number, @NotNull String text) {
        // Both values are ignored
    }

    /**
     * Unboxing and casting happen first, so a non-Number or non-String argument throws
     * ClassCastException.
     */
    public Object invoke(Object number, Object text) {
        this.invoke(((Number)number).intValue(), (String)text);
        return Unit.INSTANCE;
    }

    public static final ParamIgnoringCallbackThree INSTANCE = new ParamIgnoringCallbackThree();

    public ParamIgnoringCallbackThree() {
        super(2);
    }
}
