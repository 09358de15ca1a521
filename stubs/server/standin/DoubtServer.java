// Stand-in for the Doubt Clearing app's backend, which can't be had: a small in-memory HTTP server
// (JDK only, no libraries) that answers every action the app sends, computed from a seed file and
// from what it stores. Run from the project root:
//   java stubs/server/standin/DoubtServer.java [port] [seedfile]   (defaults 8089, stubs/server/seed.json)
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/*
 * Protocol: POST /api/student and POST /api/mentor (both take every action), form-urlencoded or
 * multipart/form-data with one file part INPUT_FILE; field _action_code names the action. The answer
 * is a JSON object with status SUCCESS or FAILURE (then err_cd and msg). APP_LOGIN sets the cookie
 * SESSIONID; every action but APP_LOGIN, GET_CONTACT_NUMBER and REPORT_CRASH needs a known one (E001).
 * Uploaded images are served by GET /files/<name>, at absolute URLs built from the Host header.
 *
 * Rules:
 * - Doubt status: ACTIVE -> BLOCKED (BLOCK_DOUBT; a user holds at most one lock) -> RESPONDED (the lock
 *   holder's NORMAL answer; the lock is released) -> REJECTED (the asker's feedback is_useful=NO) ->
 *   CLOSED (CLEAR_REJECTED_DOUBT) or CLARIFIED (a coordinator's ADDNL answer to a REJECTED or CLOSED
 *   doubt). UNBLOCK_DOUBT (lock holder or coordinator) turns BLOCKED back to ACTIVE. MARK_SPAM_DOUBT and
 *   MARK_ADVANCED_DOUBT (lock holder or coordinator) set SPAM / ADVANCED and release the lock.
 * - A NORMAL answer needs the caller's lock. ADDNL answers come from coordinators only, on any doubt.
 * - Feedback: the asker, once per NORMAL answer. Rating 1-5: the asker or a +1 giver, once each,
 *   after the feedback. A response's "rating" is the viewer's own rating, else the average.
 * - A doubt is answered when it has an ACTIVE answer. Answers a coordinator set INACTIVE are not
 *   shown to students; comments set INACTIVE are shown to nobody. reply_allowed = comments allowed
 *   and the doubt has an answer; SUBMIT_SOLUTION_REPLY is refused while comments are off.
 * - Unsolved doubts: ACTIVE or BLOCKED doubts of the subjects/topics the user covers, oldest first.
 *   Every other list is newest first. Recent doubts: doubts of the student's subjects asked by others.
 * - GET_STUDENT_DOUBTS type SELF = own, PLUS = +1 given, ALL = both, UNRATED = those whose latest
 *   answer is a NORMAL one the student has not rated while the doubt is RESPONDED or REJECTED (as the
 *   app offers rating). IS_QUESTION_ALLOWED (and SUBMIT_DOUBT) refuse with NO_RATING while one of
 *   the student's own doubts is UNRATED.
 * - Student: doubt_asked = own doubts, doubt_resolved = own doubts with an accepted answer or
 *   CLARIFIED, points = 2 per doubt asked + 5 per answer rated.
 * - Mentor figures count the user's NORMAL answers: accepted (YES), rejected (NO; also not_accepted),
 *   pending (no feedback); points = 10 per accepted answer; average_rating over all their ratings.
 * - Rejects filter_by: UNRESOLVED = status REJECTED, CLOSED, CLARIFIED; ALL = any of the three.
 * - GET_ALL_DOUBTS status ANSWERED = has an ACTIVE answer, UNANSWERED = has none, BLOCKED = locked.
 * - Suspended (DEACTIVATE_MENTOR) and removed (REMOVE_MENTOR) mentors leave the mentor lists, lose
 *   their lock and sessions, and cannot log in.
 * Error codes: E001 session expired, E002 login refused, E003 bad request or not found,
 * E004 not allowed, E005 unknown action, E500 server error.
 */
public final class DoubtServer {

    private static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
    private static final String SESSION_EXPIRED = "Your session has expired. Please log in again.";

    private static final class User {
        int seq; String role, name, email, password, cls = "0", status = "ACTIVE", pic = "";
        List<Map<String, Object>> batches = new ArrayList<>();
        List<Integer> subjects = new ArrayList<>();
        Map<Integer, List<Integer>> covers = new LinkedHashMap<>(); // subject -> topics (empty = all)
        LocalDateTime lastLocked;
    }
    private static final class Subject {
        final int seq; final String name; final List<Topic> topics = new ArrayList<>();
        Subject(int seq, String name) { this.seq = seq; this.name = name; }
    }
    private static final class Topic {
        final int seq; final String name; final Subject subject; final List<SubTopic> subtopics = new ArrayList<>();
        Topic(int seq, String name, Subject subject) { this.seq = seq; this.name = name; this.subject = subject; }
    }
    private static final class SubTopic {
        final int seq; final String name; final Topic topic;
        SubTopic(int seq, String name, Topic topic) { this.seq = seq; this.name = name; this.topic = topic; }
    }
    private static final class Att {
        final int seq; final String desc, file, type;
        Att(int seq, String desc, String file, String type) { this.seq = seq; this.desc = desc; this.file = file; this.type = type; }
    }

    private static final class Doubt {
        int seq; User asker; Subject subject; Topic topic; SubTopic subtopic;
        String type, source, text, workout, status = "ACTIVE", clarity = "";
        int level; LocalDateTime created; User blockedBy; LocalDateTime blockedOn;
        boolean commentsAllowed = true, commentsDisplayed = true;
        Set<Integer> likes = new LinkedHashSet<>(), bookmarks = new LinkedHashSet<>();
        List<Att> attach = new ArrayList<>();
        List<Resp> responses = new ArrayList<>();
        List<Reply> comments = new ArrayList<>();
    }
    private static final class Resp {
        int seq; Doubt doubt; User by; String type, text, status = "ACTIVE", useful = ""; LocalDateTime on;
        Map<Integer, Integer> ratings = new LinkedHashMap<>();
        Map<Integer, String> ratingComments = new HashMap<>();
        Set<Integer> viewedBy = new LinkedHashSet<>();
        List<Att> attach = new ArrayList<>();
    }
    private static final class Reply {
        int seq; Resp resp; User by; String text, status = "ACTIVE"; LocalDateTime on;
        List<Att> attach = new ArrayList<>();
    }

