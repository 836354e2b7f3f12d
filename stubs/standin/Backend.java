package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

import javax.imageio.ImageIO;

/** The in-memory state and the routes of the backend stand-in (see BackendServer). */
class Backend {

    static final ObjectMapper JSON = new ObjectMapper();
    static final Charset UTF8 = Charset.forName("UTF-8");

    /** Seed: category tree as in assets/configuration/config.json ("parentId|label|graphic|childId:label,…"). */
    static final String[] CATEGORIES = {
            "1|Food & Drink|category_food|101:Restaurants,102:Cafes,103:Bars",
            "2|Shopping|category_shopping|104:Fashion,105:Markets",
            "3|Arts & Culture|category_culture|106:Museums,107:Galleries,108:Theatre",
            "4|Outdoors|category_outdoors|109:Parks,110:Beaches",
            "5|Nightlife|category_nightlife|111:Clubs,112:Live Music"};
    /** Seed: category ids per style 0-4 (elegant, stylish, classic, hip, edgy), as in category_color.json. */
    static final String[] STYLES = {"3,106,107,108", "2,104,105", "1,101,102,103", "5,111,112", "4,109,110"};
    /** Seed: rank ladder by likes received. */
    static final String[] RANKS = {"Newcomer", "Explorer", "Insider", "Tastemaker", "Legend"};
    static final int[] RANK_LIKES = {0, 5, 20, 50, 100};
    static final String[] PUSH_KEYS = {"messageRecievedEmail", "messageRecievedAlert", "followerRequestEmail",
            "followerRequestAlert", "expLikedEmail", "expLikedAlert", "newIOSClientEmail", "newIOSClientAlert",
            "likeSomethingNearbyAlert", "expCreatedAtMyPlaceAlert", "followingHasTakenActionAlert",
            "com.ralvotec.ThursdayFunAlertKey"};
    static final int INTERESTS = 45;
    static final String CITY = "San Francisco";
    static final double CITY_LAT = 37.7749, CITY_LON = -122.4194;

    static class Member {
        long id;
        long imgId;
        String email, password, facebookId, name, surname, birthDate, bio, interests, channelId;
        Integer sex;
        Double lat, lon;
        final Map<String, Integer> push = new HashMap<String, Integer>();
    }

    static class Exp {
        long id, author, place, category, image, created;
        String description;
    }

    static class Comment {
        long id, exp, member, created;
        String body;
        int reports;
    }

    private final String base;
    private final Map<Long, String> categoryNames = new HashMap<Long, String>();
    private final Map<Long, Long> parents = new HashMap<Long, Long>();
    private final Map<Long, Member> members = new LinkedHashMap<Long, Member>();
    private final Map<String, Long> tokens = new HashMap<String, Long>();
    private final Map<Long, Set<Long>> followers = new HashMap<Long, Set<Long>>();
    private final Map<Long, ObjectNode> places = new LinkedHashMap<Long, ObjectNode>();
    private final Map<Long, Exp> experiences = new LinkedHashMap<Long, Exp>();
    private final Map<Long, Set<Long>> likes = new HashMap<Long, Set<Long>>();
    private final Map<Long, Comment> comments = new LinkedHashMap<Long, Comment>();
    private final Map<Long, byte[]> images = new HashMap<Long, byte[]>();
    private final Map<Long, List<ObjectNode>> feed = new HashMap<Long, List<ObjectNode>>();
    private final Map<String, String> links = new LinkedHashMap<String, String>();
    private long lastId;
    private long lastFeedSecond;

    Backend(String base) {
        this.base = base;
        for (String parent : CATEGORIES) {
            String[] p = parent.split("\\|");
            long parentId = Long.parseLong(p[0]);
            categoryNames.put(parentId, p[1]);
            for (String child : p[3].split(",")) {
                String[] c = child.split(":");
                categoryNames.put(Long.valueOf(c[0]), c[1]);
                parents.put(Long.valueOf(c[0]), parentId);
            }
        }
    }

