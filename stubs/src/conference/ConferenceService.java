/*
 * Stand-in for the conference's web service, which can't be had here: a small working replacement
 * that the app talks to over HTTP on this machine (127.0.0.1:8765, as Service_Root_URL says). It
 * reads users, page HTML, notifications and quiz panels from stubs/conference-data.json, computes
 * every reply from them, and keeps what requests change (passwords, questions, answers) in memory
 * for its run. Times in the data are minutes from the service's start.
 *
 * Start it with:  mvn -q test-compile exec:java      (tests start it in-process)
 */
package conference;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConferenceService {

    public static final int PORT = 8765;
    public static final Path DATA = Paths.get("stubs", "conference-data.json");

    private final JsonObject data;
    private final HttpServer server;
    private final long start = System.currentTimeMillis();
    private long clockShift;
    private final List<JsonObject> panels = new ArrayList<>();
    private final List<JsonObject> questions = new ArrayList<>();
    /** Per user id: the options chosen, by question id. */
    private final Map<Integer, Map<Integer, String>> answers = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    public ConferenceService(Path dataFile, int port) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement panel : data.getAsJsonArray("panels")) {
            panels.add(panel.getAsJsonObject());
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public static ConferenceService start(Path dataFile, int port) throws IOException {
        ConferenceService service = new ConferenceService(dataFile, port);
        service.server.start();
        return service;
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Paths.get(args[0]) : DATA, PORT);
        System.out.println("Conference service listening on http://127.0.0.1:" + PORT + "/");
    }

    public void stop() {
        server.stop(0);
    }

    /** Moves the service's clock on, so that panels open and close and notifications expire. */
    public synchronized void advanceClock(long minutes) {
        clockShift += minutes * 60_000L;
    }

    private long now() {
        return System.currentTimeMillis() + clockShift;
    }

    private long at(JsonObject item, String key) {
        return start + item.get(key).getAsLong() * 60_000L;
    }

    private static String format(long time) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date(time));
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String route = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        JsonObject body = new JsonObject();
        if ("POST".equals(exchange.getRequestMethod())) {
            // JSON bodies are UTF-8; the app's Content-type names no charset.
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            body = text.trim().isEmpty() ? body : JsonParser.parseString(text).getAsJsonObject();
        }
        JsonObject reply;
        switch (route) {
            case "POST /Login/ValidateUser": reply = login(body); break;
            case "POST /Login/ForgotPassword": reply = forgotPassword(body); break;
            case "POST /Login/ChangePassword": reply = changePassword(body); break;
            case "POST /SitePage/GetPageContent": reply = pageContent(body); break;
            case "GET /Login/GetInitialNotificationMessage": reply = notifications(); break;
            case "POST /Questions/AddQuestion": reply = addQuestion(body); break;
            case "GET /Questions/GetAllQuestions": reply = allQuestions(query); break;
            case "GET /Questions/GetQuestion": reply = quizQuestion(query); break;
            case "POST /Questions/SubmitAnswer": reply = submitAnswer(body); break;
            default: reply = null;
        }
        byte[] bytes = reply == null ? new byte[0] : reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static JsonObject status(boolean ok, String messageKey, String message) {
        JsonObject status = new JsonObject();
        status.addProperty("StatusCode", ok ? "1" : "0");
        if (message != null) {
            status.addProperty(messageKey, message);
        }
        return status;
    }

    private static JsonObject serviceStatus(boolean ok, String message) {
        JsonObject reply = new JsonObject();
        reply.add("ServiceStatus", status(ok, ok ? "SuccessMessage" : "ErrorMessage", message));
        return reply;
    }

    private JsonObject user(String name) {
        for (JsonElement user : data.getAsJsonArray("users")) {
            if (text(user.getAsJsonObject(), "UserName").equals(name)) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject user(int id) {
        for (JsonElement user : data.getAsJsonArray("users")) {
            if (user.getAsJsonObject().get("UserID").getAsInt() == id) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private JsonObject login(JsonObject body) {
        JsonObject user = user(text(body, "UserName"));
        if (user == null || !text(user, "Password").equals(text(body, "Password"))) {
            return serviceStatus(false, "Invalid user name or password");
        }
        JsonObject reply = serviceStatus(true, null);
        reply.add("UserID", user.get("UserID"));
        reply.add("IsPwdChanged", user.get("IsPwdChanged"));
        reply.add("IsAdmin", user.get("IsAdmin"));
        reply.addProperty("MenuType", user.get("QuizUser").getAsBoolean() ? "Quiz" : "General");
        return reply;
    }

    private JsonObject forgotPassword(JsonObject body) {
        JsonObject user = user(text(body, "UserName"));
        if (user == null) {
            return serviceStatus(false, "Unknown user name");
        }
        String alphabet = "abcdefghjkmnpqrstuvwxyz23456789";
        StringBuilder password = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            password.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }
        user.addProperty("Password", password.toString());
        user.addProperty("IsPwdChanged", false);
        // In place of the e-mail the real service sends.
        System.out.println("Conference service: temporary password for " + text(user, "UserName") + ": " + password);
        return serviceStatus(true, "A temporary password has been sent to your e-mail address.");
    }

    private JsonObject changePassword(JsonObject body) {
        JsonObject user = user(number(text(body, "UserID")));
        if (user == null || !text(user, "Password").equals(text(body, "OldPassword"))) {
            return serviceStatus(false, "The current password is not correct.");
        }
        user.addProperty("Password", text(body, "NewPassword"));
        user.addProperty("IsPwdChanged", true);
        return serviceStatus(true, "Your password has been changed.");
    }

    private JsonObject pageContent(JsonObject body) {
        JsonElement content = data.getAsJsonObject("pages").get(text(body, "PageName"));
        if (content == null) {
            return serviceStatus(false, "Page not found");
        }
        JsonObject reply = serviceStatus(true, null);
        reply.add("Content", content);
        return reply;
    }

    private JsonObject notifications() {
        JsonArray inEffect = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("notifications")) {
            JsonObject notification = element.getAsJsonObject();
            if (at(notification, "From") <= now() && now() <= at(notification, "To")) {
                JsonObject item = new JsonObject();
                item.add("NotificationId", notification.get("NotificationId"));
                item.add("NotificationMessage", notification.get("NotificationMessage"));
                item.addProperty("FromDate", format(at(notification, "From")));
                item.addProperty("ToDate", format(at(notification, "To")));
                inEffect.add(item);
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("Notifications", inEffect);
        return reply;
    }

    private JsonObject addQuestion(JsonObject body) {
        String question = text(body, "Question").trim();
        boolean ok = !question.isEmpty() && user(text(body, "UserName")) != null;
        if (ok) {
            JsonObject stored = new JsonObject();
            stored.addProperty("QuesID", questions.size() + 1);
            stored.addProperty("Question", question);
            stored.addProperty("UserName", text(body, "UserName"));
            questions.add(stored);
        }
        return status(ok, ok ? "SuccessMessage" : "ErrorMessage",
                ok ? "Your question has been posted." : "The question could not be posted.");
    }

    private JsonObject allQuestions(Map<String, String> query) {
        String name = query.getOrDefault("UserName", "");
        JsonObject user = user(name);
        boolean admin = user != null && user.get("IsAdmin").getAsBoolean();
        boolean ascending = !"false".equalsIgnoreCase(query.get("isAscendingFlag"));
        JsonArray list = new JsonArray();
        for (int i = 0; i < questions.size(); i++) {
            JsonObject question = questions.get(ascending ? i : questions.size() - 1 - i);
            if (admin || text(question, "UserName").equals(name)) {
                JsonObject item = new JsonObject();
                item.add("QuesID", question.get("QuesID"));
                item.add("Question", question.get("Question"));
                list.add(item);
            }
        }
        JsonObject reply = new JsonObject();
        JsonObject status = new JsonObject();
        status.addProperty("StatusCode", list.size() > 0 ? 1 : 0);
        if (list.size() == 0) {
            status.addProperty("ErrorMessage", "No questions found.");
        }
        reply.add("ServiceStatus", status);
        reply.add("allQuestions", list);
        return reply;
    }

    // ---- Quiz ----

    /** The panel that opened last, or null before the first one opens. */
    private JsonObject currentPanel() {
        JsonObject current = null;
        for (JsonObject panel : panels) {
            if (at(panel, "Start") <= now()) {
                current = panel;
            }
        }
        return current;
    }

    private JsonObject panel(int id) {
        for (JsonObject panel : panels) {
            if (panel.get("PanelID").getAsInt() == id) {
                return panel;
            }
        }
        return null;
    }

    private boolean isLast(JsonObject panel) {
        return panels.get(panels.size() - 1) == panel;
    }

    private String completed(JsonObject panel) {
        return isLast(panel) ? "You have completed the quiz. Thank you for taking part!"
                : "You have completed the panel " + text(panel, "PanelName") + ".";
    }

    /** The index of the user's first unanswered question of the panel, or -1 when all are answered. */
    private int nextQuestion(int userId, JsonObject panel) {
        JsonArray list = panel.getAsJsonArray("questions");
        Map<Integer, String> chosen = answers.getOrDefault(userId, new HashMap<>());
        for (int i = 0; i < list.size(); i++) {
            if (!chosen.containsKey(list.get(i).getAsJsonObject().get("QuestionID").getAsInt())) {
                return i;
            }
        }
        return -1;
    }

    private boolean isQuizUser(int userId) {
        JsonObject user = user(userId);
        return user != null && user.get("QuizUser").getAsBoolean();
    }

    private JsonObject quizQuestion(Map<String, String> query) {
        int userId = number(query.getOrDefault("userid", ""));
        JsonObject reply = new JsonObject();
        if (!isQuizUser(userId)) {
            reply.add("serviceMessage", status(false, "ErrorMessage", "The quiz is open to quiz participants only."));
            return reply;
        }
        JsonObject panel = currentPanel();
        if (panel == null) {
            reply.add("serviceMessage", status(true, "SuccessMessage", "The quiz has not started yet."));
            reply.addProperty("IsFinalQuestion", false);
            reply.addProperty("IsFinalPanel", false);
            return reply;
        }
        reply.add("PanelID", panel.get("PanelID"));
        reply.add("PanelName", panel.get("PanelName"));
        reply.add("PanelDescription", panel.get("PanelDescription"));
        reply.addProperty("PanelStartTime", format(at(panel, "Start")));
        JsonArray list = panel.getAsJsonArray("questions");
        int index = nextQuestion(userId, panel);
        if (index < 0) {
            reply.add("serviceMessage", status(true, "SuccessMessage", completed(panel)));
            reply.addProperty("IsFinalQuestion", true);
            reply.addProperty("IsFinalPanel", isLast(panel));
            return reply;
        }
        JsonObject question = list.get(index).getAsJsonObject();
        JsonArray options = question.getAsJsonArray("Options");
        reply.add("serviceMessage", status(true, "SuccessMessage", "Question " + (index + 1) + " of " + list.size()));
        reply.add("QuestionID", question.get("QuestionID"));
        reply.add("Question", question.get("Question"));
        for (int i = 0; i < 4; i++) {
            reply.add("Option" + (i + 1), options.get(i));
        }
        reply.addProperty("QuestionSequence", index + 1);
        reply.addProperty("IsCurrentQuestion", true);
        reply.addProperty("IsFinalQuestion", index == list.size() - 1);
        reply.addProperty("IsFinalPanel", isLast(panel));
        return reply;
    }

    private JsonObject submitAnswer(JsonObject body) {
        int userId = number(text(body, "UserId"));
        JsonObject panel = panel(number(text(body, "PanelID")));
        int index = panel == null || !isQuizUser(userId) || at(panel, "Start") > now() ? -1 : nextQuestion(userId, panel);
        JsonObject reply = new JsonObject();
        boolean current = index >= 0 && panel.getAsJsonArray("questions").get(index).getAsJsonObject()
                .get("QuestionID").getAsInt() == number(text(body, "QuestionID"));
        boolean timeUp = current && now() > at(panel, "End");
        reply.addProperty("IsTimeUp", timeUp);
        if (!current || timeUp) {
            reply.add("svcMessage", status(false, "ErrorMessage", timeUp
                    ? "Time is up for this panel." : "This is not your current question."));
            reply.addProperty("IsFinalQuestion", false);
            reply.addProperty("IsFinalPanel", false);
            return reply;
        }
        answers.computeIfAbsent(userId, id -> new HashMap<>()).put(number(text(body, "QuestionID")), text(body, "SelectedOption"));
        boolean finalQuestion = index == panel.getAsJsonArray("questions").size() - 1;
        String message = finalQuestion ? completed(panel) : "Your answer has been submitted.";
        reply.add("svcMessage", status(true, "SuccessMessage", message));
        reply.addProperty("IsFinalQuestion", finalQuestion);
        reply.addProperty("IsFinalPanel", isLast(panel));
        return reply;
    }
}
