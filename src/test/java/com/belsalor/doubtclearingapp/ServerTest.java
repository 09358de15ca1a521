package com.belsalor.doubtclearingapp;

import android.app.Activity;
import android.widget.EditText;

import com.belsalor.doubtclearingapp.login.LoginActivity;
import com.belsalor.doubtclearingapp.splashscreen.SplashScreenActivity;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.DoubtServer;

/**
 * Screens run against the stand-in server, fresh from its seed for each test class, on the port
 * that res/values/strings.xml names.
 */
public abstract class ServerTest extends AppTest {

    protected static DoubtServer server;

    /**
     * The port of the app's base URL in res/values/strings.xml.
     */
    public static int port() throws IOException {
        Matcher matcher = Pattern.compile("\"production_url\"[^>]*>http://[^:]+:(\\d+)/")
                .matcher(new String(Files.readAllBytes(Paths.get("src/main/res/values/strings.xml")), StandardCharsets.UTF_8));
        matcher.find();
        return Integer.parseInt(matcher.group(1));
    }

    @BeforeClass
    public static void startServer() throws IOException {
        server = DoubtServer.start(port(), Paths.get("stubs/server/seed.json"));
    }

    /**
     * Starts the app from its launcher, passes the onboarding page and logs in; the screen the
     * login leads to.
     */
    protected static Activity launch(String email, String password) {
        SplashScreenActivity splash = start(SplashScreenActivity.class);
        splash.findViewById(R.id.button).performClick();
        LoginActivity login = follow(splash, LoginActivity.class);
        ((EditText) login.findViewById(R.id.editTextEmail)).setText(email);
        ((EditText) login.findViewById(R.id.editTextPassword)).setText(password);
        login.findViewById(R.id.buttonLogin).performClick();
        waitFor(login::isFinishing);
        return next(login);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Logs in on the Login screen and waits until the app leaves it or shows an alert.
     */
    protected static LoginActivity login(String email, String password) {
        LoginActivity login = start(LoginActivity.class);
        ((EditText) login.findViewById(R.id.editTextEmail)).setText(email);
        ((EditText) login.findViewById(R.id.editTextPassword)).setText(password);
        login.findViewById(R.id.buttonLogin).performClick();
        waitFor(() -> login.isFinishing() || alertMessage() != null);
        return login;
    }

    /**
     * A student asks a doubt through the stand-in as the app sends it (its text URL-encoded once),
     * of the subtopic if one is given; the doubt's seq.
     */
    protected static int ask(Api student, int subject, int topic, String text, int... subtopic) throws Exception {
        return student.call("SUBMIT_DOUBT", "subject_seq", String.valueOf(subject), "topic_seq", String.valueOf(topic),
                "subtopic_seq", subtopic.length == 0 ? "" : String.valueOf(subtopic[0]),
                "type_code", "CONCEPT", "source_code", "TEXTBOOK", "doubt_text", URLEncoder.encode(text, "UTF-8"),
                "workout_text", URLEncoder.encode("Tried it myself", "UTF-8")).getJSONObject("data").getInt("doubt_seq");
    }

    /**
     * A mentor locks the doubt and answers it as the app does (the answer URL-encoded once); the
     * answer's seq.
     */
    protected static int answer(Api mentor, int doubt, String html) throws Exception {
        mentor.call("BLOCK_DOUBT", "doubt_seq", String.valueOf(doubt));
        return mentor.call("SUBMIT_DOUBT_RESPONSE", "doubt_seq", String.valueOf(doubt), "type", "NORMAL",
                "response_text", URLEncoder.encode(html, "UTF-8")).getJSONObject("data").getInt("response_seq");
    }

    /**
     * Another user of the stand-in, in a session of its own, for what the run needs done outside
     * the screens under test (a mentor's answer, another student's +1).
     */
    protected static final class Api {
        private final HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

        public Api(String email, String password) throws Exception {
            call("APP_LOGIN", "user_id", email, "password", password);
        }

        public JSONObject call(String action, String... params) throws Exception {
            StringBuilder form = new StringBuilder("_action_code=" + action);
            for (int i = 0; i < params.length; i += 2) {
                form.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
            }
            return send(HttpRequest.BodyPublishers.ofString(form.toString()), "application/x-www-form-urlencoded");
        }

        public JSONObject upload(String action, byte[] jpeg, String... params) throws Exception {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            String[] all = new String[params.length + 2];
            System.arraycopy(params, 0, all, 0, params.length);
            all[params.length] = "_action_code";
            all[params.length + 1] = action;
            for (int i = 0; i < all.length; i += 2) {
                body.write(("--b\r\nContent-Disposition: form-data; name=\"" + all[i] + "\"\r\n\r\n" + all[i + 1] + "\r\n")
                        .getBytes(StandardCharsets.UTF_8));
            }
            body.write("--b\r\nContent-Disposition: form-data; name=\"INPUT_FILE\"; filename=\"1.jpeg\"\r\nContent-Type: image/jpeg\r\n\r\n"
                    .getBytes(StandardCharsets.UTF_8));
            body.write(jpeg);
            body.write("\r\n--b--\r\n".getBytes(StandardCharsets.UTF_8));
            return send(HttpRequest.BodyPublishers.ofByteArray(body.toByteArray()), "multipart/form-data; boundary=b");
        }

        private JSONObject send(HttpRequest.BodyPublisher body, String contentType) throws Exception {
            HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port() + "/api/mentor"))
                    .header("Content-Type", contentType).POST(body).build();
            JSONObject response = new JSONObject(client.send(request, HttpResponse.BodyHandlers.ofString()).body());
            if (!"SUCCESS".equals(response.getString("status"))) {
                throw new AssertionError(response.toString());
            }
            return response;
        }
    }
}
