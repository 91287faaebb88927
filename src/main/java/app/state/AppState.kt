/*
 * One process-wide mutable singleton. @JvmField makes each var a plain static field for Java, with
 * no getter or setter logic. Nothing here synchronizes or saves the values, so every write is seen
 * at once by all readers and lost with the process. List fields are either replaced whole
 * (sign-in) or appended to in place (registration).
 */
package app.state

/**
 * What the app knows of the signed-in user and the server while it runs: filled from the sign-in
 * answer and kept up to date by the screens. Java reads every value as a static field.
 */
object AppState {
    /* Sign-in */
    @JvmField var authCode = ""
    @JvmField var token = ""
    @JvmField var ip = ""
    @JvmField var countryCode = ""

    /* The signed-in user */
    @JvmField var userId = 0
    @JvmField var username = ""
    @JvmField var userImage: Short = 0
    @JvmField var info = ""
    @JvmField var registeredDate = ""
    @JvmField var likeCount = 0
    @JvmField var followerCount = 0
    /**
     * Registration appends the new user's id here.
     */
    @JvmField var userIds: MutableList<Int> = ArrayList()
    @JvmField var images: MutableList<String> = ArrayList()

    /* Server time, in seconds */
    @JvmField var currentTime = 0L
    @JvmField var premiumUntil = 0L

    /* The own story */
    @JvmField var createdTime = 0L
    @JvmField var lastStoryTimestamp = 0L
    @JvmField var startTime = 0L
    @JvmField var storyType: Byte = 0
    @JvmField var storyFrom: Byte = 0
    @JvmField var storyCount = 0
    @JvmField var storyViewCount = 0

    /* Other users */
    @JvmField var blockIds: MutableList<Int> = ArrayList()
    @JvmField var followedUserIds: MutableList<Int> = ArrayList()
    @JvmField var likedStoryIds: MutableList<Int> = ArrayList()
    @JvmField var seenIds: MutableList<Int> = ArrayList()

    /* Messages and calls */
    @JvmField var iceServersJson = ""

    /**
     * Each lookup is a linear contains scan, so its cost grows with the list; duplicates are
     * allowed and do not change the result.
     */
    @JvmStatic fun isFollowing(userId: Int) = followedUserIds.contains(userId)

    @JvmStatic fun isStoryLiked(storyId: Int) = likedStoryIds.contains(storyId)

    @JvmStatic fun isSeen(userId: Int) = seenIds.contains(userId)
}
