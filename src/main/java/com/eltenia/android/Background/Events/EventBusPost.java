package com.eltenia.android.Background.Events;

import com.eltenia.android.Background.Enums.EventBusEnum;

import kotlin.jvm.internal.Intrinsics;

/**
 * Event bus post
 */
public final class EventBusPost {

    /**
     * Event type
     */
    private final EventBusEnum eventType;

    /**
     * Constructor with single parameter
     * @param eventType
     */
    public EventBusPost(final EventBusEnum eventType) {

            // Rejects a null event type at construction and names the parameter in the exception,
            // so getEventType never returns null.
            if (eventType == null) {
                Intrinsics.checkNotNullParameter(eventType, "eventType");
                throw null;
            }

        this.eventType = eventType;
    }

    /**
     * Get eventType
     * @return
     */
    public final EventBusEnum getEventType(){
        return this.eventType;
    }

}
