// Stand-in for the university's attendance server: answers the app's API from seed.json and what
// was posted, keeping its state in memory. Not the real server.
package university;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class UniversityServer {
    public static final String SEED = "stubs/university/seed.json";
    /** The one picture answered for every seed student's photo_url: a plain placeholder. */
    public static final String PHOTO = "stubs/university/photo.png";
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");

    private final JSONObject seed;
    private final byte[] photoPng;
    private final HttpServer server;
    /** student number → check-ins {building_nm, check_time}, oldest first */
    private final Map<String, List<JSONObject>> checkins = new HashMap<>();
    /** "student/lecture_no/class_no/cur_week/attend_type" → state code */
    private final Map<String, Integer> attendance = new HashMap<>();
    /** "student/quiz_no" → answer */
    private final Map<String, String> answers = new HashMap<>();

    public UniversityServer(int port) throws Exception {
        seed = new JSONObject(new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8));
        photoPng = Files.readAllBytes(Paths.get(PHOTO));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/", this::handle);
        server.createContext("/photo/", this::photo);
    }

    public static void main(String[] args) throws Exception {
        UniversityServer server = new UniversityServer(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        server.start();
        System.out.println("University stand-in on " + server.url());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        JSONObject reply;
        try {
            synchronized (this) {
                reply = answer(exchange.getRequestURI().getPath(), form);
            }
        } catch (Exception e) {
            reply = error("error.api.badrequest");
        }
        send(exchange, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void photo(HttpExchange exchange) throws IOException {
        boolean known;
        try {
            known = find(seed.getJSONArray("students"), "photo_url", exchange.getRequestURI().getPath()) != null;
        } catch (Exception e) {
            known = false;
        }
        if (!known) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        send(exchange, "image/png", photoPng);
    }

    private static void send(HttpExchange exchange, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JSONObject ok(Object value) throws Exception {
        return new JSONObject().put("result", 1).put("result_msg_cd", "").put("value", value);
    }

    private static JSONObject error(String code) {
        try {
            return new JSONObject().put("result", 0).put("result_msg_cd", code);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONObject answer(String path, Map<String, String> form) throws Exception {
        String number = form.getOrDefault("user_key", "");
        JSONObject student = find(seed.getJSONArray("students"), "number", number);
        if (student == null || !"S".equals(form.get("user_type"))) {
            return error("error.api.tokeninvalid");
        }
        switch (path) {
            case "/api/regist":
                if (!student.getString("phone").equals(form.get("user_phone"))) {
                    return error("error.api.incorrect_phone");
                }
                if (!student.getString("name").equals(form.get("user_name"))) {
                    return error("error.api.incorrect_name");
                }
                return ok(new JSONObject().put("token", UUID.randomUUID().toString())
                        .put("new_univ_version_user_yn", student.getString("new_univ_version_user_yn"))
                        .put("use_attend_popup_yn", student.getString("use_attend_popup_yn")));
            case "/api/user":
                return ok(new JSONObject().put("phone_number", student.getString("phone"))
                        .put("dept_name", student.getString("dept")).put("photo_url", url() + student.getString("photo_url")));
            case "/api/survey":
                return survey(number);
            case "/api/checkin":
                return checkin(number, form.getOrDefault("qr_code", ""));
            case "/api/lecture":
                return ok(lecturesOfWeek(number));
            case "/api/attend":
                return attend(number, form);
            case "/api/attend/background":
                return attendBackground(number, form.getOrDefault("beacons", ""));
            case "/api/popquiz/list":
                return popQuizList(number);
            case "/api/popquiz":
                return popQuizzes(number, form);
            case "/api/popquiz/answer":
                answers.put(number + "/" + form.get("quiz_no"), form.getOrDefault("answer", ""));
                return ok(new JSONObject());
            case "/api/special/list":
                return specialList(number);
            case "/api/special/detail":
                JSONObject special = find(seed.getJSONArray("special_lectures"), "special_no", form.get("special_no"));
                JSONArray rows = special == null ? null : special.getJSONObject("records").optJSONArray(number);
                return rows == null ? error("error.api.nodata") : ok(rows);
            default:
                return error("error.api.unknown");
        }
    }

    private static JSONObject find(JSONArray items, String key, String value) throws Exception {
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).get(key).toString().equals(value)) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }

    private JSONObject survey(String number) throws Exception {
        String today = LocalDate.now().format(DAY);
        List<JSONObject> mine = checkins.getOrDefault(number, new ArrayList<>());
        JSONObject last = mine.isEmpty() ? null : mine.get(mine.size() - 1);
        boolean doneToday = last != null && last.getString("check_time").startsWith(today);
        return ok(new JSONObject().put("today_survey_yn", doneToday ? "Y" : "N")
                .put("last_building", doneToday ? last.getString("building_nm") : "")
                .put("last_check_time", doneToday ? last.getString("check_time") : ""));
    }

    private JSONObject checkin(String number, String qrCode) throws Exception {
        String building = "";
        if (!qrCode.isEmpty()) {
            JSONObject found = find(seed.getJSONArray("buildings"), "qr_code", qrCode);
            if (found == null) {
                return error("error.api.unknown_building_qr");
            }
            building = found.getString("name");
        }
        JSONObject record = new JSONObject().put("building_nm", building)
                .put("check_time", new SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date()));
        checkins.computeIfAbsent(number, k -> new ArrayList<>()).add(record);
        return ok(record);
    }

    private int curWeek() throws Exception {
        return (int) (ChronoUnit.DAYS.between(LocalDate.parse(seed.getString("semester_start")), LocalDate.now()) / 7) + 1;
    }

    /** The student's lectures of this week (Monday to Sunday), one entry a meeting day. */
    private JSONArray lecturesOfWeek(String number) throws Exception {
        LocalDate monday = LocalDate.now().with(DayOfWeek.MONDAY);
        JSONArray week = new JSONArray();
        JSONArray lectures = seed.getJSONArray("lectures");
        for (int i = 0; i < lectures.length(); i++) {
            JSONObject lecture = lectures.getJSONObject(i);
            if (!lecture.getJSONArray("students").toString().contains("\"" + number + "\"")) {
                continue;
            }
            JSONArray days = lecture.getJSONArray("days");
            for (int d = 0; d < days.length(); d++) {
                JSONObject entry = new JSONObject(lecture.toString());
                entry.remove("students");
                entry.remove("days");
                entry.remove("qr_code");
                entry.put("cur_week", curWeek());
                entry.put("lecture_date", monday.plusDays(days.getInt(d) - 1).format(DAY));
                String[] types = {"attend", "middle", "leave", "cert"};
                for (int t = 0; t < types.length; t++) {
                    Integer state = attendance.get(attendKey(number, lecture.getInt("lecture_no"), lecture.getInt("class_no"), curWeek(), t + 1));
                    entry.put("state_cd_" + types[t], state == null ? "" : String.valueOf(state));
                }
                week.put(entry);
            }
        }
        return week;
    }

    private static String attendKey(String number, int lectureNo, int classNo, int curWeek, int type) {
        return number + "/" + lectureNo + "/" + classNo + "/" + curWeek + "/" + type;
    }

    /** The student's lecture meeting today, if its number and class match. */
    private JSONObject lectureToday(String number, String lectureNo, String classNo) throws Exception {
        JSONArray week = lecturesOfWeek(number);
        String today = LocalDate.now().format(DAY);
        for (int i = 0; i < week.length(); i++) {
            JSONObject entry = week.getJSONObject(i);
            if (entry.getString("lecture_date").equals(today) && entry.get("lecture_no").toString().equals(lectureNo)
                    && entry.get("class_no").toString().equals(classNo)) {
                return entry;
            }
        }
        return null;
    }

    private static boolean hasBeacon(JSONObject lecture, String beacon) throws Exception {
        String letters = beacon.replaceAll("[^\\p{L}\\p{Nd}]", "");
        JSONArray names = lecture.getJSONArray("local_name");
        for (int i = 0; i < names.length(); i++) {
            if (!letters.isEmpty() && names.getString(i).replaceAll("[^\\p{L}\\p{Nd}]", "").equals(letters)) {
                return true;
            }
        }
        return lecture.getJSONArray("b_maddr").toString().contains("\"" + beacon + "\"");
    }

    /** Records attendance: 1 (present) up to start + later_min, 2 (late) after. */
    private JSONObject record(String number, JSONObject lecture, int type) throws Exception {
        LocalDateTime start = LocalDate.now().atTime(LocalTime.parse(lecture.getString("start_time")));
        int state = LocalDateTime.now().isAfter(start.plusMinutes(Integer.parseInt(lecture.getString("later_min")))) ? 2 : 1;
        attendance.put(attendKey(number, lecture.getInt("lecture_no"), lecture.getInt("class_no"), lecture.getInt("cur_week"), type), state);
        return new JSONObject().put("state_cd", state);
    }

    private JSONObject attend(String number, Map<String, String> form) throws Exception {
        JSONObject lecture = lectureToday(number, form.get("lecture_no"), form.get("class_no"));
        if (lecture == null || !String.valueOf(curWeek()).equals(form.get("cur_week"))) {
            return error("error.api.no_lecture");
        }
        int type = Integer.parseInt(form.getOrDefault("attend_type", "0"));
        JSONObject seedLecture = find(seed.getJSONArray("lectures"), "lecture_no", form.get("lecture_no"));
        boolean proof = type == 1 ? hasBeacon(lecture, form.getOrDefault("beacon", ""))
                : type == 4 && seedLecture.getString("qr_code").equals(form.get("qr_code"));
        return proof ? ok(record(number, lecture, type)) : error(type == 4 ? "error.api.qr_mismatch" : "error.api.beacon_mismatch");
    }

    /** Attends the student's lecture running now whose beacon is among the names found. */
    private JSONObject attendBackground(String number, String beacons) throws Exception {
        JSONArray week = lecturesOfWeek(number);
        String today = LocalDate.now().format(DAY);
        LocalTime now = LocalTime.now();
        for (int i = 0; i < week.length(); i++) {
            JSONObject lecture = week.getJSONObject(i);
            if (!lecture.getString("lecture_date").equals(today) || now.isBefore(LocalTime.parse(lecture.getString("start_time")))
                    || now.isAfter(LocalTime.parse(lecture.getString("end_time")))) {
                continue;
            }
            for (String beacon : beacons.split(";")) {
                if (!beacon.isEmpty() && hasBeacon(lecture, beacon)) {
                    return ok(record(number, lecture, 1).put("lecture_no", lecture.getInt("lecture_no"))
                            .put("class_no", lecture.getInt("class_no")).put("cur_week", lecture.getInt("cur_week")));
                }
            }
        }
        return error("error.api.no_lecture");
    }

    private JSONObject popQuizList(String number) throws Exception {
        JSONArray sessions = seed.getJSONArray("popquiz_sessions");
        JSONArray list = new JSONArray();
        for (int i = 0; i < sessions.length(); i++) {
            JSONObject session = sessions.getJSONObject(i);
            JSONObject lecture = find(seed.getJSONArray("lectures"), "lecture_no", session.get("lecture_no").toString());
            if (lecture.getJSONArray("students").toString().contains("\"" + number + "\"")) {
                list.put(new JSONObject().put("lecture_nm", lecture.getString("curriculum_nm"))
                        .put("day_no", session.getInt("day_no")).put("class_no", session.getInt("class_no")));
            }
        }
        return ok(list);
    }

    private JSONObject popQuizzes(String number, Map<String, String> form) throws Exception {
        JSONArray sessions = seed.getJSONArray("popquiz_sessions");
        JSONArray quizzes = new JSONArray();
        for (int i = 0; i < sessions.length(); i++) {
            JSONObject session = sessions.getJSONObject(i);
            if (session.get("day_no").toString().equals(form.get("day_no")) && session.get("class_no").toString().equals(form.get("class_no"))) {
                JSONArray seeded = session.getJSONArray("quizzes");
                for (int q = 0; q < seeded.length(); q++) {
                    JSONObject quiz = new JSONObject(seeded.getJSONObject(q).toString());
                    quizzes.put(quiz.put("answer", answers.getOrDefault(number + "/" + quiz.getInt("quiz_no"), "")));
                }
            }
        }
        return ok(quizzes);
    }

    private JSONObject specialList(String number) throws Exception {
        JSONArray specials = seed.getJSONArray("special_lectures");
        JSONArray list = new JSONArray();
        for (int i = 0; i < specials.length(); i++) {
            JSONObject special = specials.getJSONObject(i);
            if (special.getJSONObject("records").has(number)) {
                JSONObject item = new JSONObject(special.toString());
                item.remove("records");
                list.put(item);
            }
        }
        return ok(list);
    }
}
