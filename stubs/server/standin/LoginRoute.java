package standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the content server's hybrid login: a POST to /login with the form fields "email"
 * and "password" is checked against the users of data/users.json; the answer is
 * {"status":"ok","role":...} or {"status":"error","message":...}.
 */
final class LoginRoute {
    private static final Pattern USER = Pattern.compile("\\{[^}]*\\}");
    private static final Pattern FIELD = Pattern.compile("\"(\\w+)\"\\s*:\\s*\"([^\"]*)\"");

    static void register(final StandInServer server) {
        server.on("POST", "/login", new StandInServer.Route() {
            @Override
            public String answer(String path, String query, String body) throws IOException {
                String users = new String(Files.readAllBytes(new File(server.data, "users.json").toPath()), StandardCharsets.UTF_8);
                for (Matcher user = USER.matcher(users); user.find(); ) {
                    Map<String, String> u = new HashMap<>();
                    for (Matcher field = FIELD.matcher(user.group()); field.find(); ) {
                        u.put(field.group(1), field.group(2));
                    }
                    if (u.get("email").equalsIgnoreCase(StandInServer.param(body, "email")) && u.get("password").equals(StandInServer.param(body, "password"))) {
                        return "{\"status\":\"ok\",\"role\":\"" + u.get("role") + "\"}";
                    }
                }
                return "{\"status\":\"error\",\"message\":\"Wrong e-mail or password\"}";
            }
        });
    }
}