    /** A refusal answered as FAILURE with err_cd and msg. */
    private static final class Refusal extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String code;
        Refusal(String code, String msg) { super(msg); this.code = code; }
    }

    /** One request: its fields, its file part, its user and the base of the URLs it gets back. */
    private static final class Ctx {
        final Map<String, String> p = new HashMap<>();
        byte[] file; String base; User user; String newSession;
        String opt(String k) { String v = p.get(k); return v == null || v.isBlank() ? null : v.trim(); }
        String s(String k) {
            String v = opt(k);
            if (v == null) throw new Refusal("E003", "Missing " + k + ".");
            return v;
        }
        int i(String k) {
            try { return Integer.parseInt(s(k)); } catch (NumberFormatException e) { throw new Refusal("E003", "Invalid " + k + "."); }
        }
        int i(String k, int def) { return opt(k) == null ? def : i(k); }
    }

    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<Integer, Subject> subjects = new LinkedHashMap<>();
    private final Map<Integer, Topic> topics = new HashMap<>();
    private final Map<Integer, SubTopic> subtopics = new HashMap<>();
    private final Map<String, List<Map<String, Object>>> codes = new HashMap<>();
    private final List<Map<String, Object>> faq = new ArrayList<>();
    private String contactNumber = "";
    private final Map<Integer, Set<Integer>> managers = new HashMap<>(); // mentor -> coordinators
    private final Map<Integer, Doubt> doubts = new LinkedHashMap<>();
    private final Map<Integer, Resp> responses = new HashMap<>();
    private final Map<Integer, Reply> replies = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, Integer> sessions = new HashMap<>();
    private final List<String> crashReports = new ArrayList<>();
    private final Map<String, Integer> refusals = new HashMap<>(); // action -> requests still to refuse
    private final Map<String, String> refusedDescriptions = new HashMap<>(); // action -> image description to refuse
    private final SecureRandom random = new SecureRandom();
    private int nextSeq = 100;
    private HttpServer server;
    private ExecutorService pool;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        Path seed = Path.of(args.length > 1 ? args[1] : "stubs/server/seed.json");
        start(port, seed);
    }

    /** Starts a server on 127.0.0.1:port with a fresh state read from the seed file. */
    public static DoubtServer start(int port, Path seed) throws IOException {
        DoubtServer s = new DoubtServer();
        s.load(Files.readString(seed, StandardCharsets.UTF_8));
        s.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // One request at a time, in the order they come, as one database would order them.
        s.pool = Executors.newSingleThreadExecutor(r -> { Thread t = new Thread(r, "stand-in"); t.setDaemon(true); return t; });
        s.server.setExecutor(s.pool);
        s.server.createContext("/", s::handle);
        s.server.start();
        System.out.println("Stand-in server on http://127.0.0.1:" + s.server.getAddress().getPort() + "/");
        return s;
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** The REPORT_CRASH reports received so far ("device_data" line, then "crash_data"). */
    public synchronized List<String> crashReports() {
        return new ArrayList<>(crashReports);
    }

    /** Answers the next count requests of action with a server error (E500), as a failing backend would. */
    public synchronized void refuse(String action, int count) {
        refusals.put(action, count);
    }

    /** Answers every request of action that carries an image with this description with a server error. */
    public synchronized void refuse(String action, String description) {
        refusedDescriptions.put(action, description);
    }

    // ---------------------------------------------------------------- seed

    @SuppressWarnings("unchecked")
    private void load(String text) {
        Map<String, Object> seed = (Map<String, Object>) new JsonReader(text).value();
        contactNumber = (String) seed.get("contact_number");
        for (Object o : list(seed, "subjects")) {
            Map<String, Object> sm = (Map<String, Object>) o;
            Subject s = new Subject(num(sm.get("seq")), (String) sm.get("name"));
            subjects.put(s.seq, s);
            for (Object to : list(sm, "topics")) {
                Map<String, Object> tm = (Map<String, Object>) to;
                Topic t = new Topic(num(tm.get("seq")), (String) tm.get("name"), s);
                s.topics.add(t);
                topics.put(t.seq, t);
                for (Object so : list(tm, "subtopics")) {
                    Map<String, Object> stm = (Map<String, Object>) so;
                    SubTopic st = new SubTopic(num(stm.get("seq")), (String) stm.get("name"), t);
                    t.subtopics.add(st);
                    subtopics.put(st.seq, st);
                }
            }
        }
        for (String type : List.of("TYPE_CODE", "SOURCE_CODE")) {
            List<Map<String, Object>> values = new ArrayList<>();
            for (Object o : list(seed, type.toLowerCase() + "s")) values.add((Map<String, Object>) o);
            codes.put(type, values);
        }
        for (Object o : list(seed, "faq")) faq.add((Map<String, Object>) o);
        for (Object o : list(seed, "users")) {
            Map<String, Object> um = (Map<String, Object>) o;
            User u = new User();
            u.seq = num(um.get("seq"));
            u.role = (String) um.get("role");
            u.name = (String) um.get("name");
            u.email = (String) um.get("email");
            u.password = (String) um.get("password");
            if (um.containsKey("class")) u.cls = (String) um.get("class");
            for (Object b : list(um, "batches")) {
                Map<String, Object> bm = (Map<String, Object>) b;
                u.batches.add(m("batch_seq", num(bm.get("seq")), "batch_name", bm.get("name")));
            }
            for (Object s : list(um, "subjects")) u.subjects.add(num(s));
            for (Object c : list(um, "covers")) {
                Map<String, Object> cm = (Map<String, Object>) c;
                u.covers.put(num(cm.get("subject")), list(cm, "topics").stream().map(DoubtServer::num).collect(Collectors.toList()));
            }
            for (Object mentor : list(um, "manages")) managers.computeIfAbsent(num(mentor), k -> new LinkedHashSet<>()).add(u.seq);
            users.put(u.seq, u);
        }
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Map<String, Object> map, String key) {
        Object v = map.get(key);
        return v == null ? List.of() : (List<Object>) v;
    }

    private static int num(Object o) {
        return ((Number) o).intValue();
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (ex.getRequestMethod().equals("GET") && path.startsWith("/files/")) {
                byte[] data;
                synchronized (this) { data = files.get(path.substring("/files/".length())); }
                if (data == null) { send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8)); return; }
                send(ex, 200, "image/jpeg", data);
                return;
            }
            if (!ex.getRequestMethod().equals("POST") || !(path.equals("/api/student") || path.equals("/api/mentor"))) {
                send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Ctx c = new Ctx();
            String host = ex.getRequestHeaders().getFirst("Host");
            c.base = "http://" + (host != null ? host : "127.0.0.1:" + server.getAddress().getPort());
            readBody(ex, c);
            String session = null;
            for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of()))
                for (String part : header.split(";"))
                    if (part.trim().startsWith("SESSIONID=")) session = part.trim().substring("SESSIONID=".length());
            Map<String, Object> answer;
            synchronized (this) {
                Integer seq = session == null ? null : sessions.get(session);
                c.user = seq == null ? null : users.get(seq);
                try {
                    String action = c.p.getOrDefault("_action_code", "");
                    if (refusals.getOrDefault(action, 0) > 0
                            || dec(c.p.getOrDefault("description", "")).equals(refusedDescriptions.get(action))) {
                        refusals.merge(action, -1, Integer::sum);
                        throw new Refusal("E500", "Server error: " + action + " failed.");
                    }
                    answer = act(action, c);
                } catch (Refusal r) {
                    answer = m("status", "FAILURE", "err_cd", r.code, "msg", r.getMessage());
                }
            }
            if (c.newSession != null) ex.getResponseHeaders().add("Set-Cookie", "SESSIONID=" + c.newSession + "; Path=/");
            send(ex, 200, "application/json; charset=utf-8", toJson(answer).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 200, "application/json; charset=utf-8",
                    toJson(m("status", "FAILURE", "err_cd", "E500", "msg", "Server error: " + e)).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    private static void readBody(HttpExchange ex, Ctx c) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type == null ? "" : type);
        if (type != null && type.toLowerCase().startsWith("multipart/form-data") && boundary.find()) {
            readMultipart(body, boundary.group(1), c);
        } else {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
                c.p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }
    }

    /** Splits a multipart body: text parts become fields, the part with a filename is the file. */
    private static void readMultipart(byte[] body, String boundary, Ctx c) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2;
            int next = indexOf(body, delimiter, start), headEnd = indexOf(body, blank, start);
            if (next < 0 || headEnd < 0 || headEnd > next) break;
            String headers = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            Matcher name = Pattern.compile("[;\\s]name=\"([^\"]*)\"").matcher(headers);
            if (Pattern.compile("[;\\s]filename=\"").matcher(headers).find()) c.file = content;
            else if (name.find()) c.p.put(name.group(1), new String(content, StandardCharsets.UTF_8));
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = from; i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) if (data[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- actions

    private Map<String, Object> act(String action, Ctx c) {
        switch (action) {
            case "APP_LOGIN": return login(c);
            case "GET_CONTACT_NUMBER": return ok(null, m("contact_number", contactNumber));
            case "REPORT_CRASH":
                crashReports.add(c.p.getOrDefault("device_data", "") + "\n" + c.p.getOrDefault("crash_data", ""));
                return ok("Crash report received.", null);
            default:
        }
        if (c.user == null) throw new Refusal("E001", SESSION_EXPIRED);
        User u = c.user;
        switch (action) {
            case "GET_CONTACT_NUMBER_AUTH": return ok(null, m("contact_number", contactNumber));
            case "GET_FAQ": return ok(null, faq);
            case "GET_CODE_VALUES": {
                List<Map<String, Object>> values = codes.get(c.s("param_type"));
                if (values == null) throw new Refusal("E003", "Unknown param_type " + c.s("param_type") + ".");
                return ok(null, values);
            }
            case "GET_STUDENT_SUBJECTS":
            case "GET_MENTOR_SUBJECTS":
                return ok(null, subjectsOf(u).stream().map(s -> m("subject_seq", s.seq, "subject_name", s.name)).collect(Collectors.toList()));
            case "GET_MENTOR_SUBJECTS_TOPICS": {
                List<Map<String, Object>> rows = new ArrayList<>();
                u.covers.forEach((subject, ts) -> {
                    Subject s = subjects.get(subject);
                    if (ts.isEmpty()) rows.add(m("subject_seq", s.seq, "subject_name", s.name, "topic_seq", -1, "topic_name", ""));
                    for (int t : ts) rows.add(m("subject_seq", s.seq, "subject_name", s.name, "topic_seq", t, "topic_name", topics.get(t).name));
                });
                return ok(null, rows);
            }
            case "GET_SUBJECT_TOPICS":
                return ok(null, subject(c.i("subject_seq")).topics.stream().map(t -> m("topic_seq", t.seq, "topic_name", t.name)).collect(Collectors.toList()));
            case "GET_TOPIC_SUBTOPICS":
                return ok(null, topic(c.i("topic_seq")).subtopics.stream().map(s -> m("subtopic_seq", s.seq, "subtopic_name", s.name)).collect(Collectors.toList()));

            // ---- student
            case "GET_RECENT_DOUBTS": {
                Integer subject = c.opt("subject_seq") == null ? null : c.i("subject_seq");
                Set<Subject> mine = new LinkedHashSet<>(subjectsOf(u));
                return ok(null, newestFirst(d -> d.asker != u && mine.contains(d.subject) && (subject == null || d.subject.seq == subject))
                        .stream().map(d -> row(d, "is_bookmarked", yes(d.bookmarks.contains(u.seq)), "is_liked", yes(d.likes.contains(u.seq))))
                        .collect(Collectors.toList()));
            }
            case "GET_STUDENT_DOUBTS": {
                String type = c.s("type");
                Integer subject = c.opt("subject_seq") == null ? null : c.i("subject_seq");
                Predicate<Doubt> mine = d -> d.asker == u || d.likes.contains(u.seq);
                Predicate<Doubt> kind = switch (type) {
                    case "SELF" -> d -> d.asker == u;
                    case "PLUS" -> d -> d.likes.contains(u.seq);
                    case "ALL" -> mine;
                    case "UNRATED" -> mine.and(d -> unrated(d, u));
                    default -> throw new Refusal("E003", "Unknown type " + type + ".");
                };
                List<Map<String, Object>> rows = newestFirst(kind.and(d -> subject == null || d.subject.seq == subject)).stream()
                        .map(d -> row(d, "is_viewed", yes(lastShown(d) != null && lastShown(d).viewedBy.contains(u.seq)),
                                "asked_by", d.asker == u ? "self" : "plus"))
                        .collect(Collectors.toList());
                return page(rows, c);
            }
            case "GET_STUDENT_METRICS": {
                long asked = doubts.values().stream().filter(d -> d.asker == u).count();
                long resolved = doubts.values().stream().filter(d -> d.asker == u && (d.status.equals("CLARIFIED")
                        || d.responses.stream().anyMatch(r -> r.useful.equals("YES")))).count();
                long rated = responses.values().stream().filter(r -> r.ratings.containsKey(u.seq)).count();
                return ok(null, m("doubt_asked", (int) asked, "doubt_resolved", (int) resolved, "points_earned", (int) (2 * asked + 5 * rated)));
            }
            case "IS_QUESTION_ALLOWED":
                if (waitingForRating(u))
                    return m("status", "SUCCESS", "msg", "Please rate the answer to your earlier doubt before asking a new one.",
                            "data", m("is_allowed", "no", "disallow_for", "NO_RATING"));
                return ok("You can ask a doubt.", m("is_allowed", "yes"));
            case "SUBMIT_DOUBT": {
                role(u, "STUDENT");
                if (waitingForRating(u)) throw new Refusal("E004", "Please rate the answer to your earlier doubt before asking a new one.");
                Doubt d = new Doubt();
                d.subject = subject(c.i("subject_seq"));
                d.topic = topic(c.i("topic_seq"));
                if (d.topic.subject != d.subject) throw new Refusal("E003", "The topic is not part of the subject.");
                if (c.opt("subtopic_seq") != null) {
                    d.subtopic = subtopics.get(c.i("subtopic_seq"));
                    if (d.subtopic == null || d.subtopic.topic != d.topic) throw new Refusal("E003", "The subtopic is not part of the topic.");
                }
                d.type = code("TYPE_CODE", c.s("type_code"));
                d.source = code("SOURCE_CODE", c.s("source_code"));
                d.text = dec(c.s("doubt_text"));
                d.workout = dec(c.p.getOrDefault("workout_text", ""));
                d.seq = ++nextSeq;
                d.asker = u;
                d.created = LocalDateTime.now();
                doubts.put(d.seq, d);
                return ok("Your doubt has been submitted.", m("doubt_seq", d.seq));
            }
            case "UPLOAD_DOUBT_FILE": {
                Doubt d = doubt(c);
                if (d.asker != u) throw new Refusal("E004", "Only the asker can add images to a doubt.");
                String type = c.p.getOrDefault("type", "DOUBT");
                if (!type.equals("DOUBT") && !type.equals("WORKOUT")) throw new Refusal("E003", "Invalid type " + type + ".");
                d.attach.add(new Att(++nextSeq, dec(c.p.getOrDefault("description", "")), storeFile(c), type));
                return ok("Image uploaded.", null);
            }
            case "GET_DOUBT_SOLUTION": return ok(null, List.of(solution(doubt(c), u, c)));
            case "LIKE_DOUBT": {
                Doubt d = doubt(c);
                if (d.asker == u) throw new Refusal("E004", "You cannot +1 your own doubt.");
                if (!d.likes.add(u.seq)) throw new Refusal("E004", "You have already given +1 to this doubt.");
                return ok("You gave +1 to this doubt.", null);
            }
            case "BOOKMARK_DOUBT":
                return ok(doubt(c).bookmarks.add(u.seq) ? "Doubt bookmarked." : "Doubt is already bookmarked.", null);
            case "GET_BOOKMARKED_DOUBTS": {
                Integer subject = c.opt("subject_seq") == null ? null : c.i("subject_seq");
                return page(newestFirst(d -> d.bookmarks.contains(u.seq) && (subject == null || d.subject.seq == subject))
                        .stream().map(d -> row(d)).collect(Collectors.toList()), c);
            }
            case "SET_RESPONSE_VIEW_STATUS":
                resp(c).viewedBy.add(u.seq);
                return ok("Answer marked as viewed.", null);
            case "SUBMIT_RESPONSE_FEEDBACK": {
                Resp r = resp(c);
                String useful = c.s("is_useful");
                if (r.doubt.asker != u) throw new Refusal("E004", "Only the asker can judge this answer.");
                if (!r.type.equals("NORMAL")) throw new Refusal("E004", "Feedback is taken on normal answers only.");
                if (!r.useful.isEmpty()) throw new Refusal("E004", "Feedback on this answer has already been given.");
                if (!useful.equals("YES") && !useful.equals("NO")) throw new Refusal("E003", "is_useful must be YES or NO.");
                r.useful = useful;
                if (useful.equals("NO")) {
                    r.doubt.status = "REJECTED";
                    return ok("Your doubt has been sent back for clarification.", null);
                }
                return ok("Thank you for your feedback.", null);
            }
            case "SUBMIT_RESPONSE_RATING": {
                Resp r = resp(c);
                int rating = c.i("rating");
                if (r.doubt.asker != u && !r.doubt.likes.contains(u.seq)) throw new Refusal("E004", "Only the asker and +1 givers can rate this answer.");
                if (r.useful.isEmpty()) throw new Refusal("E004", "The asker's feedback on this answer is not given yet.");
                if (r.ratings.containsKey(u.seq)) throw new Refusal("E004", "You have already rated this answer.");
                if (rating < 1 || rating > 5) throw new Refusal("E003", "The rating must be from 1 to 5.");
                r.ratings.put(u.seq, rating);
                r.ratingComments.put(u.seq, c.p.getOrDefault("comments", ""));
                return ok("Thank you for rating the answer.", null);
            }
            case "SUBMIT_SOLUTION_REPLY": {
                Resp r = resp(c);
                if (!r.doubt.commentsAllowed) throw new Refusal("E004", "Comments are turned off for this doubt.");
                Reply reply = new Reply();
                reply.seq = ++nextSeq;
                reply.resp = r;
                reply.by = u;
                reply.text = dec(c.s("reply_text"));
                reply.on = LocalDateTime.now();
                r.doubt.comments.add(reply);
                replies.put(reply.seq, reply);
                return ok("Your comment has been posted.", m("reply_seq", reply.seq));
            }
            case "UPLOAD_SOLUTION_REPLY_FILE": {
                Reply reply = replies.get(c.i("reply_seq"));
                if (reply == null) throw new Refusal("E003", "Comment not found.");
                if (reply.by != u) throw new Refusal("E004", "Only the author can add images to a comment.");
                reply.attach.add(new Att(++nextSeq, dec(c.p.getOrDefault("description", "")), storeFile(c), "REPLY"));
                return ok("Image uploaded.", null);
            }
            case "UPDATE_PROFILE_PIC":
                u.pic = storeFile(c);
                return ok("Profile picture updated.", null);

            // ---- mentor (and coordinator) answering
            case "GET_BLOCKED_DOUBT": {
                Doubt d = lockOf(u);
                return ok(null, m("doubt_seq", d == null ? -1 : d.seq));
            }
            case "GET_UNSOLVED_DOUBTS": {
                Integer subject = c.opt("subject_seq") == null ? null : c.i("subject_seq");
                List<Doubt> open = newestFirst(d -> (d.status.equals("ACTIVE") || d.status.equals("BLOCKED")) && covers(u, d)
                        && (subject == null || d.subject.seq == subject));
                Collections.reverse(open);
                return page(open.stream().map(d -> row(d)).collect(Collectors.toList()), c);
            }
            case "GET_MY_ANSWERS": {
                Integer subject = c.opt("subject_seq") == null ? null : c.i("subject_seq");
                return page(answersOf(u, r -> subject == null || r.doubt.subject.seq == subject).stream()
                        .map(r -> row(r.doubt, "is_useful", r.useful, "rating", average(r))).collect(Collectors.toList()), c);
            }
            case "GET_DASHBOARD_METRICS": return ok(null, metrics(u, dashboardFilter(c)));
            case "SAVE_DOUBT_RATING": {
                staff(u);
                Doubt d = doubt(c);
                String clarity = c.s("sub_rating");
                int level = c.i("num_rating");
                if (!List.of("VERY_CLEAR", "CLEAR", "NOT_CLEAR", "SILLY").contains(clarity)) throw new Refusal("E003", "Invalid sub_rating.");
                if (level < 1 || level > 5) throw new Refusal("E003", "num_rating must be from 1 to 5.");
                d.clarity = clarity;
                d.level = level;
                return ok("Doubt rating saved.", null);
            }
            case "BLOCK_DOUBT": {
                staff(u);
                Doubt d = doubt(c), held = lockOf(u);
                if (d.status.equals("BLOCKED")) throw new Refusal("E004", "This doubt is locked by " + d.blockedBy.name + ".");
                if (!d.status.equals("ACTIVE")) throw new Refusal("E004", "This doubt is not open for answering.");
                if (held != null) throw new Refusal("E004", "You have already locked another doubt. Please answer it first.");
                d.status = "BLOCKED";
                d.blockedBy = u;
                d.blockedOn = u.lastLocked = LocalDateTime.now();
                return ok("The doubt is locked for you to answer.", null);
            }
            case "UNBLOCK_DOUBT": {
                Doubt d = doubt(c);
                if (!d.status.equals("BLOCKED")) throw new Refusal("E004", "This doubt is not locked.");
                if (d.blockedBy != u && !u.role.equals("COORDINATOR")) throw new Refusal("E004", "Only the mentor holding the lock or a coordinator can unlock it.");
                release(d, "ACTIVE");
                return ok("The doubt is unlocked.", null);
            }
            case "MARK_SPAM_DOUBT":
            case "MARK_ADVANCED_DOUBT": {
                Doubt d = doubt(c);
                if (d.blockedBy != u && !u.role.equals("COORDINATOR")) throw new Refusal("E004", "Lock the doubt first.");
                boolean spam = action.equals("MARK_SPAM_DOUBT");
                release(d, spam ? "SPAM" : "ADVANCED");
                return ok(spam ? "The doubt is marked as spam." : "The doubt is marked as advanced.", null);
            }
            case "SUBMIT_DOUBT_RESPONSE": {
                staff(u);
                Doubt d = doubt(c);
                String type = c.s("type");
                if (type.equals("NORMAL")) {
                    if (d.status.equals("BLOCKED") && d.blockedBy != u) throw new Refusal("E004", "This doubt is locked by " + d.blockedBy.name + ".");
                    if (d.blockedBy != u) throw new Refusal("E004", "Lock the doubt before answering it.");
                    release(d, "RESPONDED");
                } else if (type.equals("ADDNL")) {
                    role(u, "COORDINATOR");
                    if (d.status.equals("REJECTED") || d.status.equals("CLOSED")) d.status = "CLARIFIED";
                } else {
                    throw new Refusal("E003", "type must be NORMAL or ADDNL.");
                }
                Resp r = new Resp();
                r.seq = ++nextSeq;
                r.doubt = d;
                r.by = u;
                r.type = type;
                r.text = dec(c.s("response_text"));
                r.on = LocalDateTime.now();
                d.responses.add(r);
                responses.put(r.seq, r);
                return ok("Your answer has been submitted.", m("response_seq", r.seq));
            }
            case "SUBMIT_RESPONSE_FILE": {
                Resp r = resp(c);
                if (r.by != u) throw new Refusal("E004", "Only the author can add images to an answer.");
                r.attach.add(new Att(++nextSeq, dec(c.p.getOrDefault("description", "")), storeFile(c), "RESPONSE"));
                return ok("Image uploaded.", null);
            }

            // ---- coordinator
            case "SET_DOUBT_COMMENT_STATUS": {
                role(u, "COORDINATOR");
                Doubt d = doubt(c);
                d.commentsAllowed = yesNo(c.s("is_allowed"));
                return ok(d.commentsAllowed ? "Comments are turned on." : "Comments are turned off.", null);
            }
            case "SET_COMMENTS_DISPLAY_STATUS": {
                role(u, "COORDINATOR");
                Doubt d = doubt(c);
                d.commentsDisplayed = yesNo(c.s("status"));
                return ok(d.commentsDisplayed ? "The comment section is shown." : "The comment section is hidden.", null);
            }
            case "SET_COMMENT_STATUS": {
                role(u, "COORDINATOR");
                Reply reply = replies.get(c.i("reply_seq"));
                if (reply == null) throw new Refusal("E003", "Comment not found.");
                reply.status = activeInactive(c.s("status"));
                return ok(reply.status.equals("ACTIVE") ? "The comment is shown again." : "The comment is removed.", null);
            }
            case "SET_ANSWER_STATUS": {
                role(u, "COORDINATOR");
                Resp r = resp(c);
                r.status = activeInactive(c.s("status"));
                return ok(r.status.equals("ACTIVE") ? "The answer is shown again." : "The answer is hidden.", null);
            }
            case "GET_REJECTED_DOUBTS": {
                role(u, "COORDINATOR");
                String filter = c.s("filter_by");
                List<String> wanted = switch (filter) {
                    case "ALL" -> List.of("REJECTED", "CLOSED", "CLARIFIED");
                    case "UNRESOLVED" -> List.of("REJECTED");
                    case "CLOSED", "CLARIFIED" -> List.of(filter);
                    default -> throw new Refusal("E003", "Unknown filter_by " + filter + ".");
                };
                Integer subject = c.opt("subject_seq") == null ? null : c.i("subject_seq");
                return ok(null, newestFirst(d -> wanted.contains(d.status) && (subject == null || d.subject.seq == subject)).stream()
                        .map(d -> row(d, "rating", lastNormal(d) == null ? 0.0 : average(lastNormal(d))))
                        .collect(Collectors.toList()));
            }
            case "CLEAR_REJECTED_DOUBT": {
                role(u, "COORDINATOR");
                Doubt d = doubt(c);
                if (!d.status.equals("REJECTED")) throw new Refusal("E004", "Only a rejected doubt can be closed.");
                d.status = "CLOSED";
                return ok("The doubt is closed without clarification.", null);
            }
            case "GET_ALL_DOUBTS": {
                role(u, "COORDINATOR");
                String status = c.p.getOrDefault("status", "ALL");
                Predicate<Doubt> byStatus = switch (status) {
                    case "ALL" -> d -> true;
                    case "ANSWERED" -> d -> lastShown(d) != null;
                    case "UNANSWERED" -> d -> lastShown(d) == null;
                    case "BLOCKED" -> d -> d.status.equals("BLOCKED");
                    default -> throw new Refusal("E003", "Unknown status " + status + ".");
                };
                Predicate<Doubt> where = doubtFilter(c);
                LocalDate[] range = dates(c);
                return page(newestFirst(byStatus.and(where).and(d -> inRange(d.created, range))).stream()
                        .map(d -> row(d, "likes", d.likes.size())).collect(Collectors.toList()), c);
            }
            case "GET_ALL_MENTORS":
                return ok(null, activeMentors().stream().map(this::mentorRow).collect(Collectors.toList()));
            case "GET_MENTOR_SUMMARY_COUNTS": {
                int answered = 0, accepted = 0, rejected = 0, pending = 0;
                for (User mentor : activeMentors()) {
                    Map<String, Object> f = metrics(mentor, r -> true);
                    answered += (int) f.get("answered");
                    accepted += (int) f.get("accepted");
                    rejected += (int) f.get("rejected");
                    pending += (int) f.get("pending");
                }
                return ok(null, m("total_answered", answered, "accepted_count", accepted, "rejected_count", rejected, "pending", pending));
            }
            case "GET_MENTOR_SUMMARY": return ok(null, List.of(mentorRow(mentor(c))));
            case "GET_BLOCKED_DOUBT_DETAILS": {
                Doubt d = lockOf(mentor(c));
                return ok(null, d == null ? List.of() : List.of(row(d, "blocked_on", shown(d.blockedOn))));
            }
            case "GET_MENTOR_DETAILS": {
                User mentor = mentor(c);
                String filter = c.s("filter_by");
                Predicate<Resp> kind = switch (filter) {
                    case "ALL" -> r -> true;
                    case "PENDING" -> r -> r.useful.isEmpty();
                    case "ACCEPTED" -> r -> r.useful.equals("YES");
                    case "REJECTED" -> r -> r.useful.equals("NO");
                    default -> throw new Refusal("E003", "Unknown filter_by " + filter + ".");
                };
                Integer subject = c.opt("subject_seq") == null ? null : c.i("subject_seq");
                return ok(null, answersOf(mentor, kind.and(r -> subject == null || r.doubt.subject.seq == subject)).stream()
                        .map(r -> row(r.doubt, "rating", average(r), "is_accepted", r.useful.toLowerCase())).collect(Collectors.toList()));
            }
            case "DEACTIVATE_MENTOR":
            case "REMOVE_MENTOR": {
                role(u, "COORDINATOR");
                User mentor = mentor(c);
                if (!mentor.status.equals("ACTIVE")) throw new Refusal("E004", mentor.name + " is already " + mentor.status.toLowerCase() + ".");
                boolean suspend = action.equals("DEACTIVATE_MENTOR");
                mentor.status = suspend ? "SUSPENDED" : "REMOVED";
                Doubt held = lockOf(mentor);
                if (held != null) release(held, "ACTIVE");
                sessions.values().removeIf(seq -> seq == mentor.seq);
                return ok(mentor.name + (suspend ? " is suspended." : " is removed."), null);
            }
            case "GET_COORD_FOR_MENTOR":
                return ok(null, managers.getOrDefault(mentor(c).seq, Set.of()).stream()
                        .map(seq -> m("mentor_coord_seq", seq, "name", users.get(seq).name)).collect(Collectors.toList()));
            case "GET_ALL_COORDINATORS":
                return ok(null, users.values().stream().filter(x -> x.role.equals("COORDINATOR") && x.status.equals("ACTIVE"))
                        .map(x -> m("user_seq", x.seq, "name", x.name)).collect(Collectors.toList()));
            case "ADD_COORD_TO_MENTOR":
            case "REMOVE_COORDINATOR": {
                role(u, "COORDINATOR");
                User mentor = mentor(c), coord = users.get(c.i("coord_seq"));
                if (coord == null || !coord.role.equals("COORDINATOR")) throw new Refusal("E003", "Coordinator not found.");
                Set<Integer> set = managers.computeIfAbsent(mentor.seq, k -> new LinkedHashSet<>());
                if (action.equals("ADD_COORD_TO_MENTOR")) {
                    set.add(coord.seq);
                    return ok(coord.name + " now manages " + mentor.name + ".", null);
                }
                set.remove(coord.seq);
                return ok(coord.name + " no longer manages " + mentor.name + ".", null);
            }
            default:
                throw new Refusal("E005", "Unknown action " + action + ".");
        }
    }

    private Map<String, Object> login(Ctx c) {
        String id = c.s("user_id"), password = c.p.getOrDefault("password", "");
        User u = users.values().stream().filter(x -> x.email.equalsIgnoreCase(id)).findFirst().orElse(null);
        if (u == null || !u.password.equals(password)) throw new Refusal("E002", "Invalid email or password.");
        if (!u.status.equals("ACTIVE")) throw new Refusal("E002", "Your account is " + u.status.toLowerCase() + ". Please contact your coordinator.");
        byte[] token = new byte[16];
        random.nextBytes(token);
        c.newSession = HexFormat.of().formatHex(token);
        sessions.put(c.newSession, u.seq);
        return ok("Welcome, " + u.name + ".", m("user_seq", u.seq, "user_role", u.role, "name", u.name, "email", u.email,
                "profile_pic", url(c, u.pic), "batches", u.batches, "student_class", u.cls));
    }

    /** The doubt as GET_DOUBT_SOLUTION gives it, with the flags of the viewer u. */
    private Map<String, Object> solution(Doubt d, User u, Ctx c) {
        boolean student = u.role.equals("STUDENT");
        List<Map<String, Object>> answers = new ArrayList<>();
        for (Resp r : d.responses) {
            if (student && !r.status.equals("ACTIVE")) continue;
            Integer own = r.ratings.get(u.seq);
            answers.add(m("response_seq", r.seq, "response_text", enc(r.text), "responded_on", shown(r.on),
                    "responded_name", r.by.name, "response_type", r.type, "response_status", r.status,
                    "is_feedback", yes(!r.useful.isEmpty()), "is_rated", yes(own != null),
                    "rating", own != null ? (double) own : average(r), "is_accept", r.useful.toLowerCase(),
                    "resp_attach", r.attach.stream().map(a -> m("resp_attach_seq", a.seq, "resp_attach_desc", enc(a.desc),
                            "resp_attach_filename", url(c, a.file))).collect(Collectors.toList())));
        }
        List<Map<String, Object>> comments = d.comments.stream().filter(x -> x.status.equals("ACTIVE"))
                .map(x -> m("reply_seq", x.seq, "reply_text", enc(x.text), "reply_on", shown(x.on), "reply_by", x.by.name,
                        "response_seq", x.resp.seq, "reply_attach", x.attach.stream().map(a -> m("reply_attach_seq", a.seq,
                                "reply_attach_desc", enc(a.desc), "reply_attach_filename", url(c, a.file))).collect(Collectors.toList())))
                .collect(Collectors.toList());
        Map<String, Object> o = row(d,
                "workout_desc", enc(d.workout),
                "subtopic_seq", d.subtopic == null ? 0 : d.subtopic.seq,
                "subtopic_name", d.subtopic == null ? "" : d.subtopic.name,
                "type_code", d.type, "type_code_disp", codeName("TYPE_CODE", d.type),
                "source_code", d.source, "source_code_disp", codeName("SOURCE_CODE", d.source),
                "blocked_by", d.blockedBy == null ? 0 : d.blockedBy.seq,
                "blocked_by_name", d.blockedBy == null ? "" : d.blockedBy.name,
                "blocked_on", d.blockedOn == null ? "" : shown(d.blockedOn),
                "asked_by", d.asker == u ? "self" : "other",
                "student_name", d.asker.name, "student_class", d.asker.cls, "profile_pic", url(c, d.asker.pic),
                "is_bookmarked", yes(d.bookmarks.contains(u.seq)), "is_plus", yes(d.likes.contains(u.seq)),
                "comments_allowed", d.commentsAllowed ? "YES" : "NO",
                "comments_displayed", d.commentsDisplayed ? "YES" : "NO",
                "reply_allowed", d.commentsAllowed && lastShown(d) != null ? "YES" : "NO",
                "clarity", d.clarity, "level", d.level);
        o.put("doubt_attach", d.attach.stream().map(a -> m("doubt_file_desc", enc(a.desc), "doubt_attach_filename", url(c, a.file),
                "doubt_attach_type", a.type)).collect(Collectors.toList()));
        o.put("responses", answers);
        o.put("comments", comments);
        return o;
    }

    /** The keys every doubt list shares, then the extra key/value pairs given. */
    private Map<String, Object> row(Doubt d, Object... extra) {
        Map<String, Object> o = m("doubt_seq", d.seq, "doubt_desc", enc(d.text), "status", d.status, "like_count", d.likes.size(),
                "subject_seq", d.subject.seq, "subject_name", d.subject.name, "topic_seq", d.topic.seq, "topic_name", d.topic.name,
                "is_answered", yes(lastShown(d) != null), "created_on", shown(d.created));
        o.putAll(m(extra));
        return o;
    }

    private Map<String, Object> mentorRow(User mentor) {
        Map<String, Object> f = metrics(mentor, r -> true);
        int answered = (int) f.get("answered"), accepted = (int) f.get("accepted");
        return m("mentor_seq", mentor.seq, "name", mentor.name, "status", mentor.status,
                "last_locked", mentor.lastLocked == null ? "-" : shown(mentor.lastLocked),
                "total_answered", answered, "average_rating", f.get("average_rating"),
                "pc_accepted", answered == 0 ? 0.0 : Math.round(accepted * 1000.0 / answered) / 10.0,
                "accepted_count", accepted, "rejected_count", f.get("rejected"), "points_earned", f.get("points_earned"),
                "pending", f.get("pending"),
                "mentor_subjects", subjectsOf(mentor).stream().map(s -> m("subject_seq", s.seq, "subject_name", s.name)).collect(Collectors.toList()));
    }

    private Map<String, Object> metrics(User mentor, Predicate<Resp> filter) {
        List<Resp> mine = answersOf(mentor, filter);
        int accepted = (int) mine.stream().filter(r -> r.useful.equals("YES")).count();
        int rejected = (int) mine.stream().filter(r -> r.useful.equals("NO")).count();
        double rating = mine.stream().flatMap(r -> r.ratings.values().stream()).mapToInt(Integer::intValue).average().orElse(0);
        return m("answered", mine.size(), "accepted", accepted, "not_accepted", rejected, "rejected", rejected,
                "pending", mine.size() - accepted - rejected, "points_earned", 10 * accepted,
                "average_rating", Math.round(rating * 10) / 10.0);
    }

    /** GET_DASHBOARD_METRICS filters: the doubt's subject/topic/subtopic and the answer's date. */
    private Predicate<Resp> dashboardFilter(Ctx c) {
        Predicate<Doubt> where = doubtFilter(c);
        LocalDate[] range = dates(c);
        return r -> where.test(r.doubt) && inRange(r.on, range);
    }

    private Predicate<Doubt> doubtFilter(Ctx c) {
        Integer subject = c.opt("subject_seq") == null ? null : c.i("subject_seq");
        Integer topic = c.opt("topic_seq") == null ? null : c.i("topic_seq");
        Integer subtopic = c.opt("subtopic_seq") == null ? null : c.i("subtopic_seq");
        return d -> (subject == null || d.subject.seq == subject) && (topic == null || d.topic.seq == topic)
                && (subtopic == null || (d.subtopic != null && d.subtopic.seq == subtopic));
    }

    private static LocalDate[] dates(Ctx c) {
        try {
            return new LocalDate[] {
                    c.opt("from_date") == null ? null : LocalDate.parse(c.opt("from_date")),
                    c.opt("to_date") == null ? null : LocalDate.parse(c.opt("to_date"))};
        } catch (DateTimeParseException e) {
            throw new Refusal("E003", "Dates must be given as yyyy-MM-dd.");
        }
    }

    private static boolean inRange(LocalDateTime when, LocalDate[] range) {
        LocalDate day = when.toLocalDate();
        return (range[0] == null || !day.isBefore(range[0])) && (range[1] == null || !day.isAfter(range[1]));
    }

    // ---------------------------------------------------------------- look-ups and helpers

    private List<Doubt> newestFirst(Predicate<Doubt> filter) {
        List<Doubt> list = doubts.values().stream().filter(filter).collect(Collectors.toList());
        Collections.reverse(list);
        return list;
    }

    /** The user's NORMAL answers, newest first. */
    private List<Resp> answersOf(User u, Predicate<Resp> filter) {
        return responses.values().stream().filter(r -> r.by == u && r.type.equals("NORMAL")).filter(filter)
                .sorted((a, b) -> b.seq - a.seq).collect(Collectors.toList());
    }

    /** The latest ACTIVE answer (any type), or null. */
    private static Resp lastShown(Doubt d) {
        for (int i = d.responses.size() - 1; i >= 0; i--) if (d.responses.get(i).status.equals("ACTIVE")) return d.responses.get(i);
        return null;
    }

    private static Resp lastNormal(Doubt d) {
        for (int i = d.responses.size() - 1; i >= 0; i--) if (d.responses.get(i).type.equals("NORMAL")) return d.responses.get(i);
        return null;
    }

    /** As the app offers rating: on the latest answer, a NORMAL one, while the doubt is RESPONDED or REJECTED. */
    private static boolean unrated(Doubt d, User u) {
        Resp r = lastShown(d);
        return r != null && r.type.equals("NORMAL") && (d.status.equals("RESPONDED") || d.status.equals("REJECTED"))
                && !r.ratings.containsKey(u.seq);
    }

    private boolean waitingForRating(User u) {
        return doubts.values().stream().anyMatch(d -> d.asker == u && unrated(d, u));
    }

    private static double average(Resp r) {
        return Math.round(r.ratings.values().stream().mapToInt(Integer::intValue).average().orElse(0) * 10) / 10.0;
    }

    private Doubt lockOf(User u) {
        return doubts.values().stream().filter(d -> d.status.equals("BLOCKED") && d.blockedBy == u).findFirst().orElse(null);
    }

    private static void release(Doubt d, String status) {
        d.status = status;
        d.blockedBy = null;
        d.blockedOn = null;
    }

    private boolean covers(User u, Doubt d) {
        List<Integer> ts = u.covers.get(d.subject.seq);
        return ts != null && (ts.isEmpty() || ts.contains(d.topic.seq));
    }

    private List<Subject> subjectsOf(User u) {
        Collection<Integer> seqs = u.role.equals("STUDENT") ? u.subjects : u.covers.keySet();
        return seqs.stream().map(subjects::get).collect(Collectors.toList());
    }

    private List<User> activeMentors() {
        return users.values().stream().filter(x -> x.role.equals("MENTOR") && x.status.equals("ACTIVE")).collect(Collectors.toList());
    }

    private Subject subject(int seq) {
        Subject s = subjects.get(seq);
        if (s == null) throw new Refusal("E003", "Subject not found.");
        return s;
    }

    private Topic topic(int seq) {
        Topic t = topics.get(seq);
        if (t == null) throw new Refusal("E003", "Topic not found.");
        return t;
    }

    private Doubt doubt(Ctx c) {
        Doubt d = doubts.get(c.i("doubt_seq"));
        if (d == null) throw new Refusal("E003", "Doubt not found.");
        return d;
    }

    private Resp resp(Ctx c) {
        Resp r = responses.get(c.i("response_seq"));
        if (r == null) throw new Refusal("E003", "Answer not found.");
        return r;
    }

    private User mentor(Ctx c) {
        User u = users.get(c.i("mentor_seq"));
        if (u == null || !u.role.equals("MENTOR")) throw new Refusal("E003", "Mentor not found.");
        return u;
    }

    private static void role(User u, String role) {
        if (!u.role.equals(role)) throw new Refusal("E004", "This is for the " + role.toLowerCase() + " role only.");
    }

    private static void staff(User u) {
        if (u.role.equals("STUDENT")) throw new Refusal("E004", "This is for mentors and coordinators only.");
    }

    private String code(String type, String id) {
        if (codes.get(type).stream().noneMatch(v -> id.equals(v.get("param_id")))) throw new Refusal("E003", "Unknown " + type + " " + id + ".");
        return id;
    }

    private String codeName(String type, String id) {
        return codes.get(type).stream().filter(v -> id.equals(v.get("param_id"))).map(v -> (String) v.get("param_name")).findFirst().orElse(id);
    }

    private String storeFile(Ctx c) {
        if (c.file == null || c.file.length == 0) throw new Refusal("E003", "Missing INPUT_FILE.");
        String name = "img" + (++nextSeq) + ".jpeg";
        files.put(name, c.file);
        return name;
    }

    private static String url(Ctx c, String file) {
        return file.isEmpty() ? "" : c.base + "/files/" + file;
    }

    private static boolean yesNo(String v) {
        if (!v.equals("YES") && !v.equals("NO")) throw new Refusal("E003", "The value must be YES or NO.");
        return v.equals("YES");
    }

    private static String activeInactive(String v) {
        if (!v.equals("ACTIVE") && !v.equals("INACTIVE")) throw new Refusal("E003", "status must be ACTIVE or INACTIVE.");
        return v;
    }

    private static String yes(boolean b) {
        return b ? "yes" : "no";
    }

    private static String shown(LocalDateTime t) {
        return SHOWN.format(t);
    }

    /** Text the app sent URL-encoded once more: decoded to plain text (kept as is if it is not valid). */
    private static String dec(String s) {
        try { return URLDecoder.decode(s, StandardCharsets.UTF_8); } catch (IllegalArgumentException e) { return s; }
    }

    /** Text the app URL-decodes on reading. */
    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static Map<String, Object> ok(String msg, Object data) {
        Map<String, Object> o = m("status", "SUCCESS");
        if (msg != null) o.put("msg", msg);
        if (data != null) o.put("data", data);
        return o;
    }

    /** A page of rows by _start_row/_rows_page, with _total_rows. */
    private static Map<String, Object> page(List<Map<String, Object>> rows, Ctx c) {
        int start = Math.max(0, c.i("_start_row", 0)), size = Math.max(1, c.i("_rows_page", 20));
        Map<String, Object> o = ok(null, start >= rows.size() ? List.of() : rows.subList(start, Math.min(rows.size(), start + size)));
        o.put("_total_rows", rows.size());
        return o;
    }

    private static Map<String, Object> m(Object... kv) {
        Map<String, Object> o = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    // ---------------------------------------------------------------- tiny JSON

    private static String toJson(Object v) {
        StringBuilder sb = new StringBuilder();
        write(sb, v);
        return sb.toString();
    }

    private static void write(StringBuilder sb, Object v) {
        if (v == null) {
            sb.append("null");
        } else if (v instanceof String s) {
            sb.append('"');
            for (char ch : s.toCharArray()) {
                switch (ch) {
                    case '"' -> sb.append("\\\"");
                    case '\\' -> sb.append("\\\\");
                    case '\n' -> sb.append("\\n");
                    case '\r' -> sb.append("\\r");
                    case '\t' -> sb.append("\\t");
                    default -> {
                        if (ch < 0x20) sb.append(String.format("\\u%04x", (int) ch));
                        else sb.append(ch);
                    }
                }
            }
            sb.append('"');
        } else if (v instanceof Number || v instanceof Boolean) {
            sb.append(v);
        } else if (v instanceof Map<?, ?> map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : map.entrySet()) {
                if (!first) sb.append(',');
                first = false;
                write(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
            }
            sb.append('}');
        } else if (v instanceof Collection<?> list) {
            sb.append('[');
            boolean first = true;
            for (Object o : list) {
                if (!first) sb.append(',');
                first = false;
                write(sb, o);
            }
            sb.append(']');
        } else {
            write(sb, v.toString());
        }
    }

    /** Reads the seed: objects, arrays, strings, numbers, true/false/null. */
    private static final class JsonReader {
        private final String s;
        private int i;

        JsonReader(String s) { this.s = s; }

        Object value() {
            skip();
            char ch = s.charAt(i);
            if (ch == '{') {
                Map<String, Object> o = new LinkedHashMap<>();
                i++;
                skip();
                if (s.charAt(i) == '}') { i++; return o; }
                while (true) {
                    skip();
                    String key = (String) value();
                    skip();
                    expect(':');
                    o.put(key, value());
                    skip();
                    if (s.charAt(i++) == '}') return o;
                }
            }
            if (ch == '[') {
                List<Object> a = new ArrayList<>();
                i++;
                skip();
                if (s.charAt(i) == ']') { i++; return a; }
                while (true) {
                    a.add(value());
                    skip();
                    if (s.charAt(i++) == ']') return a;
                }
            }
            if (ch == '"') {
                StringBuilder sb = new StringBuilder();
                i++;
                while (s.charAt(i) != '"') {
                    char x = s.charAt(i++);
                    if (x == '\\') {
                        char e = s.charAt(i++);
                        switch (e) {
                            case 'n' -> sb.append('\n');
                            case 't' -> sb.append('\t');
                            case 'r' -> sb.append('\r');
                            case 'b' -> sb.append('\b');
                            case 'f' -> sb.append('\f');
                            case 'u' -> { sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; }
                            default -> sb.append(e);
                        }
                    } else {
                        sb.append(x);
                    }
                }
                i++;
                return sb.toString();
            }
            for (String word : List.of("true", "false", "null"))
                if (s.startsWith(word, i)) { i += word.length(); return word.equals("null") ? null : Boolean.valueOf(word); }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            if (start == i) throw new IllegalArgumentException("Bad JSON at " + i);
            String n = s.substring(start, i);
            return n.matches("-?\\d+") ? (Object) Long.parseLong(n) : (Object) Double.parseDouble(n);
        }

        private void skip() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }

        private void expect(char ch) {
            if (s.charAt(i++) != ch) throw new IllegalArgumentException("Expected " + ch + " at " + (i - 1));
        }
    }
}
