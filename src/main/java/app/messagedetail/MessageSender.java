/*
 * A two-argument Kotlin function that takes an id and a text and passes both to the fragment's
 * sendMessage with fixed flag values. A null text fails the non-null parameter check before
 * anything is sent.
 */
package app.messagedetail;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class MessageSender extends Lambda implements Function2 {

    public final MessageDetailFragmentBase.CallCheckCallback owner;

    @Override
    public Object invoke(Object id, Object s) {
        // The id arrives boxed, so any Number is accepted and narrowed to long.
        long idValue = ((Number) id).longValue();
        String text = (String) s;
        if (text == null) {
            Intrinsics.checkParameterIsNotNull(text, "s");
            throw null;
        }
        owner.fragment.sendMessage(false, idValue, text, (byte) 6, (byte) 0, 0);
        return Unit.INSTANCE;
    }

    public MessageSender(MessageDetailFragmentBase.CallCheckCallback owner) {
        super(2);
        this.owner = owner;
    }
}
