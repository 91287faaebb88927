// Stands in for the app's backend: the REST calls. Retrofit calls (ApiService) get the model JSON
// (keys = the Kotlin property names); ApiRequest and multipart calls get {"status", "data"}.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import server.Store.Account;
import server.Store.Block;
import server.Store.Media;
import server.Store.Report;
import server.Store.Story;

final class Api {

    // The follower and block lists come in pages of this many rows (AppUtils.pageSize).
    static final int PAGE_SIZE = 50;

    // TURN servers for calls (ModelSystem.ice_server, a JSON array); the app adds STUN itself.
    static final String ICE_SERVERS = "[]";

    record Reply(int code, String type, byte[] body) {

        static Reply json(int code, JsonElement json) {
            return new Reply(code, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }

        // The {status, data} answer; the HTTP status is the same as "status".
        static Reply status(int code, String data) {
            JsonObject o = new JsonObject();
            o.addProperty("status", code);
            o.addProperty("data", data);
            return json(code, o);
        }

        static Reply ok(String data) {
            return status(200, data);
        }
    }

    private final Store store;

    Api(Store store) {
        this.store = store;
    }

    // One POST: p is the opened token, files the multipart file parts (empty for form posts).
    Reply post(String path, JsonObject p, Map<String, Media> files) {
        String code = str(p, "auth_code");
        if (code.isEmpty()) return Reply.status(403, "no auth_code");
        boolean signIn = path.equals("AppMain/getData") || path.startsWith("AppAuth/");
        Account me = signIn ? store.signIn(code) : store.byCode.get(code);
        if (me == null) return Reply.status(403, "unknown auth_code");
        Account target = store.byId.get(num(p, "target_id"));

        switch (path) {
            case "AppMain/getData": return system(me, p);
            case "AppAuth/checkUsername": return nameCheck(str(p, "username").trim(), me);
            case "AppAuth/setRegister": return register(me, p);
            case "AppProfile/setFreezeStatus": {
                if (me.status == Store.SUSPENDED) return Reply.status(403, "suspended");
                me.status = num(p, "status") == 1 ? Store.FROZEN : Store.ACTIVE;
                return Reply.ok("");
            }
            case "AppProfile/updateInformation": me.info = str(p, "data"); return Reply.ok("");
            case "AppProfile/uploadProfileImage": {
                Media m = files.get("image_file");
                if (m == null) return Reply.status(400, "no image_file");
                me.picture = m;
                me.image = (short) num(p, "signature");
                return Reply.ok(String.valueOf(me.image));
            }
            case "AppProfile/uploadImageToGallery": {
                Media m = files.get("image_file");
                if (m == null) return Reply.status(400, "no image_file");
                if (me.gallery.size() >= Store.GALLERY_MAX) return Reply.status(409, "gallery full");
                String name = store.newName(".jpg");
                me.gallery.put(name, m);
                return Reply.ok(name);
            }
            case "AppProfile/deleteImageFromGallery":
                return me.gallery.remove(str(p, "img_name")) != null ? Reply.ok("") : Reply.status(404, "no such image");
            case "AppMessage/uploadMediaToMessageGallery": {
                Media m = files.get("data_temp_file");
                if (m == null) return Reply.status(400, "no data_temp_file");
                if (target == null || store.blockedBetween(me.id, target.id)) return Reply.status(404, "no such user");
                // Type 2 is an image; the other media type is a voice recording.
                String name = store.newName(num(p, "data_type") == 2 ? ".jpg" : ".aac");
                me.messageFiles.put(name, m);
                return Reply.ok(name);
            }
            case "AppStoryWall/setNewStory": return newStory(me, p, files);
            case "AppStoryWall/getData": return wall(me, p);
            case "AppStoryWall/setDeleteStory": {
                if (me.liveStory() == null) return Reply.status(404, "no story");
                me.story = null;
                return Reply.ok("");
            }
            case "AppStoryWall/setStoryLike":
            case "AppStoryWall/setStoryUnLike":
            case "AppStoryWall/setStoryViewUpdate": {
                Story s = target == null ? null : target.liveStory();
                if (s == null) return Reply.status(404, "no story");
                if (path.endsWith("ViewUpdate")) {
                    if (target != me) s.viewers.add(me.id);
                } else if (path.endsWith("UnLike")) {
                    if (s.likes.remove(me.id)) target.likes--;
                } else if (s.likes.add(me.id)) {
                    target.likes++;
                }
                return Reply.ok(String.valueOf(s.likes.size()));
            }
            case "AppUsers/getData":
                if (target == null || store.blockedBetween(me.id, target.id)) return Reply.status(404, "no such user");
                return Reply.json(200, userDetail(target));
            case "AppFollower/setFollow":
                if (target == null || target == me || store.blockedBetween(me.id, target.id)) return Reply.status(404, "no such user");
                me.followed.add(target.id);
                return Reply.ok("");
            case "AppFollower/setDelete": me.followed.remove(num(p, "target_id")); return Reply.ok("");
            case "AppFollower/getData": return followed(me, num(p, "page"));
            case "AppBlock/setBlock": {
                if (target == null || target == me) return Reply.status(404, "no such user");
                me.blocked.put(target.id, new Block(str(p, "rnd_name"), num(p, "is_visible")));
                me.followed.remove(target.id);
                target.followed.remove(me.id);
                return Reply.ok("");
            }
            case "AppBlock/setDelete":
                return me.blocked.remove(num(p, "target_id")) != null ? Reply.ok("") : Reply.status(404, "not blocked");
            case "AppBlock/getData": return blocked(me, num(p, "page"));
            case "AppReport/setReport":
            case "AppReport/setReportStory":
                if (target == null) return Reply.status(404, "no such user");
                store.reports.add(new Report(path.substring("AppReport/".length()), me.id, target.id, Store.now()));
                return Reply.ok("");
            case "AppStore/setPurchase":
                // A store purchase cannot be verified here, so no premium time is granted.
                return Reply.status(402, "purchase not verified");
            default:
                return Reply.status(404, "no such call");
        }
    }