    Object route(BackendServer.Req r) throws IOException {
        String[] s = r.path.substring(1).split("/");
        switch (s[0]) {
            case "ping":
                return ok();
            case "release":
                return s.length == 3 ? images.get(num(s[1], -1)) : null;
            case "rank":
                return s.length == 2 ? rankImage((int) num(s[1].replace(".jpg", ""), -1)) : null;
            case "uber":
                return products(r);
            case "shorten":
                return shorten(r);
            case "s":
                return s.length == 2 ? links.get(s[1]) : null;
            case "Api":
                break;
            default:
                return null;
        }
        // "/Api/V2/…" or "/Api/{lang}/{channel}/{region}/…"
        int first = s.length > 1 && s[1].equals("V2") ? 1 : 4;
        StringBuilder key = new StringBuilder(r.method);
        Long n = null;
        for (int i = first; i < s.length; i++) {
            String part = s[i];
            if (part.matches("\\d+")) {
                n = Long.valueOf(part);
                part = "*";
            }
            key.append(i == first ? " " : "/").append(part);
        }
        Member viewer = viewer(r);
        switch (key.toString()) {
            case "POST authenticate": return authenticate(r);
            case "PUT logout": tokens.remove(r.token()); return ok();
            case "GET utilities/fp": return forgotPassword(r);
            case "POST members": return signUp(r);
            case "POST administration/members/edit": return edit(r, viewer);
            case "POST administration/members/delete": return deleteMember(r, viewer);
            case "GET V2/members/*": return memberInfo(n);
            case "PUT V2/check/*": return checkToken(r, n);
            case "PUT members/interests": return interests(r, viewer);
            case "POST members/pushToken": return pushToken(r, viewer);
            case "GET members/activityFeed": return feed(r, viewer);
            case "GET members/memberSettings": return settings(viewer);
            case "POST member/notifications": return saveSettings(r, viewer);
            case "POST followMember/*": return follow(viewer, n, true);
            case "POST unfollowMember/*": return follow(viewer, n, false);
            case "GET utilities/getCatsByRegion": return categories();
            case "GET configCategoryForStyle": return styles();
            case "GET statusMetaForUser": return rankMeta(r, viewer);
            case "GET getExperiences": return experienceList(r, viewer, new ArrayList<Exp>(experiences.values()));
            case "GET places/experiences/*": return experienceList(r, viewer, experiencesWhere(n, 0));
            case "GET experiences/*": return experienceList(r, viewer, experiencesWhere(n, 1));
            case "GET experiences/likedby/*": return experienceList(r, viewer, experiencesWhere(n, 2));
            case "GET experience/*": return experiences.containsKey(n) ? experience(experiences.get(n), viewer, r) : null;
            case "POST experiences":
            case "PUT experiences": return postExperience(r, viewer);
            case "DELETE experiences/*": return deleteExperience(viewer, experiences.get(n));
            case "POST experiences/*/like": return like(viewer, experiences.get(n), true);
            case "POST experiences/*/unlike": return like(viewer, experiences.get(n), false);
            case "GET V2/experiences/*/wishlisters": return wishlisters(r, n);
            case "POST places": return postPlace(r, viewer);
            case "GET places": return searchPlaces(r);
            case "GET place/*": return places.containsKey(n) ? obj().set("place", arr().add(place(n, r))) : null;
            case "POST uploadimage": return upload(r, viewer, false);
            case "POST images": return upload(r, viewer, true);
            case "GET comments/getCommentsForExperience/*": return comments(r, n);
            case "POST comments/addCommentToExperience/*": return addComment(r, viewer, experiences.get(n));
            case "DELETE comments/deleteComment/*": return deleteComment(r, viewer, comments.get(n));
            case "PUT comments/reportComment/*": return reportComment(comments.get(n));
            default:
                if (key.toString().matches("GET members/\\*/[^/]+")) {
                    return followList(r, n, s[s.length - 1]);
                }
                return null;
        }
    }

    // ---- members and tokens

    private Object authenticate(BackendServer.Req r) {
        String facebookId = r.p("facebookId");
        Member member = null;
        if (facebookId != null) {
            for (Member m : members.values()) {
                if (facebookId.equals(m.facebookId)) {
                    member = m;
                }
            }
            if (member == null) {
                return fail("This Facebook account is not registered yet.");
            }
        } else {
            member = byEmail(r.p("email"));
            if (member == null || member.password == null || !member.password.equals(r.p("password"))) {
                return fail("Wrong email or password.");
            }
        }
        return login(member);
    }

