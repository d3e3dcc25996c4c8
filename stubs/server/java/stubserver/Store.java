// Stand-in replacement of the Bolla app's REST server, for running and testing here (the real server
// can't be had). Data side: in-memory records, the work of every endpoint, and the JSON the app parses.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/** All server state and endpoint logic; every request runs under this object's lock. */
final class Store {

    // ---- records ----

    static final class User {
        int id, privacy;
        String username, email = "", fullName, password, fbId, twitterId, googleId, token;
        boolean appPurchase, needMigration;
        Integer imageId;
        final Set<String> deviceTokens = new LinkedHashSet<>();
    }

    static final class Image {
        int id;
        String path, type;
        byte[] data;
    }

    static final class Tournament {
        int id, ownerId, type;
        String name;
        Integer imageId;
        Instant createdAt;
        final List<Player> players = new ArrayList<>();
        final List<Match> matches = new ArrayList<>();
        final Set<Integer> viewers = new LinkedHashSet<>();
    }

    static final class Player {
        int id;
        String name, team = "";
        Integer imageId;
        Link link;
    }

    /** A request that links a player to a registered user: status 0 pending, 1 accepted, 2 rejected. */
    static final class Link {
        int id, status, userId;
        Tournament tournament;
        Player player;
    }

    static final class Match {
        int id, homeGoals = -1, awayGoals = -1;
        Player home, away;
        Tournament tournament;
    }

    /** Notification types: 1 match updated, 2 link request, 3 link accepted, 4 link rejected. */
    static final class Note {
        int id, type, recipientId, ownerId;
        Instant createdAt;
        Tournament tournament;
        Match match;
        Link link;
    }

    static final class ResetRequest {
        int userId;
        String email, token;
        Instant at;
    }