    // 200 when the name is free for this account.
    private Reply nameCheck(String name, Account me) {
        if (name.isEmpty()) return Reply.status(400, "empty name");
        return store.nameTaken(name, me) ? Reply.status(409, "name taken") : Reply.ok("");
    }

    // ModelSystem, after storing what the app tells about itself.
    private Reply system(Account me, JsonObject p) {
        me.gcm = str(p, "gcm");
        me.ip = str(p, "ip");
        me.country = str(p, "country_code");
        me.appVersion = str(p, "app_version");
        Story s = me.liveStory();
        long now = Store.now();
        JsonObject o = new JsonObject();
        o.addProperty("id", me.id);
        o.addProperty("username", me.username);
        o.addProperty("image", me.image);
        o.addProperty("info", me.info);
        o.addProperty("t_like", me.likes);
        o.addProperty("t_follower", store.followers(me));
        o.addProperty("ac_status", me.status);
        o.addProperty("premium_datetime", me.premiumUntil);
        o.addProperty("story_views_count", s == null ? 0 : s.viewers.size());
        o.addProperty("story_like_count", s == null ? 0 : s.likes.size());
        o.addProperty("story_from", s == null ? 0 : s.from);
        o.addProperty("story_type", s == null ? 0 : s.type);
        o.addProperty("story_datetime", s == null ? 0 : s.end());
        o.addProperty("image_list", String.join(",", me.gallery.keySet()));
        o.addProperty("block_list", join(me.blocked.keySet()));
        o.addProperty("followed_list", join(me.followed));
        o.addProperty("reg_date", me.registered ? Store.date(me.regTime, "yyyy-MM-dd") : "");
        o.addProperty("server_datetime", now);
        o.addProperty("ice_server", ICE_SERVERS);
        o.addProperty("is_member", me.registered);
        return Reply.json(200, o);
    }

    private Reply register(Account me, JsonObject p) {
        String name = str(p, "username").trim();
        if (me.registered) return Reply.status(409, "already registered");
        Reply check = nameCheck(name, me);
        if (check.code() != 200) return check;
        me.registered = true;
        me.username = name;
        me.gender = (byte) num(p, "gender");
        me.gcm = str(p, "gcm_code");
        me.ip = str(p, "ip");
        me.country = str(p, "country_code");
        me.regTime = Store.now();
        JsonObject o = new JsonObject();
        o.addProperty("id", me.id);
        o.addProperty("server_timestamp", me.regTime);
        o.addProperty("server_datetime_str", Store.date(me.regTime, "yyyy-MM-dd HH:mm:ss"));
        return Reply.ok(o.toString());
    }

    // Image story: image_file. Video story: gif_file (the wall thumbnail) and video_file.
    private Reply newStory(Account me, JsonObject p, Map<String, Media> files) {
        Story s = new Story();
        s.from = (byte) num(p, "story_from");
        s.type = (byte) num(p, "story_type");
        s.image = files.get("image_file");
        s.gif = files.get("gif_file");
        s.video = files.get("video_file");
        if (s.type == 0 ? s.image == null : s.gif == null || s.video == null) return Reply.status(400, "missing story file");
        s.created = Store.now();
        me.story = s;
        return Reply.ok(String.valueOf(s.end()));
    }