    private ObjectNode login(Member m) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, m.id);
        return ok().put("userToken", token).put("memberId", m.id);
    }

    private Member viewer(BackendServer.Req r) {
        Long id = tokens.get(r.token());
        return id == null ? null : members.get(id);
    }

    private Member byEmail(String email) {
        for (Member m : members.values()) {
            if (email != null && email.equalsIgnoreCase(m.email)) {
                return m;
            }
        }
        return null;
    }

    private Object forgotPassword(BackendServer.Req r) {
        Member m = byEmail(r.p("e"));
        return m == null ? fail("Email not found") : ok().put("memberId", m.id);
    }

    private Object signUp(BackendServer.Req r) {
        String email = r.p("email");
        String facebookId = r.p("facebookId");
        if (facebookId == null && (empty(email) || empty(r.p("password")))) {
            return fail("Please enter your email and a password.");
        }
        if (!empty(email) && byEmail(email) != null) {
            return fail("This email is already registered.");
        }
        Member m = new Member();
        m.id = ++lastId;
        m.password = r.p("password");
        m.facebookId = facebookId;
        StringBuilder interests = new StringBuilder("[");
        for (int i = 0; i < INTERESTS; i++) {
            interests.append(i == 0 ? "" : ",").append(-1);
        }
        m.interests = interests.append("]").toString();
        fill(m, r, "surname");
        members.put(m.id, m);
        return login(m);
    }

    private void fill(Member m, BackendServer.Req r, String surnameKey) {
        m.name = r.p("firstName");
        m.surname = r.p(surnameKey);
        m.email = r.p("email");
        m.bio = r.p("bio");
        String gender = r.p("gender");
        m.sex = gender == null ? null : "1".equals(gender) ? 1 : 2;
        try {
            m.birthDate = day().format(day().parse(r.p("birthDate")));
        } catch (Exception e) {
            m.birthDate = null;
        }
        if (r.p("lat") != null && r.p("lon") != null) {
            m.lat = Double.valueOf(r.p("lat"));
            m.lon = Double.valueOf(r.p("lon"));
        }
    }

    private Object edit(BackendServer.Req r, Member m) {
        if (m == null || !String.valueOf(m.id).equals(r.p("memberId"))) {
            return fail("Please log in again.");
        }
        Member other = byEmail(r.p("email"));
        if (other != null && other != m) {
            return fail("This email is already registered.");
        }
        if (!empty(r.p("newPassword"))) {
            if (m.password != null && !m.password.equals(r.p("oldPassword"))) {
                return fail("The old password is wrong.");
            }
            m.password = r.p("newPassword");
        }
        fill(m, r, "lastName");
        return ok();
    }

    private Object deleteMember(BackendServer.Req r, Member m) {
        if (m == null || !String.valueOf(m.id).equals(r.p("memberId"))) {
            return fail("Please log in again.");
        }
        for (Exp e : new ArrayList<Exp>(experiences.values())) {
            if (e.author == m.id) {
                removeExperience(e);
            }
        }
        for (Set<Long> set : likes.values()) {
            set.remove(m.id);
        }
        for (Set<Long> set : followers.values()) {
            set.remove(m.id);
        }
        for (Iterator<Comment> i = comments.values().iterator(); i.hasNext(); ) {
            if (i.next().member == m.id) {
                i.remove();
            }
        }
        tokens.values().removeAll(Collections.singleton(m.id));
        followers.remove(m.id);
        feed.remove(m.id);
        members.remove(m.id);
        return ok();
    }

    private Object memberInfo(Long id) {
        Member m = members.get(id);
        if (m == null) {
            return fail("Member not found");
        }
        // top categories: the member's most posted ones
        final Map<Long, Integer> counts = new HashMap<Long, Integer>();
        for (Exp e : experiences.values()) {
            if (e.author == m.id) {
                counts.put(e.category, counts.containsKey(e.category) ? counts.get(e.category) + 1 : 1);
            }
        }
        List<Long> top = new ArrayList<Long>(counts.keySet());
        Collections.sort(top, new Comparator<Long>() {
            @Override
            public int compare(Long a, Long b) {
                return counts.get(b) - counts.get(a);
            }
        });
        ObjectNode member = member(m);
        ArrayNode topCategories = member.putArray("topCategories");
        for (Long category : top.subList(0, Math.min(3, top.size()))) {
            topCategories.addObject().put("categoryId", category).put("categoryName", categoryNames.get(category));
        }
        ObjectNode out = ok();
        out.set("member", member);
        return out;
    }

    private ObjectNode member(Member m) {
        int experienceCount = 0, likeCount = 0, following = 0;
        for (Exp e : experiences.values()) {
            experienceCount += e.author == m.id ? 1 : 0;
        }
        for (Set<Long> set : likes.values()) {
            likeCount += set.contains(m.id) ? 1 : 0;
        }
        for (Set<Long> set : followers.values()) {
            following += set.contains(m.id) ? 1 : 0;
        }
        ObjectNode o = obj().put("memberId", m.id).put("name", m.name).put("surname", m.surname).put("email", m.email)
                .put("bio", m.bio).put("sex", m.sex).put("imgId", m.imgId).put("interests", m.interests)
                .put("status", RANKS[rank(receivedLikes(m.id))]).put("totalExperienceLikes", receivedLikes(m.id))
                .put("experienceCount", experienceCount).put("likeCount", likeCount).put("followingCount", following)
                .put("followedByCount", followersOf(m.id).size()).put("age", age(m.birthDate));
        if (m.birthDate != null) {
            o.put("birthDate", m.birthDate);
        }
        if (m.lat != null) {
            o.put("lastLocationLatitude", m.lat).put("lastLocationLongitude", m.lon);
        }
        ArrayNode ids = o.putArray("followerMemberIds");
        for (Long follower : followersOf(m.id)) {
            ids.add(follower);
        }
        return o;
    }

    private Object checkToken(BackendServer.Req r, Long id) {
        Long owner = tokens.get(r.token());
        return owner != null && owner.equals(id) ? ok().put("usertoken", r.token()) : fail("Invalid token");
    }

    private Object interests(BackendServer.Req r, Member m) throws IOException {
        if (m == null) {
            return fail("Please log in.");
        }
        JsonNode node = JSON.readTree(r.p("interests"));
        m.interests = JSON.writeValueAsString(node.isArray() ? node : node.get("interests"));
        return ok();
    }

    private Object pushToken(BackendServer.Req r, Member m) {
        if (m != null) {
            m.channelId = r.p("channelId");
        }
        return ok();
    }

    private Object settings(Member m) {
        if (m == null) {
            return fail("Please log in.");
        }
        ObjectNode out = obj();
        ObjectNode push = out.putObject("pushSettings");
        for (String key : PUSH_KEYS) {
            push.put(key, m.push.containsKey(key) ? m.push.get(key) : 1);
        }
        return out;
    }

    private Object saveSettings(BackendServer.Req r, Member m) throws IOException {
        if (m == null) {
            return fail("Please log in.");
        }
        JsonNode values = JSON.readTree(r.bodyAfter("pushSettings="));
        for (String key : PUSH_KEYS) {
            for (Iterator<String> i = values.fieldNames(); i.hasNext(); ) {
                String name = i.next();
                if (name.equalsIgnoreCase(key)) {
                    m.push.put(key, values.get(name).asInt());
                }
            }
        }
        return ok();
    }

    // ---- follows and feed

    private Set<Long> followersOf(long id) {
        if (!followers.containsKey(id)) {
            followers.put(id, new LinkedHashSet<Long>());
        }
        return followers.get(id);
    }

    private Object follow(Member m, Long id, boolean follow) {
        Member other = members.get(id);
        if (m == null || other == null || other == m) {
            return fail(m == null ? "Please log in." : other == m ? "You can't follow yourself." : "Member not found");
        }
        if (!follow) {
            followersOf(id).remove(m.id);
        } else if (followersOf(id).add(m.id)) {
            addFeed(id, 2, m.name + " started following you", "actorId", m.id);
        }
        return ok();
    }

    private Object followList(BackendServer.Req r, long id, String type) {
        List<Member> list = new ArrayList<Member>();
        for (Member m : members.values()) {
            boolean listed = type.equals("followers") ? followersOf(id).contains(m.id) : followersOf(m.id).contains(id);
            String name = m.name + " " + m.surname;
            if (listed && (empty(r.p("searchString")) || name.toLowerCase().contains(r.p("searchString").toLowerCase()))) {
                list.add(m);
            }
        }
        ObjectNode out = obj();
        ArrayNode array = out.putObject("memberInfo").putArray(type);
        for (Member m : page(list, r, "page", 1, 20)) {
            array.add(member(m));
        }
        return out;
    }

    private void addFeed(long to, int type, String message, Object... meta) {
        long second = Math.max(System.currentTimeMillis() / 1000, lastFeedSecond + 1);
        lastFeedSecond = second;
        ObjectNode item = obj().put("message", message).put("timestamp", time(second * 1000)).put("type", type);
        ObjectNode metaNode = item.putObject("meta");
        for (int i = 0; i < meta.length; i += 2) {
            metaNode.put((String) meta[i], String.valueOf(meta[i + 1]));
        }
        if (!feed.containsKey(to)) {
            feed.put(to, new ArrayList<ObjectNode>());
        }
        feed.get(to).add(item);
    }

    private Object feed(BackendServer.Req r, Member m) {
        ArrayNode result = arr();
        List<ObjectNode> items = m == null || !feed.containsKey(m.id) ? new ArrayList<ObjectNode>() : feed.get(m.id);
        long count = num(r.p("resultCount"), 20);
        for (int i = items.size() - 1; i >= 0 && result.size() < count; i--) {
            result.add(items.get(i));
        }
        return obj().set("result", result);
    }

    // ---- seed data: categories, styles, ranks

    private Object categories() {
        ObjectNode out = ok();
        ArrayNode array = out.putArray("categories");
        for (String parent : CATEGORIES) {
            String[] p = parent.split("\\|");
            ObjectNode node = array.addObject().put("id", Long.parseLong(p[0])).put("label", p[1]).put("graphic", p[2]);
            ArrayNode children = node.putArray("value");
            for (String child : p[3].split(",")) {
                String[] c = child.split(":");
                children.addObject().put("value", Long.parseLong(c[0])).put("label", c[1]).put("graphic", p[2]);
            }
        }
        return out;
    }

    private Object styles() {
        ObjectNode out = obj();
        ObjectNode category = out.putObject("category");
        for (int i = 0; i < STYLES.length; i++) {
            category.putArray(String.valueOf(i)).add(STYLES[i]);
        }
        return out;
    }

    private static int rank(int likes) {
        int rank = 0;
        while (rank + 1 < RANKS.length && likes >= RANK_LIKES[rank + 1]) {
            rank++;
        }
        return rank;
    }

    private int receivedLikes(long memberId) {
        int count = 0;
        for (Exp e : experiences.values()) {
            count += e.author == memberId ? likers(e.id).size() : 0;
        }
        return count;
    }

    private Object rankMeta(BackendServer.Req r, Member viewer) {
        Member m = members.get((long) num(r.p("memberId"), 0));
        int rank = m != null ? rank(receivedLikes(m.id)) : viewer != null ? rank(receivedLikes(viewer.id)) : 0;
        for (int i = 0; i < RANKS.length; i++) {
            rank = RANKS[i].equals(r.p("memberStatusName")) ? i : rank;
        }
        ObjectNode out = obj();
        out.putObject("rankMeta").put("image", base + "/rank/" + rank + ".jpg").put("statusName", RANKS[rank])
                .put("title", "You are now a " + RANKS[rank])
                .put("blurb", "Your experiences have been wishlisted " + RANK_LIKES[rank] + " times or more.")
                .put("caption", "I am now a " + RANKS[rank] + "!");
        return out;
    }

    /** A badge for a rank: a white disc on orange that grows with the rank. */
    private static byte[] rankImage(int rank) throws IOException {
        if (rank < 0 || rank >= RANKS.length) {
            return null;
        }
        BufferedImage image = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
        int radius = 20 + rank * 8;
        for (int x = 0; x < 120; x++) {
            for (int y = 0; y < 120; y++) {
                image.setRGB(x, y, (x - 60) * (x - 60) + (y - 60) * (y - 60) < radius * radius ? 0xFFFFFF : 0xF26B21);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    // ---- experiences

    /** by 0: place, 1: author, 2: liked by. */
    private List<Exp> experiencesWhere(long id, int by) {
        List<Exp> list = new ArrayList<Exp>();
        for (Exp e : experiences.values()) {
            if (by == 0 ? e.place == id : by == 1 ? e.author == id : likers(e.id).contains(id)) {
                list.add(e);
            }
        }
        return list;
    }

    private Object experienceList(BackendServer.Req r, Member viewer, List<Exp> all) {
        final double lat = dbl(r.p("lat"), CITY_LAT), lon = dbl(r.p("lon"), CITY_LON);
        String search = r.p("searchString") == null ? "" : r.p("searchString").toLowerCase();
        long category = num(r.p("category"), 0);
        String order = r.p("orderBy") == null ? "" : r.p("orderBy").toLowerCase();
        // interest weight per category: how many of the viewer's interests fall in the category's style
        final Map<Long, Integer> weight = new HashMap<Long, Integer>();
        if (viewer != null) {
            String[] interests = viewer.interests.replaceAll("[\\[\\] ]", "").split(",");
            for (int style = 0; style < STYLES.length; style++) {
                int selected = 0;
                for (int i = style * 9; i < style * 9 + 9 && i < interests.length; i++) {
                    selected += "1".equals(interests[i]) ? 1 : 0;
                }
                for (String id : STYLES[style].split(",")) {
                    weight.put(Long.valueOf(id), selected);
                }
            }
        }
        final List<Exp> list = new ArrayList<Exp>();
        for (Exp e : all) {
            String text = (e.description + " " + places.get(e.place).path("name").asText()).toLowerCase();
            boolean inCategory = category <= 0 || e.category == category || Long.valueOf(category).equals(parents.get(e.category));
            boolean followed = !order.contains("follow") || viewer != null && followersOf(e.author).contains(viewer.id);
            if (text.contains(search) && inCategory && followed) {
                list.add(0, e);
            }
        }
        final Map<Exp, Double> key = new HashMap<Exp, Double>();
        for (Exp e : list) {
            if (order.contains("near")) {
                key.put(e, km(lat, lon, places.get(e.place)));
            } else if (order.contains("trend")) {
                key.put(e, -(double) (likers(e.id).size() + commentCount(e.id)));
            } else if (order.contains("recommend")) {
                key.put(e, -(double) (weight.containsKey(e.category) ? weight.get(e.category) : 0));
            } else {
                key.put(e, 0.0);
            }
        }
        Collections.sort(list, new Comparator<Exp>() {
            @Override
            public int compare(Exp a, Exp b) {
                return Double.compare(key.get(a), key.get(b));
            }
        });
        ObjectNode out = ok();
        ArrayNode array = out.putArray("experiences");
        for (Exp e : page(list, r, "page", 1, 20)) {
            array.add(experience(e, viewer, r));
        }
        return out;
    }

    private ObjectNode experience(Exp e, Member viewer, BackendServer.Req r) {
        int atPlace = experiencesWhere(e.place, 0).size();
        ObjectNode o = obj().put("experienceId", e.id).put("description", e.description).put("category", e.category)
                .put("categoryName", categoryNames.get(e.category)).put("imageId", e.image).put("videoId", 0)
                .put("specificTime", time(e.created)).put("commentCount", commentCount(e.id))
                .put("likeCount", likers(e.id).size()).put("userHasWishlisted", viewer != null && likers(e.id).contains(viewer.id))
                .put("expByPlace", atPlace);
        o.set("member", member(members.get(e.author)));
        o.set("place", place(e.place, r));
        return o;
    }

    private Object postExperience(BackendServer.Req r, Member m) throws IOException {
        if (m == null) {
            return fail("Please log in.");
        }
        JsonNode d = JSON.readTree(r.p("experience")).get("experience");
        Exp e = r.method.equals("PUT") ? experiences.get(d.path("experienceId").asLong()) : new Exp();
        if (e == null || r.method.equals("PUT") && e.author != m.id) {
            return fail("You can only edit your own experiences.");
        }
        long category = d.hasNonNull("category") ? d.get("category").asLong() : e.category;
        if (!categoryNames.containsKey(category)) {
            return fail("Please pick a category.");
        }
        long placeId = d.hasNonNull("place") ? d.get("place").asLong() : e.place;
        if (!d.hasNonNull("place") && d.hasNonNull("placeName")) {
            placeId = inlinePlace(d, category);
        }
        if (!places.containsKey(placeId)) {
            return fail("Please pick a place.");
        }
        if (e.id == 0) {
            e.id = ++lastId;
            e.author = m.id;
            e.created = System.currentTimeMillis();
            experiences.put(e.id, e);
        }
        e.category = category;
        e.place = placeId;
        e.image = d.hasNonNull("imageId") ? d.get("imageId").asLong() : e.image;
        e.description = d.hasNonNull("description") ? d.get("description").asText() : e.description;
        return ok().put("eid", e.id);
    }

    private Object deleteExperience(Member m, Exp e) {
        if (m == null || e == null || e.author != m.id) {
            return fail("You can only delete your own experiences.");
        }
        removeExperience(e);
        return ok();
    }

    private void removeExperience(Exp e) {
        experiences.remove(e.id);
        likes.remove(e.id);
        for (Iterator<Comment> i = comments.values().iterator(); i.hasNext(); ) {
            if (i.next().exp == e.id) {
                i.remove();
            }
        }
    }

    // ---- likes

    private Set<Long> likers(long experienceId) {
        return likes.containsKey(experienceId) ? likes.get(experienceId) : Collections.<Long>emptySet();
    }

    private Object like(Member m, Exp e, boolean like) {
        if (m == null || e == null) {
            return fail(m == null ? "Please log in." : "This experience no longer exists.").put("code", 404000000L);
        }
        if (e.author == m.id) {
            return fail("Can't like an experience you created.").put("code", 400000000L);
        }
        if (!likes.containsKey(e.id)) {
            likes.put(e.id, new LinkedHashSet<Long>());
        }
        int rankBefore = rank(receivedLikes(e.author));
        if (like && !likes.get(e.id).add(m.id)) {
            return fail("You already wishlisted this experience.").put("code", 403000000L);
        }
        if (!like && !likes.get(e.id).remove(m.id)) {
            return fail("You have not wishlisted this experience.").put("code", 407000000L);
        }
        if (like) {
            addFeed(e.author, 0, m.name + " wishlisted your experience", "expId", e.id, "actorId", m.id);
            int rankAfter = rank(receivedLikes(e.author));
            if (rankAfter > rankBefore) {
                addFeed(e.author, 8, "Your status is now " + RANKS[rankAfter] + "!");
            }
        }
        return ok();
    }

    private Object wishlisters(BackendServer.Req r, long experienceId) {
        ObjectNode out = obj();
        ArrayNode array = out.putArray("wishlisters");
        for (Long id : page(new ArrayList<Long>(likers(experienceId)), r, "page", 0, 10)) {
            Member m = members.get(id);
            array.addObject().put("memberId", id).put("imgId", m.imgId).put("interests", m.interests);
        }
        return out;
    }

    // ---- comments

    private int commentCount(long experienceId) {
        int count = 0;
        for (Comment c : comments.values()) {
            count += c.exp == experienceId ? 1 : 0;
        }
        return count;
    }

    private Object comments(BackendServer.Req r, long experienceId) {
        List<Comment> list = new ArrayList<Comment>();
        for (Comment c : comments.values()) {
            if (c.exp == experienceId) {
                list.add(0, c);
            }
        }
        ObjectNode out = ok();
        ArrayNode result = out.putArray("result");
        for (Comment c : page(list, r, "pageNumber", 1, 30)) {
            result.addObject().put("cId", c.id).put("body", c.body).put("timeStamp", time(c.created)).put("deleted", 0)
                    .put("expId", c.exp).put("memberId", c.member);
        }
        return out;
    }

    private Object addComment(BackendServer.Req r, Member m, Exp e) {
        if (m == null || e == null || empty(r.p("cBody"))) {
            return fail(m == null ? "Please log in." : e == null ? "This experience no longer exists." : "Please write a comment.");
        }
        Comment c = new Comment();
        c.id = ++lastId;
        c.exp = e.id;
        c.member = m.id;
        c.body = r.p("cBody");
        c.created = System.currentTimeMillis();
        comments.put(c.id, c);
        if (e.author != m.id) {
            addFeed(e.author, 0, m.name + " commented on your experience: " + c.body, "expId", e.id, "actorId", m.id);
        }
        return ok().set("result", arr().add(c.id));
    }

    private Object deleteComment(BackendServer.Req r, Member m, Comment c) {
        if (m == null || c == null || c.member != m.id) {
            r.code = 403;
            return fail("You can only delete your own comments.");
        }
        comments.remove(c.id);
        return ok();
    }

    private Object reportComment(Comment c) {
        if (c == null) {
            return obj().put("status", "This comment no longer exists.");
        }
        c.reports++;
        return ok();
    }

    // ---- places

    private static final String[] PLACE_KEYS = {"name", "name", "name", "placeName", "placeLat", "lat", "placeLat", "placeLat",
            "placeLon", "lon", "placeLon", "placeLon", "address", "address", "address2", "address2", "crossStreet", "address2",
            "neighborhood", "neighborhood", "city", "city", "locality", "locality", "location", "location", "region", "region",
            "regionCode", "regionCode", "country", "country", "postCode", "postCode", "phone", "phone", "website", "website",
            "openhours", "openHours", "placeDealText", "dealDescription", "placeDealUrl", "dealUrl", "category", "categoryId"};
    private static final String[] INLINE_PLACE_KEYS = {"placeName", "name", "placeName", "placeName", "placeLat", "lat",
            "placeLat", "placeLat", "placeLon", "lon", "placeLon", "placeLon", "placeregion", "region", "neighborhoods",
            "neighborhood", "country", "country", "website", "website", "placeFactualId", "factualId"};

    private long newPlace(JsonNode desc, String[] keys, long category) {
        ObjectNode p = obj().put("categoryId", category);
        for (int i = 0; i < keys.length; i += 2) {
            if (desc.hasNonNull(keys[i])) {
                p.set(keys[i + 1], desc.get(keys[i]));
            }
        }
        long id = ++lastId;
        p.put("placeId", id).put("id", id).put("categoryName", categoryNames.get(p.get("categoryId").asLong()));
        places.put(id, p);
        return id;
    }

    /** The place of an experience sent with inline place fields: the known one with that factual id or name, else a new one. */
    private long inlinePlace(JsonNode d, long category) {
        for (Map.Entry<Long, ObjectNode> entry : places.entrySet()) {
            ObjectNode p = entry.getValue();
            boolean sameFactual = d.hasNonNull("placeFactualId") && d.get("placeFactualId").asText().equals(p.path("factualId").asText());
            boolean sameName = d.get("placeName").asText().equalsIgnoreCase(p.path("name").asText())
                    && km(d.path("placeLat").asDouble(), d.path("placeLon").asDouble(), p) < 0.2;
            if (sameFactual || sameName) {
                return entry.getKey();
            }
        }
        return newPlace(d, INLINE_PLACE_KEYS, category);
    }

    private Object postPlace(BackendServer.Req r, Member m) throws IOException {
        if (m == null) {
            return fail("Please log in.");
        }
        JsonNode desc = JSON.readTree(r.bodyAfter("place=")).get("place");
        if (empty(desc.path("name").asText(null))) {
            return fail("Please enter the name of the place.");
        }
        return ok().put("PL_Id", newPlace(desc, PLACE_KEYS, desc.path("category").asLong()));
    }

    private ObjectNode place(long id, BackendServer.Req r) {
        ObjectNode p = places.get(id).deepCopy();
        return p.put("distanceInKilometers", km(dbl(r.p("lat"), CITY_LAT), dbl(r.p("lon"), CITY_LON), p));
    }

    private Object searchPlaces(BackendServer.Req r) {
        String search = r.p("searchString") == null ? "" : r.p("searchString").toLowerCase();
        List<ObjectNode> list = new ArrayList<ObjectNode>();
        for (Long id : places.keySet()) {
            ObjectNode p = place(id, r);
            if ((p.path("name").asText() + " " + p.path("address").asText()).toLowerCase().contains(search)) {
                list.add(p);
            }
        }
        Collections.sort(list, new Comparator<ObjectNode>() {
            @Override
            public int compare(ObjectNode a, ObjectNode b) {
                return Double.compare(a.get("distanceInKilometers").asDouble(), b.get("distanceInKilometers").asDouble());
            }
        });
        ObjectNode out = ok();
        out.putArray("places").addAll(page(list, r, "page", 1, 20));
        return out;
    }

    // ---- images

    private Object upload(BackendServer.Req r, Member m, boolean profile) throws IOException {
        if (m == null) {
            return fail("Please log in.");
        }
        // img=<percent-escaped base64 whose / and + were escaped once before>
        String text = URLDecoder.decode(URLDecoder.decode(r.bodyAfter("img="), "UTF-8"), "UTF-8");
        byte[] image = Base64.getMimeDecoder().decode(text);
        if (image.length == 0) {
            return fail("No image received.");
        }
        long id = ++lastId;
        images.put(id, image);
        if (profile) {
            m.imgId = id;
        }
        return ok().put("imgId", id);
    }

    // ---- ride products and short links

    private Object products(BackendServer.Req r) {
        if (r.p("latitude") == null || r.p("longitude") == null) {
            r.code = 400;
            return obj().put("message", "latitude and longitude are required");
        }
        ObjectNode here = obj().put("lat", CITY_LAT).put("lon", CITY_LON);
        String km = String.format(Locale.US, "%.1f", km(dbl(r.p("latitude"), 0), dbl(r.p("longitude"), 0), here));
        ObjectNode out = obj();
        ArrayNode products = out.putArray("products");
        for (String name : new String[] {"uberX", "uberXL"}) {
            products.addObject().put("product_id", name.toLowerCase() + "-" + km)
                    .put("display_name", name + " (" + km + " km from " + CITY + " centre)");
        }
        return out;
    }

    private Object shorten(BackendServer.Req r) throws IOException {
        String longUrl = JSON.readTree(r.body).path("longUrl").asText("");
        if (longUrl.isEmpty()) {
            r.code = 400;
            return fail("longUrl is required");
        }
        String code = null;
        for (Map.Entry<String, String> link : links.entrySet()) {
            code = link.getValue().equals(longUrl) ? link.getKey() : code;
        }
        if (code == null) {
            code = Long.toString(links.size() + 1296, 36);
            links.put(code, longUrl);
        }
        return obj().put("id", base + "/s/" + code).put("longUrl", longUrl);
    }

    // ---- helpers

    static ObjectNode ok() {
        return obj().put("status", "Valid");
    }

    static ObjectNode fail(String message) {
        return obj().put("status", "Fail").put("message", message);
    }

    static ObjectNode obj() {
        return JSON.createObjectNode();
    }

    static ArrayNode arr() {
        return JSON.createArrayNode();
    }

    static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    static long num(String s, long fallback) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    static double dbl(String s, double fallback) {
        try {
            return Double.parseDouble(s);
        } catch (Exception e) {
            return fallback;
        }
    }

    /** One page of a list; first is the number of the first page (0 or 1). */
    static <T> List<T> page(List<T> list, BackendServer.Req r, String pageKey, int first, int size) {
        long count = Math.max(1, num(r.p("resultCount"), size));
        long from = Math.min(list.size(), Math.max(0, num(r.p(pageKey), first) - first) * count);
        return list.subList((int) from, (int) Math.min(list.size(), from + count));
    }

    /** Great-circle distance in km from a point to a place node with lat/lon. */
    static double km(double lat, double lon, JsonNode place) {
        double lat2 = place.path("lat").asDouble(), lon2 = place.path("lon").asDouble();
        double dLat = Math.toRadians(lat2 - lat), dLon = Math.toRadians(lon2 - lon);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static String time(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(millis);
    }

    static SimpleDateFormat day() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        format.setLenient(false);
        return format;
    }

    static int age(String birthDate) {
        if (birthDate == null) {
            return 0;
        }
        try {
            Calendar birth = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            birth.setTime(day().parse(birthDate));
            Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
            return now.get(Calendar.DAY_OF_YEAR) < birth.get(Calendar.DAY_OF_YEAR) ? age - 1 : age;
        } catch (ParseException e) {
            return 0;
        }
    }
}
