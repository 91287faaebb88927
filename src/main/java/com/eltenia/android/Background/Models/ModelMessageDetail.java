package com.eltenia.android.Background.Models;

import app.media.audio.player.model.PlayerState;

import kotlin.jvm.internal.Intrinsics;

/**
 * ModelMessageDetail
 */
public final class ModelMessageDetail {

    /**
     * Message unique id
     */
    private final long modUId;

    /**
     * Am I the sender
     */
    private boolean modIsMe;

    /**
     * Message data
     */
    private String modData;

    /**
     * Message data type
     */
    private byte modDataType;

    /**
     * Media source
     */
    private byte modMediaFrom;

    /**
     * Media duration
     */
    private int modMediaDuration;

    /**
     * Media is local
     */
    private boolean modMediaIsLocal;

    /**
     * Message status
     */
    private byte modStatus;

    /**
     * Message time
     */
    private String modDateTime;

    /**
     * Media player helper
     */
    private final PlayerState modPlayer;

    /**
     * Constructor with 10 params
     * @param modUId: (Long)
     * @param modIsMe: (Boolean)
     * @param modData: (String)
     * @param modDataType: (Byte)
     * @param modMediaFrom: (Byte)
     * @param modMediaDuration: (Int)
     * @param modMediaIsLocal: (Boolean)
     * @param modStatus: (Byte)
     * @param modDateTime: (String)
     * @param modPlayer: (PlayerState)
     */
    public ModelMessageDetail(long modUId, boolean modIsMe, String modData, byte modDataType, byte modMediaFrom, int modMediaDuration, boolean modMediaIsLocal, byte modStatus, String modDateTime, PlayerState modPlayer) {

            // modData, modDateTime and modPlayer must not be null. Each check throws with the
            // parameter name before any field is assigned.
            if (modData == null) {
                Intrinsics.checkNotNullParameter(modData, "modData");
                throw null;
            }
            if (modDateTime == null) {
                Intrinsics.checkNotNullParameter(modDateTime, "modDateTime");
                throw null;
            }
            if (modPlayer == null) {
                Intrinsics.checkNotNullParameter(modPlayer, "modPlayer");
                throw null;
            }

        // modUId and modPlayer are final. All other fields can change later through the setters.
        this.modUId = modUId;
        this.modIsMe = modIsMe;
        this.modData = modData;
        this.modDataType = modDataType;
        this.modMediaFrom = modMediaFrom;
        this.modMediaDuration = modMediaDuration;
        this.modMediaIsLocal = modMediaIsLocal;
        this.modStatus = modStatus;
        this.modDateTime = modDateTime;
        // The PlayerState instance is kept as given, so changes made through another reference to
        // it show here.
        this.modPlayer = modPlayer;
    }

    /**
     * Constructor with 9 params: the message gets a fresh player state
     */
    public ModelMessageDetail(long modUId, boolean modIsMe, String modData, byte modDataType, byte modMediaFrom, int modMediaDuration, boolean modMediaIsLocal, byte modStatus, String modDateTime) {
        this(modUId, modIsMe, modData, modDataType, modMediaFrom, modMediaDuration, modMediaIsLocal, modStatus, modDateTime, new PlayerState(false, 0, 0, null));
    }

    /**
     * Get modUId
     * @return
     */
    public final long getModUId() {
        return this.modUId;
    }

    /**
     * Get modIsMe
     * @return
     */
    public final boolean getModIsMe() {
        return this.modIsMe;
    }

    /**
     * Set modIsMe
     * @param modIsMe
     */
    public final void setModIsMe(boolean modIsMe) {
        this.modIsMe = modIsMe;
    }

    /**
     * Get modData
     * @return
     */
    public final String getModData() {
        return this.modData;
    }

    /**
     * Set modData
     * @param modData
     */
    public final void setModData(String modData) {

            // Null is rejected here just as in the constructor. "<set-?>" is the name the
            // exception reports.
            if (modData == null) {
                Intrinsics.checkNotNullParameter(modData, "<set-?>");
                throw null;
            }

        this.modData = modData;
    }

    /**
     * Get modDataType
     * @return
     */
    public final byte getModDataType() {
        return this.modDataType;
    }

    /**
     * Set modDataType
     * @param modDataType
     */
    public final void setModDataType(byte modDataType) {
        // There is no range check, so any byte is stored.
        this.modDataType = modDataType;
    }

    /**
     * Get modMediaFrom
     * @return
     */
    public final byte getModMediaFrom() {
        return this.modMediaFrom;
    }

    /**
     * Set modMediaFrom
     * @param modMediaFrom
     */
    public final void setModMediaFrom(byte modMediaFrom) {

       this.modMediaFrom = modMediaFrom;
    }

    /**
     * Get modMediaDuration
     * @return
     */
    public final int getModMediaDuration() {
        return this.modMediaDuration;
    }

    /**
     * Set modMediaDuration
     * @param modMediaDuration
     */
    public final void setModMediaDuration(int modMediaDuration) {
        // There is no range check, so zero and negative durations are stored as given.
        this.modMediaDuration = modMediaDuration;
    }

    /**
     * Get modMediaIsLocal
     * @return
     */
    public final boolean getModMediaIsLocal() {
        return this.modMediaIsLocal;
    }

    /**
     * Set modMediaIsLocal
     * @param modMediaIsLocal
     */
    public final void setModMediaIsLocal(boolean modMediaIsLocal) {
        this.modMediaIsLocal = modMediaIsLocal;
    }

    /**
     * Get modStatus
     * @return
     */
    public final byte getModStatus() {
        return this.modStatus;
    }

    /**
     * Set modStatus
     * @param modStatus
     */
    public final void setModStatus(byte modStatus) {
        this.modStatus = modStatus;
    }

    /**
     * Get modDateTime
     * @return
     */
    public final String getModDateTime() {
        return this.modDateTime;
    }

    /**
     * Set modDateTime
     * @param modDateTime
     */
    public final void setModDateTime(String modDateTime) {

            // Null is rejected here just as in the constructor. "<set-?>" is the name the
            // exception reports.
            if (modDateTime == null) {
                Intrinsics.checkNotNullParameter(modDateTime, "<set-?>");
                throw null;
            }

        this.modDateTime = modDateTime;
    }

    /**
     * Get modPlayer
     * @return
     */
    public final PlayerState getModPlayer() {
        return this.modPlayer;
    }
}
