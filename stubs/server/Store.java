// Stands in for the app's backend: the accounts, stories, files and reports it keeps, all in
// memory and lost when the process ends.
package server;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds every account in two maps that signIn keeps in step: it makes an account on a code's first
 * use and gives it the next id, starting at 1. Lookups by name, hash, blocks and followers all
 * scan byId one account at a time. Stories end lazily, because liveStory clears one only when it
 * is read at or after its end. newName takes the larger of the last name plus one and the current
 * millisecond clock, so names keep increasing within a run even if the clock steps back.
 */
final class Store {

    // A story lives 24 hours.
    static final long STORY_LIFE = 86400;

    // The profile gallery holds at most this many images.
    static final int GALLERY_MAX = 12;

    // Account states sent as ModelSystem.ac_status.
    static final byte ACTIVE = 0, FROZEN = 1, SUSPENDED = 2;

    // An uploaded file and the content type it came with.
    record Media(String type, byte[] data) {}

    // A block: the name shown in the block list when the user had no picture, and whether the
    // real name and picture are shown.
    record Block(String randomName, int visible) {}

    // What a user or the app reported; kept for nobody to read but the tests.
    record Report(String kind, int from, int target, long time) {}

    static final class Story {
        byte from, type;
        long created;
        Media image, gif, video;
        final Set<Integer> likes = new HashSet<>();
        final Set<Integer> viewers = new HashSet<>();

        long end() {
            return created + STORY_LIFE;
        }
    }

    static final class Account {
        final int id;
        final String authCode;
        boolean registered;
        String username = "", info = "", gcm = "", country = "", ip = "", appVersion = "";
        byte gender, status = ACTIVE;
        short image;
        Media picture;
        long premiumUntil, regTime, lastSeen;
        int likes;
        Story story;
        final Set<Integer> followed = new LinkedHashSet<>();
        final Map<Integer, Block> blocked = new LinkedHashMap<>();
        final Map<String, Media> gallery = new LinkedHashMap<>();
        final Map<String, Media> messageFiles = new HashMap<>();
        // Users told when this one comes online or goes offline.
        final Set<Integer> contacts = new HashSet<>();

        Account(int id, String authCode) {
            this.id = id;
            this.authCode = authCode;
        }

        // The story while it lives; an ended one is dropped here.
        Story liveStory() {
            if (story != null && story.end() <= now()) story = null;
            return story;
        }
    }

    final Map<String, Account> byCode = new HashMap<>();
    final Map<Integer, Account> byId = new LinkedHashMap<>();
    final Set<Integer> online = new HashSet<>();
    final List<Report> reports = new ArrayList<>();
    private int lastId;
    private long lastName;

    // The account of a sign-in code, made on its first use.
    Account signIn(String authCode) {
        Account a = byCode.get(authCode);
        if (a == null) {
            a = new Account(++lastId, authCode);
            byCode.put(authCode, a);
            byId.put(a.id, a);
        }
        return a;
    }

    boolean nameTaken(String name, Account me) {
        for (Account a : byId.values()) {
            if (a != me && a.registered && a.username.equalsIgnoreCase(name)) return true;
        }
        return false;
    }

    boolean blockedBetween(int a, int b) {
        Account x = byId.get(a), y = byId.get(b);
        return (x != null && x.blocked.containsKey(b)) || (y != null && y.blocked.containsKey(a));
    }

    int followers(Account a) {
        int n = 0;
        for (Account f : byId.values()) if (f.followed.contains(a.id)) n++;
        return n;
    }

    // Media URLs name a user by the MD5 of the decimal id (AppUtils.getMd5).
    Account byHash(String hash) {
        for (Account a : byId.values()) if (md5(String.valueOf(a.id)).equals(hash)) return a;
        return null;
    }

    // A new file name, unique in this run.
    String newName(String extension) {
        lastName = Math.max(lastName + 1, System.currentTimeMillis());
        return lastName + extension;
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static String date(long seconds, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(seconds * 1000));
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