    /** An answer with status "error" and a ServerConstants code. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        ApiError(int code) {
            this(code, message(code));
        }

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static final Map<Integer, String> MESSAGES = new HashMap<>();
    private static final String[] CODES = {
        "1", "OK", "2", "Error", "3", "Bad request", "4", "Internal server error", "5", "Not found",
        "6", "Invalid access token", "8", "Facebook error", "9", "Twitter error", "10", "Google Plus error",
        "11", "Invalid parameter", "14", "Username taken", "15", "Username does not exist",
        "16", "Wrong username or password", "17", "Email does not exist", "18", "Email taken",
        "19", "Account created", "20", "Password changed successfully",
        "22", "Password confirmation does not exist", "23", "Password and password confirmation are not equal",
        "24", "Email sent", "30", "Wrong password", "31", "Match does not exist", "32", "Login successfully",
        "34", "User updated successfully", "35", "Image is uploaded successfully", "36", "Image upload failed",
        "38", "Image does not exist", "39", "Tournament create failed", "40", "Tournament created successfully",
        "41", "Tournament does not exist", "42", "Invalid tournament type",
        "43", "Players count must be a power of two", "44", "Player name must be specified",
        "46", "This tournament is not shared with you", "47", "Tournament updated successfully",
        "48", "Schedule updated successfully", "50", "Players not specified",
        "54", "You are not the tournament owner", "55", "Cannot link a player to the current user",
        "56", "This user is linked with another player in the same tournament", "59", "Migration succeeded",
        "61", "Invalid request status", "62", "Link user player updated before"};

    static {
        for (int i = 0; i < CODES.length; i += 2) MESSAGES.put(Integer.parseInt(CODES[i]), CODES[i + 1]);
    }

    private static final String[] STANDARD_TEAMS = {
        "Real Madrid", "FC Barcelona", "Atletico Madrid", "Manchester United", "Manchester City", "Liverpool",
        "Chelsea", "Arsenal", "Tottenham Hotspur", "Bayern Munich", "Borussia Dortmund", "Juventus", "AC Milan",
        "Inter Milan", "AS Roma", "Paris Saint-Germain", "Olympique de Marseille", "Ajax", "Benfica", "FC Porto",
        "Al Ahly", "Zamalek", "Brazil", "Argentina", "Germany", "Spain", "France", "Italy", "England", "Egypt"};

    private static final DateTimeFormatter DATE =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneOffset.UTC);

    private final SecureRandom random = new SecureRandom();
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, User> byToken = new HashMap<>();
    private final Map<Integer, Image> images = new HashMap<>();
    private final Map<String, Image> imagesByPath = new HashMap<>();
    private final Map<Integer, Tournament> tournaments = new LinkedHashMap<>();
    private final Map<Integer, Match> matches = new HashMap<>();
    private final Map<Integer, Link> links = new HashMap<>();
    private final List<Note> notes = new ArrayList<>();
    private final List<ResetRequest> resetRequests = new ArrayList<>();
    private int userSeq, imageSeq, tournamentSeq, playerSeq, matchSeq, linkSeq, noteSeq;

    // ---- dispatch ----

    synchronized JsonObject handle(StubServer.Req r) {
        try {
            return route(r);
        } catch (ApiError e) {
            return error(e.code, e.getMessage());
        } catch (RuntimeException e) {
            return error(4, "Internal server error: " + e);
        }
    }

    synchronized Image image(String path) {
        return imagesByPath.get(path);
    }

    private JsonObject route(StubServer.Req r) {
        if (r.is("POST", "users")) return signUp(r);
        if (r.is("POST", "users/sign_in")) return signIn(r);
        if (r.is("POST", "users/send_forget_password_request")) return forgotPassword(r);
        if (r.is("POST", "images")) return uploadImage(r, r.auth == null ? null : me(r));
        User me = me(r);
        if (r.is("POST", "parse_users/migrate")) return migrate(me);
        if (r.is("GET", "users/user_profile")) return ok(1, "user", userJson(me, true));
        if (r.is("PUT", "users")) return updateUser(r, me);
        if (r.is("POST", "users/change_password")) return changePassword(r, me);
        if (r.is("GET", "users/search_users")) return searchUsers(r, me);
        if (r.is("POST", "users/set_app_purchase")) return setAppPurchase(r, me);
        if (r.is("GET", "users/get_app_purchase")) return ok(1, "enable_app_purchase", new JsonPrimitive(me.appPurchase));
        if (r.is("POST", "device_tokens/register")) return deviceToken(r, me, true);
        if (r.is("POST", "device_tokens/unregister")) return deviceToken(r, me, false);
        if (r.is("GET", "users/get_my_tournaments")) return myTournaments(me);
        if (r.is("POST", "tournaments")) return createTournament(r, me);
        if (r.is("PUT", "tournaments/*")) return updateTournament(r, me);
        if (r.is("DELETE", "tournaments/*")) return deleteTournament(tournament(r.num(1), me, true));
        if (r.is("GET", "tournaments/*/paged_schedules")) return pagedSchedules(r, tournament(r.num(1), me, false), null);
        if (r.is("GET", "schedules/*/search")) return pagedSchedules(r, tournament(r.num(1), me, false), r.all("players[]"));
        if (r.is("GET", "tournaments/*/schedules")) return schedulesReply(tournament(r.num(1), me, false).matches);
        if (r.is("POST", "schedules/update_matches/*")) return saveMatches(r, tournament(r.num(2), me, true), me);
        if (r.is("PUT", "schedules/*")) return saveOneMatch(r, me);
        if (r.is("GET", "tournaments/*/ranks")) return ranks(tournament(r.num(1), me, false));
        if (r.is("GET", "standard_teams")) return standardTeams();
        if (r.is("POST", "sharing_tournaments/remove_share")) return removeShare(r, me);
        if (r.is("POST", "sharing_tournaments/*/share")) return share(r, me);
        if (r.is("GET", "sharing_tournaments/*/get_viewers")) return viewersReply(tournament(r.num(1), me, true));
        if (r.is("GET", "notifications")) return notifications(me);
        if (r.is("PUT", "link_user_players/*")) return answerLink(r, me);
        throw new ApiError(5, "Not found: " + r.method + " " + String.join("/", r.seg));
    }

    // ---- accounts ----

    private User me(StubServer.Req r) {
        String header = r.auth == null ? "" : r.auth.trim();
        int at = header.indexOf("token=");
        User u = byToken.get((at < 0 ? header : header.substring(at + 6)).replace("\"", "").trim());
        if (u == null) throw new ApiError(6);
        return u;
    }

    private User newUser(String username) {
        User u = new User();
        u.id = ++userSeq;
        u.username = username;
        byte[] bytes = new byte[20];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) token.append(String.format("%02x", b));
        u.token = token.toString();
        users.put(u.id, u);
        byToken.put(u.token, u);
        return u;
    }

    private JsonObject signUp(StubServer.Req r) {
        String username = trim(r.p("user[username]")), email = trim(r.p("user[email]"));
        String password = r.p("user[password]"), fullName = trim(r.p("user[full_name]"));
        if (empty(username) || empty(password)) throw new ApiError(11, "Username and password must be specified");
        for (User u : users.values()) {
            if (u.username.equalsIgnoreCase(username)) throw new ApiError(14);
            if (!empty(email) && u.email.equalsIgnoreCase(email)) throw new ApiError(18);
        }
        User u = newUser(username);
        u.email = email == null ? "" : email;
        u.password = password;
        u.fullName = empty(fullName) ? null : fullName;
        return ok(19, "user", userJson(u, true));
    }

    /** A legacy Parse account carried over to this server: it signs in with need_migration until migrated. */
    synchronized void importParseUser(String username, String password, String email) {
        if (usernameTaken(username)) throw new IllegalArgumentException("Username taken: " + username);
        User u = newUser(username);
        u.password = password;
        u.email = email == null ? "" : email;
        u.needMigration = true;
    }

    /** Moves the caller's Parse data over (nothing is kept from Parse here) and clears the flag. */
    private JsonObject migrate(User me) {
        me.needMigration = false;
        return ok(59);
    }

    /** One endpoint for four sign-ins, told apart by the key sent; social ids are taken as given. */
    private JsonObject signIn(StubServer.Req r) {
        String[][] socials = {{"user[fb_id]", "8", "facebook"}, {"user[twitter_id]", "9", "twitter"},
            {"user[google_plus_id]", "10", "google"}};
        for (String[] social : socials) {
            String id = trim(r.p(social[0]));
            if (id == null) continue;
            if (id.isEmpty()) throw new ApiError(Integer.parseInt(social[1]));
            return ok(32, "user", userJson(socialUser(social[2], id), true));
        }
        String login = trim(r.p("user[username]"));
        User found = null;
        for (User u : users.values()) {
            if (login != null && u.username.equalsIgnoreCase(login)) found = u;
        }
        for (User u : users.values()) {
            if (found == null && !empty(login) && u.email.equalsIgnoreCase(login)) found = u;
        }
        if (found == null) throw new ApiError(15);
        if (found.password == null || !found.password.equals(r.p("user[password]"))) throw new ApiError(16);
        return ok(32, "user", userJson(found, true));
    }

    private User socialUser(String kind, String id) {
        for (User u : users.values()) {
            if (id.equals(kind.equals("facebook") ? u.fbId : kind.equals("twitter") ? u.twitterId : u.googleId)) return u;
        }
        String username = kind + "_" + id;
        for (int n = 2; usernameTaken(username); n++) username = kind + "_" + id + "_" + n;
        User u = newUser(username);
        if (kind.equals("facebook")) u.fbId = id;
        else if (kind.equals("twitter")) u.twitterId = id;
        else u.googleId = id;
        return u;
    }

    private boolean usernameTaken(String username) {
        for (User u : users.values()) {
            if (u.username.equalsIgnoreCase(username)) return true;
        }
        return false;
    }

    /** Records the request (a reset token); no mail goes out from here. */
    private JsonObject forgotPassword(StubServer.Req r) {
        String email = trim(r.p("user[email]"));
        for (User u : users.values()) {
            if (!empty(email) && u.email.equalsIgnoreCase(email)) {
                ResetRequest q = new ResetRequest();
                q.userId = u.id;
                q.email = u.email;
                q.token = Long.toHexString(random.nextLong());
                q.at = Instant.now();
                resetRequests.add(q);
                return ok(24);
            }
        }
        throw new ApiError(17);
    }

    private JsonObject updateUser(StubServer.Req r, User me) {
        String fullName = r.p("user[full_name]"), password = r.p("user[password]");
        if (fullName != null && fullName.trim().isEmpty()) throw new ApiError(11, "Full name must not be empty");
        Integer imageId = r.p("image_id") == null ? null : parseInt(r.p("image_id"));
        if (r.p("image_id") != null && (imageId == null || !images.containsKey(imageId))) throw new ApiError(38);
        Integer privacy = r.p("user[privacy]") == null ? null : parseInt(r.p("user[privacy]"));
        if (r.p("user[privacy]") != null && (privacy == null || privacy < 0 || privacy > 1)) {
            throw new ApiError(11, "Privacy must be 0 or 1");
        }
        if (password != null) {
            if (me.password != null && !me.password.equals(r.p("current_password"))) throw new ApiError(30);
            checkNewPassword(password, r.p("user[password_confirmation]"));
        }
        if (fullName != null) me.fullName = fullName.trim();
        if (imageId != null) me.imageId = imageId;
        if (privacy != null) me.privacy = privacy;
        if (password != null) me.password = password;
        return ok(34, "user", userJson(me, true));
    }

    /** The user is the token's; username and email sent with it may be "" (Twitter users). */
    private JsonObject changePassword(StubServer.Req r, User me) {
        if (me.password != null && !me.password.equals(r.p("user[password]"))) throw new ApiError(30);
        String password = r.p("user[new_password]");
        checkNewPassword(password, r.p("user[new_password_confirmation]"));
        me.password = password;
        return ok(20);
    }

    private static void checkNewPassword(String password, String confirmation) {
        if (empty(password)) throw new ApiError(11, "Password must not be empty");
        if (confirmation == null) throw new ApiError(22);
        if (!confirmation.equals(password)) throw new ApiError(23);
    }

    /** Public users other than the caller whose full name or username contains the text. */
    private JsonObject searchUsers(StubServer.Req r, User me) {
        String q = trim(r.p("full_name"));
        JsonArray list = new JsonArray();
        for (User u : users.values()) {
            if (empty(q) || u == me || u.privacy != 0 || list.size() >= 50) continue;
            if (contains(u.fullName, q) || contains(u.username, q)) list.add(userJson(u, false));
        }
        return ok(1, "users", list);
    }

    private JsonObject setAppPurchase(StubServer.Req r, User me) {
        String v = trim(r.p("user[enable_app_purchase]"));
        if (!"true".equals(v) && !"false".equals(v) && !"1".equals(v) && !"0".equals(v)) {
            throw new ApiError(11, "enable_app_purchase must be true or false");
        }
        me.appPurchase = v.equals("true") || v.equals("1");
        return ok(1, "user", userJson(me, true));
    }

    /** A device token belongs to one user at a time (the device's current login). */
    private JsonObject deviceToken(StubServer.Req r, User me, boolean register) {
        String token = trim(r.p("device_token[device_token]"));
        if (empty(token)) throw new ApiError(11, "Device token must be specified");
        for (User u : users.values()) {
            if (register || u == me) u.deviceTokens.remove(token);
        }
        if (register) me.deviceTokens.add(token);
        return ok(1);
    }

    // ---- images ----

    private JsonObject uploadImage(StubServer.Req r, User me) {
        if (r.file == null || r.file.length == 0) throw new ApiError(36);
        byte[] d = r.file;
        String[] kind = d.length > 3 && d[0] == (byte) 0x89 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G' ? new String[]{"image/png", ".png"}
                : d.length > 2 && d[0] == (byte) 0xFF && d[1] == (byte) 0xD8 ? new String[]{"image/jpeg", ".jpg"}
                : d.length > 3 && d[0] == 'G' && d[1] == 'I' && d[2] == 'F' ? new String[]{"image/gif", ".gif"}
                : d.length > 11 && d[8] == 'W' && d[9] == 'E' && d[10] == 'B' && d[11] == 'P' ? new String[]{"image/webp", ".webp"}
                : new String[]{"application/octet-stream", ""};
        Image image = new Image();
        image.id = ++imageSeq;
        image.type = kind[0];
        image.path = "/uploads/" + image.id + kind[1];
        image.data = d;
        images.put(image.id, image);
        imagesByPath.put(image.path, image);
        return ok(35, "image", imageJson(image.id));
    }

    // ---- tournaments ----

    /** The tournament, if the caller may read it or, for write, owns it. */
    private Tournament tournament(int id, User me, boolean write) {
        Tournament t = tournaments.get(id);
        if (t == null) throw new ApiError(41);
        if (write ? t.ownerId != me.id : !canRead(t, me, false)) throw new ApiError(write ? 54 : 46);
        return t;
    }

    /** Owner, viewer or accepted linked user; a pending link request too lets its user look (listed = false). */
    private static boolean canRead(Tournament t, User u, boolean listed) {
        if (t.ownerId == u.id || t.viewers.contains(u.id)) return true;
        for (Player p : t.players) {
            if (p.link != null && p.link.userId == u.id && (p.link.status == 1 || !listed && p.link.status == 0)) return true;
        }
        return false;
    }

    private JsonObject myTournaments(User me) {
        List<Tournament> all = new ArrayList<>(tournaments.values());
        JsonArray list = new JsonArray();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (canRead(all.get(i), me, true)) list.add(tournamentJson(all.get(i), me));
        }
        return ok(1, "tournaments", list);
    }

    /** A player as sent in players[], added_players[] and edited_players[]. */
    private static final class PlayerSpec {
        Integer id, imageId, linkUserId;
        String name, team;
    }

    private PlayerSpec playerSpec(String json) {
        JsonObject o = parseObject(json, 44);
        PlayerSpec s = new PlayerSpec();
        s.id = integer(o, "id");
        s.name = trim(string(o, "name"));
        s.team = string(o, "team_name") == null ? "" : string(o, "team_name").trim();
        s.imageId = knownImage(o); // unknown ids (the app's placeholder 50000) mean no image
        s.linkUserId = integer(o, "link_user_id");
        if (empty(s.name)) throw new ApiError(44);
        return s;
    }

    /** Link requests must name another existing user, at most one player per user in a tournament. */
    private void checkLinks(Tournament t, List<PlayerSpec> specs, Set<Integer> leaving, User me) {
        Set<Integer> relinked = new HashSet<>();
        for (PlayerSpec s : specs) {
            if (s.id != null && s.linkUserId != null) relinked.add(s.id);
        }
        Set<Integer> taken = new HashSet<>();
        for (Player p : t == null ? List.<Player>of() : t.players) {
            if (p.link != null && p.link.status != 2 && !leaving.contains(p.id) && !relinked.contains(p.id)) {
                taken.add(p.link.userId);
            }
        }
        for (PlayerSpec s : specs) {
            if (s.linkUserId == null) continue;
            if (!users.containsKey(s.linkUserId)) throw new ApiError(15, "The user to link does not exist");
            if (s.linkUserId == me.id) throw new ApiError(55);
            if (!taken.add(s.linkUserId)) throw new ApiError(56);
        }
    }

    private JsonObject createTournament(StubServer.Req r, User me) {
        JsonObject tj = parseObject(r.p("tournament"), 39);
        String name = trim(string(tj, "name"));
        Integer type = integer(tj, "tournament_type");
        if (empty(name)) throw new ApiError(39, "Tournament name must be specified");
        if (type == null || type < 1 || type > 4) throw new ApiError(42);
        List<PlayerSpec> specs = new ArrayList<>();
        for (String s : r.all("players[]")) specs.add(playerSpec(s));
        int n = specs.size();
        if (n < 2) throw new ApiError(50);
        if (type >= 3 && (n > 128 || (n & (n - 1)) != 0)) throw new ApiError(43);
        checkLinks(null, specs, Set.of(), me);
        Tournament t = new Tournament();
        t.id = ++tournamentSeq;
        t.ownerId = me.id;
        t.type = type;
        t.name = name;
        t.imageId = knownImage(tj);
        t.createdAt = Instant.now();
        tournaments.put(t.id, t);
        for (PlayerSpec s : specs) t.players.add(newPlayer(s));
        generateMatches(t);
        for (int i = 0; i < n; i++) {
            if (specs.get(i).linkUserId != null) requestLink(t, t.players.get(i), specs.get(i).linkUserId);
        }
        return ok(40, "Tournament", tournamentJson(t, me));
    }

    private Player newPlayer(PlayerSpec s) {
        Player p = new Player();
        p.id = ++playerSeq;
        p.name = s.name;
        p.team = s.team;
        p.imageId = s.imageId;
        return p;
    }

    /**
     * Round robin: circle method, each pair once (type 1) or twice with home and away swapped (type 2).
     * Elimination (N = 2^k): bracket rows 0..N-2, first round N/2 rows with players in given order, later
     * rows empty, the final last; one match per row (type 3) or two legs, B-A after A-B (type 4).
     */
    private void generateMatches(Tournament t) {
        List<Player> ps = t.players;
        int n = ps.size();
        if (t.type >= 3) {
            for (int row = 0; row < n - 1; row++) {
                Player a = row < n / 2 ? ps.get(2 * row) : null, b = row < n / 2 ? ps.get(2 * row + 1) : null;
                addMatch(t, a, b);
                if (t.type == 4) addMatch(t, b, a);
            }
            return;
        }
        List<Player> ring = new ArrayList<>(ps);
        if (ring.size() % 2 == 1) ring.add(null);
        int m = ring.size();
        List<Player[]> leg = new ArrayList<>();
        for (int round = 0; round < m - 1; round++) {
            for (int i = 0; i < m / 2; i++) {
                Player a = ring.get(i), b = ring.get(m - 1 - i);
                if (a != null && b != null) leg.add(round % 2 == 0 ? new Player[]{a, b} : new Player[]{b, a});
            }
            ring.add(1, ring.remove(m - 1));
        }
        for (Player[] pair : leg) addMatch(t, pair[0], pair[1]);
        if (t.type == 2) {
            for (Player[] pair : leg) addMatch(t, pair[1], pair[0]);
        }
    }

    private void addMatch(Tournament t, Player home, Player away) {
        Match m = new Match();
        m.id = ++matchSeq;
        m.home = home;
        m.away = away;
        m.tournament = t;
        t.matches.add(m);
        matches.put(m.id, m);
    }

    private void requestLink(Tournament t, Player p, int userId) {
        if (p.link != null) links.remove(p.link.id);
        Link l = new Link();
        l.id = ++linkSeq;
        l.userId = userId;
        l.tournament = t;
        l.player = p;
        links.put(l.id, l);
        p.link = l;
        note(2, userId, t.ownerId, t, null, l);
    }

    /** Edits every sent player; adds and deletes players (round robin only) with their matches. */
    private JsonObject updateTournament(StubServer.Req r, User me) {
        Tournament t = tournament(r.num(1), me, true);
        JsonObject tj = r.p("tournament") == null ? new JsonObject() : parseObject(r.p("tournament"), 39);
        String name = string(tj, "name");
        if (name != null && name.trim().isEmpty()) throw new ApiError(39, "Tournament name must be specified");
        Set<Integer> deleted = new HashSet<>();
        for (String s : r.all("deleted_players[]")) {
            Integer id = parseInt(s);
            if (id != null && playerOf(t, id) != null) deleted.add(id);
        }
        List<PlayerSpec> added = new ArrayList<>(), edited = new ArrayList<>();
        for (String s : r.all("added_players[]")) added.add(playerSpec(s));
        for (String s : r.all("edited_players[]")) {
            PlayerSpec spec = playerSpec(s);
            if (spec.id == null || playerOf(t, spec.id) == null) throw new ApiError(2, "Player does not belong to this tournament");
            if (!deleted.contains(spec.id)) edited.add(spec);
        }
        if (t.type >= 3 && (!deleted.isEmpty() || !added.isEmpty())) {
            throw new ApiError(43, "Players of an elimination tournament cannot be added or deleted");
        }
        if (t.players.size() - deleted.size() + added.size() < 2) throw new ApiError(50);
        List<PlayerSpec> linking = new ArrayList<>(edited);
        linking.addAll(added);
        checkLinks(t, linking, deleted, me);

        if (name != null) t.name = name.trim();
        if (knownImage(tj) != null) t.imageId = knownImage(tj);
        t.matches.removeIf(m -> (m.home != null && deleted.contains(m.home.id) || m.away != null && deleted.contains(m.away.id))
                && matches.remove(m.id) != null);
        links.values().removeIf(l -> l.tournament == t && deleted.contains(l.player.id));
        t.players.removeIf(p -> deleted.contains(p.id));
        for (PlayerSpec s : edited) {
            Player p = playerOf(t, s.id);
            p.name = s.name;
            p.team = s.team;
            if (s.imageId != null) p.imageId = s.imageId;
            if (s.linkUserId != null) requestLink(t, p, s.linkUserId);
        }
        for (PlayerSpec s : added) {
            Player p = newPlayer(s);
            for (Player q : t.players) {
                addMatch(t, q, p);
                if (t.type == 2) addMatch(t, p, q);
            }
            t.players.add(p);
            if (s.linkUserId != null) requestLink(t, p, s.linkUserId);
        }
        dropOrphanNotes();
        return ok(47, "Tournament", tournamentJson(t, me));
    }

    private static Player playerOf(Tournament t, int id) {
        for (Player p : t.players) {
            if (p.id == id) return p;
        }
        return null;
    }

    private JsonObject deleteTournament(Tournament t) {
        tournaments.remove(t.id);
        matches.values().removeIf(m -> m.tournament == t);
        links.values().removeIf(l -> l.tournament == t);
        notes.removeIf(n -> n.tournament == t);
        return ok(1);
    }

    // ---- schedules, ranks, teams ----

    /** Matches in order after the cursor paging_id (a match id, exclusive); names filter a search. */
    private JsonObject pagedSchedules(StubServer.Req r, Tournament t, List<String> names) {
        Integer size = parseInt(r.p("page_size")), cursor = parseInt(r.p("paging_id"));
        int pageSize = size == null ? 10 : Math.max(1, Math.min(size, 100));
        List<String> wanted = new ArrayList<>();
        for (String name : names == null ? List.<String>of() : names) {
            if (!name.trim().isEmpty()) wanted.add(name.trim().toLowerCase(Locale.ROOT));
        }
        JsonArray list = new JsonArray();
        for (int i = 0; i < t.matches.size() && list.size() < pageSize; i++) {
            Match m = t.matches.get(i);
            if (cursor != null && m.id <= cursor) continue;
            boolean found = wanted.isEmpty()
                    || wanted.size() == 1 && (named(m.home, wanted.get(0)) || named(m.away, wanted.get(0)))
                    || wanted.size() > 1 && (named(m.home, wanted.get(0)) && named(m.away, wanted.get(1))
                            || named(m.home, wanted.get(1)) && named(m.away, wanted.get(0)));
            if (found) list.add(matchJson(m, i));
        }
        return ok(1, "schedules", list);
    }

    private static boolean named(Player p, String prefix) {
        return p != null && p.name.toLowerCase(Locale.ROOT).startsWith(prefix);
    }

    private JsonObject schedulesReply(List<Match> list) {
        JsonArray out = new JsonArray();
        for (int i = 0; i < list.size(); i++) out.add(matchJson(list.get(i), i));
        return ok(1, "schedules", out);
    }

    /** Results (and, in elimination, the players the app advanced) for matches of one tournament. */
    private JsonObject saveMatches(StubServer.Req r, Tournament t, User me) {
        record Update(Match match, int home, int away, Player homePlayer, Player awayPlayer) {
        }
        List<Update> updates = new ArrayList<>();
        for (String s : r.all("match[]")) {
            JsonObject o = parseObject(s, 31);
            Integer id = integer(o, "id");
            Match m = id == null ? null : matches.get(id);
            if (m == null || m.tournament != t) throw new ApiError(31);
            Player home = m.home, away = m.away;
            if (t.type >= 3) {
                home = slot(t, integer(o, "home_player_id"));
                away = slot(t, integer(o, "away_player_id"));
            }
            updates.add(new Update(m, goals(integer(o, "home_goals")), goals(integer(o, "away_goals")), home, away));
        }
        for (Update u : updates) {
            u.match.home = u.homePlayer;
            u.match.away = u.awayPlayer;
            setResult(u.match, u.home, u.away, me);
        }
        return ok(48);
    }

    private JsonObject saveOneMatch(StubServer.Req r, User me) {
        Match m = matches.get(r.num(1));
        if (m == null) throw new ApiError(31);
        tournament(m.tournament.id, me, true);
        setResult(m, goals(parseInt(r.p("schedule[home_goals]"))), goals(parseInt(r.p("schedule[away_goals]"))), me);
        return ok(48);
    }

    private static Player slot(Tournament t, Integer playerId) {
        if (playerId == null) return null;
        Player p = playerOf(t, playerId);
        if (p == null) throw new ApiError(2, "Player does not belong to this tournament");
        return p;
    }

    private static int goals(Integer value) {
        return value == null || value < 0 ? -1 : value;
    }

    /** Stores a result; a changed one is notified to the accepted linked users of both players. */
    private void setResult(Match m, int home, int away, User me) {
        if (m.homeGoals == home && m.awayGoals == away) return;
        m.homeGoals = home;
        m.awayGoals = away;
        if (m.home == null || m.away == null) return;
        Set<Integer> to = new LinkedHashSet<>();
        for (Player p : new Player[]{m.home, m.away}) {
            if (p.link != null && p.link.status == 1 && p.link.userId != me.id) to.add(p.link.userId);
        }
        for (int userId : to) note(1, userId, me.id, m.tournament, m, null);
    }

    private static boolean played(Match m) {
        return m.homeGoals >= 0 && m.awayGoals >= 0;
    }

    /** 0 planning (no result yet), 1 in progress, 2 completed (every match, or the final, has a result). */
    private static int status(Tournament t) {
        List<Match> ms = t.matches;
        if (ms.stream().noneMatch(Store::played)) return 0;
        int finals = t.type == 3 ? 1 : t.type == 4 ? 2 : ms.size();
        return ms.subList(Math.max(0, ms.size() - finals), ms.size()).stream().allMatch(Store::played) ? 2 : 1;
    }

    /** One row per player from the played matches: win 3, draw 1, loss 0 points; sorted as the app shows them. */
    private JsonObject ranks(Tournament t) {
        Map<Player, int[]> rows = new LinkedHashMap<>(); // played, won, drawn, lost, goals for, goals against
        for (Player p : t.players) rows.put(p, new int[6]);
        for (Match m : t.matches) {
            if (m.home == null || m.away == null || !played(m)) continue;
            tally(rows.get(m.home), m.homeGoals, m.awayGoals);
            tally(rows.get(m.away), m.awayGoals, m.homeGoals);
        }
        List<Map.Entry<Player, int[]>> sorted = new ArrayList<>(rows.entrySet());
        sorted.sort(Comparator.<Map.Entry<Player, int[]>>comparingInt(e -> -points(e.getValue()))
                .thenComparingInt(e -> e.getValue()[5] - e.getValue()[4])
                .thenComparingInt(e -> -e.getValue()[4])
                .thenComparing(e -> e.getKey().name.toLowerCase(Locale.ROOT)));
        JsonArray list = new JsonArray();
        for (Map.Entry<Player, int[]> e : sorted) {
            int[] v = e.getValue();
            JsonObject o = new JsonObject();
            o.add("player", playerJson(e.getKey()));
            o.addProperty("played_matches", v[0]);
            o.addProperty("win_count", v[1]);
            o.addProperty("draw_count", v[2]);
            o.addProperty("loss_count", v[3]);
            o.addProperty("goals_for", v[4]);
            o.addProperty("goals_against", v[5]);
            o.addProperty("goals_difference", v[4] - v[5]);
            o.addProperty("points", points(v));
            list.add(o);
        }
        return ok(1, "ranks", list);
    }

    private static void tally(int[] row, int scored, int conceded) {
        if (row == null) return;
        row[0]++;
        row[scored > conceded ? 1 : scored == conceded ? 2 : 3]++;
        row[4] += scored;
        row[5] += conceded;
    }

    private static int points(int[] row) {
        return 3 * row[1] + row[2];
    }

    private static JsonObject standardTeams() {
        JsonArray list = new JsonArray();
        for (int i = 0; i < STANDARD_TEAMS.length; i++) {
            JsonObject o = new JsonObject();
            o.addProperty("id", i + 1);
            o.addProperty("name", STANDARD_TEAMS[i]);
            o.addProperty("is_system_team", true);
            list.add(o);
        }
        return ok(1, "standard_teams", list);
    }

    // ---- sharing, notifications, links ----

    /** Opening a share link gives the caller read access; again, or for the owner, it changes nothing. */
    private JsonObject share(StubServer.Req r, User me) {
        Tournament t = tournaments.get(r.num(1));
        if (t == null) throw new ApiError(41);
        if (t.ownerId != me.id) t.viewers.add(me.id);
        return ok(1);
    }

    private JsonObject removeShare(StubServer.Req r, User me) {
        Integer tournamentId = parseInt(r.p("tournaments_user[tournament_id]"));
        Tournament t = tournament(tournamentId == null ? -1 : tournamentId, me, true);
        Integer userId = parseInt(r.p("tournaments_user[user_id]"));
        if (userId != null) t.viewers.remove(userId);
        return viewersReply(t);
    }

    /** "users" is null when there are none: the app shows its "no viewers" text only then. */
    private JsonObject viewersReply(Tournament t) {
        JsonArray list = new JsonArray();
        for (int id : t.viewers) list.add(userJson(users.get(id), false));
        return ok(1, "users", list.isEmpty() ? JsonNull.INSTANCE : list);
    }

    private void note(int type, int recipientId, int ownerId, Tournament t, Match m, Link l) {
        Note n = new Note();
        n.id = ++noteSeq;
        n.type = type;
        n.recipientId = recipientId;
        n.ownerId = ownerId;
        n.createdAt = Instant.now();
        n.tournament = t;
        n.match = m;
        n.link = l;
        notes.add(n);
    }

    /** Drops notifications whose match or link request is gone. */
    private void dropOrphanNotes() {
        notes.removeIf(n -> n.match != null && !matches.containsKey(n.match.id)
                || n.link != null && !links.containsKey(n.link.id));
    }

    private JsonObject notifications(User me) {
        JsonArray list = new JsonArray();
        for (int i = notes.size() - 1; i >= 0; i--) {
            Note n = notes.get(i);
            if (n.recipientId != me.id) continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", n.id);
            o.addProperty("notification_type", n.type);
            o.addProperty("created_at", date(n.createdAt));
            o.add("owner", userJson(users.get(n.ownerId), false));
            o.add("trackable", n.type == 1 ? matchJson(n.match, n.tournament.matches.indexOf(n.match))
                    : linkJson(n.link, me, true));
            list.add(o);
        }
        return ok(1, "notifications", list);
    }

    /** The requested user accepts (1) or rejects (2) once; the tournament owner is told the answer. */
    private JsonObject answerLink(StubServer.Req r, User me) {
        Link l = links.get(r.num(1));
        if (l == null) throw new ApiError(5, "Link request does not exist");
        if (l.userId != me.id) throw new ApiError(2, "This link request is not addressed to you");
        Integer status = parseInt(r.p("link_user_player[status]"));
        if (status == null || status < 1 || status > 2) throw new ApiError(61);
        if (l.status != 0) throw new ApiError(62);
        l.status = status;
        note(status == 1 ? 3 : 4, l.tournament.ownerId, me.id, l.tournament, null, l);
        return ok(1);
    }

    // ---- JSON the app's Gson classes read ----

    /** Token, email and Facebook id only for the user themself. */
    private JsonObject userJson(User u, boolean self) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("username", u.username);
        if (self) {
            o.addProperty("email", u.email);
            o.addProperty("access_token", u.token);
            o.addProperty("fb_id", u.fbId);
        }
        o.addProperty("full_name", u.fullName);
        o.addProperty("need_migration", u.needMigration);
        o.addProperty("privacy", u.privacy);
        o.addProperty("enable_app_purchase", u.appPurchase);
        o.addProperty("auto_share", false);
        o.add("image", imageJson(u.imageId));
        return o;
    }

    private JsonElement imageJson(Integer id) {
        Image image = id == null ? null : images.get(id);
        if (image == null) return JsonNull.INSTANCE;
        JsonObject o = new JsonObject();
        o.addProperty("id", image.id);
        o.addProperty("image_url", image.path);
        o.addProperty("is_parse_url", false);
        return o;
    }

    private JsonObject tournamentJson(Tournament t, User viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("id", t.id);
        o.addProperty("name", t.name);
        o.addProperty("status", status(t));
        o.addProperty("tournament_type", t.type);
        JsonObject role = new JsonObject();
        role.addProperty("role", t.ownerId == viewer.id ? "write" : "read");
        o.add("role", role);
        o.add("image", imageJson(t.imageId));
        o.addProperty("created_at", date(t.createdAt));
        JsonArray players = new JsonArray();
        for (Player p : t.players) players.add(playerJson(p));
        o.add("players", players);
        return o;
    }

    private JsonElement playerJson(Player p) {
        if (p == null) return JsonNull.INSTANCE;
        JsonObject o = new JsonObject();
        o.addProperty("id", p.id);
        o.addProperty("name", p.name);
        o.addProperty("team_name", p.team);
        o.add("image", imageJson(p.imageId));
        o.add("link_user_player", p.link == null ? JsonNull.INSTANCE : linkJson(p.link, null, false));
        return o;
    }

    private JsonObject linkJson(Link l, User viewer, boolean withTournament) {
        JsonObject o = new JsonObject();
        o.addProperty("id", l.id);
        o.addProperty("status", l.status);
        o.add("user", userJson(users.get(l.userId), false));
        if (withTournament) o.add("tournament", tournamentJson(l.tournament, viewer));
        return o;
    }

    private JsonObject matchJson(Match m, int index) {
        JsonObject o = new JsonObject();
        o.addProperty("id", m.id);
        o.add("home_player", playerJson(m.home));
        o.add("away_player", playerJson(m.away));
        o.addProperty("home_goals", m.homeGoals);
        o.addProperty("away_goals", m.awayGoals);
        o.addProperty("match_index", index);
        return o;
    }

    // ---- small helpers ----

    private static JsonObject ok(int code) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "ok");
        o.addProperty("code", code);
        o.addProperty("message", message(code));
        return o;
    }

    private static JsonObject ok(int code, String key, JsonElement value) {
        JsonObject o = ok(code);
        o.add(key, value);
        return o;
    }

    private static JsonObject error(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "error");
        o.addProperty("code", code);
        o.addProperty("message", message);
        return o;
    }

    private static String message(int code) {
        return MESSAGES.getOrDefault(code, "Error");
    }

    private static String date(Instant at) {
        return DATE.format(at.truncatedTo(ChronoUnit.SECONDS));
    }

    private static JsonObject parseObject(String json, int code) {
        try {
            JsonElement e = json == null ? null : JsonParser.parseString(json);
            if (e != null && e.isJsonObject()) return e.getAsJsonObject();
        } catch (RuntimeException ignored) {
            // answered below
        }
        throw new ApiError(code, message(code) + ": invalid JSON " + json);
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    private static Integer integer(JsonObject o, String key) {
        return parseInt(string(o, key));
    }

    private Integer knownImage(JsonObject o) {
        Integer id = integer(o, "image_id");
        return id != null && images.containsKey(id) ? id : null;
    }

    private static Integer parseInt(String s) {
        try {
            return s == null ? null : Integer.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String trim(String s) {
        return s == null ? null : s.trim();
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static boolean contains(String text, String part) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(part.toLowerCase(Locale.ROOT));
    }
}