    // Live stories, newest first; with a search word, the users whose name holds it.
    private Reply wall(Account me, JsonObject p) {
        Set<Integer> hidden = new HashSet<>();
        for (String id : str(p, "block_list").split(",")) {
            if (id.trim().matches("\\d+")) hidden.add(Integer.parseInt(id.trim()));
        }
        int gender = num(p, "filter_val");
        String search = URLDecoder.decode(str(p, "search_val"), StandardCharsets.UTF_8).trim().toLowerCase();
        List<Account> found = new ArrayList<>();
        for (Account a : store.byId.values()) {
            if (a == me || !a.registered || a.status != Store.ACTIVE || hidden.contains(a.id) || store.blockedBetween(me.id, a.id)) continue;
            if (gender != 0 && a.gender != gender) continue;
            if (search.isEmpty() ? a.liveStory() != null : a.username.toLowerCase().contains(search)) found.add(a);
        }
        found.sort(search.isEmpty() ? Comparator.comparingLong((Account a) -> -a.story.created) : Comparator.comparing((Account a) -> a.username.toLowerCase()));
        JsonArray list = new JsonArray();
        for (Account a : found) {
            JsonObject o = new JsonObject();
            o.addProperty("modId", a.id);
            o.addProperty("modUsername", a.username);
            o.addProperty("modImage", a.image);
            o.addProperty("modInformation", a.info);
            o.addProperty("modOnline", store.online.contains(a.id));
            o.addProperty("modIsPremium", a.premiumUntil > Store.now());
            list.add(storyFields(o, a));
        }
        return Reply.json(200, list);
    }

    private JsonObject userDetail(Account a) {
        JsonObject o = new JsonObject();
        boolean online = store.online.contains(a.id);
        o.addProperty("modImage", a.image);
        o.addProperty("modInfo", a.info);
        o.addProperty("modIsPremium", a.premiumUntil > Store.now());
        o.addProperty("modLikeCount", a.likes);
        o.addProperty("modFollowerCount", store.followers(a));
        o.addProperty("modImageGalleryList", String.join(",", a.gallery.keySet()));
        o.addProperty("modOnline", online);
        storyFields(o, a);
        o.addProperty("modOfflineDateTimeStamp", online ? Store.now() : a.lastSeen);
        o.addProperty("modRegDate", a.registered ? Store.date(a.regTime, "yyyy-MM-dd") : "");
        return o;
    }

    // The users this one follows, one page (from 0).
    private Reply followed(Account me, int page) {
        JsonArray list = new JsonArray();
        for (int id : page(new ArrayList<>(me.followed), page)) {
            Account a = store.byId.get(id);
            JsonObject o = new JsonObject();
            o.addProperty("modId", a.id);
            o.addProperty("modUsername", a.username);
            o.addProperty("modImage", a.image);
            o.addProperty("modOnline", store.online.contains(a.id));
            o.addProperty("modIsPremium", a.premiumUntil > Store.now());
            list.add(storyFields(o, a));
        }
        return Reply.json(200, list);
    }

    private Reply blocked(Account me, int page) {
        JsonArray list = new JsonArray();
        for (int id : page(new ArrayList<>(me.blocked.keySet()), page)) {
            Account a = store.byId.get(id);
            Block b = me.blocked.get(id);
            JsonObject o = new JsonObject();
            o.addProperty("modId", a.id);
            o.addProperty("modUsername", a.username);
            o.addProperty("modImage", a.image);
            o.addProperty("modRandomName", b.randomName());
            o.addProperty("modIsVisible", b.visible());
            list.add(o);
        }
        return Reply.json(200, list);
    }

    // The story keys shared by ModelStoryWall, ModelFollower and ModelUserDetail; stamps are
    // the story's end time in seconds, 0 without a live story.
    private static JsonObject storyFields(JsonObject o, Account a) {
        Story s = a.liveStory();
        o.addProperty("modStoryLikeCount", s == null ? 0 : s.likes.size());
        o.addProperty("modStoryFrom", s == null ? 0 : s.from);
        o.addProperty("modStoryType", s == null ? 0 : s.type);
        o.addProperty("modStoryDateTimeStamp", s == null ? 0 : s.end());
        return o;
    }

    private static List<Integer> page(List<Integer> all, int page) {
        int from = Math.min(all.size(), Math.max(0, page) * PAGE_SIZE);
        return all.subList(from, Math.min(all.size(), from + PAGE_SIZE));
    }

    private static String join(Set<Integer> ids) {
        StringBuilder b = new StringBuilder();
        for (int id : ids) b.append(b.length() == 0 ? "" : ",").append(id);
        return b.toString();
    }

    static String str(JsonObject p, String key) {
        JsonElement e = p.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static int num(JsonObject p, String key) {
        try {
            return Integer.parseInt(str(p, key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
