/*
 * A callback of two arguments, an int and a String, that discards both and returns Unit. It is
 * shared through INSTANCE.
 */
package app.story.shower;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

public final class ParamIgnoringCallbackTwo extends Lambda implements Function2 {
    public final void invoke(int number, @NotNull String text) {
        // Both values are ignored
    }

    /**
     * Casts its arguments first; a wrong type throws ClassCastException.
     */
    public Object invoke(Object number, Object text) {
        this.invoke(((Number)number).intValue(), (String)text);
        return Unit.INSTANCE;
    }

    public static final ParamIgnoringCallbackTwo INSTANCE = new ParamIgnoringCallbackTwo();

    public ParamIgnoringCallbackTwo() {
        super(2);
    }
}
