package standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the Twitter API (Twitter's servers can't be had here), under /twitter/ of the
 * stand-in server: the user timeline, follow, retweet and the OAuth token steps, answered in the
 * shapes twitter4j parses. Accounts are folders data/twitter/&lt;screen_name&gt;/ holding user.json
 * and one &lt;id&gt;.json per tweet. Follows and retweets are POSTs, so the server's posts record them.
 * A failed step (unknown account, tweet or verifier) drops the connection: the client gets an error.
 */
public class TwitterStandIn {
    private static final Map<String, String> callbacks = Collections.synchronizedMap(new HashMap<String, String>());
    private static final Set<String> verifiers = Collections.synchronizedSet(new HashSet<String>());

    static void register(final StandInServer server) {
        server.on("GET", "/twitter/1.1/statuses/user_timeline.json", new StandInServer.Route() {
            public String answer(String path, String query, String body) throws IOException {
                String account = "/twitter/" + StandInServer.param(query, "screen_name") + "/";
                File[] files = new File(server.data, account).listFiles();
                if (files == null) {
                    return null;
                }
                List<Long> ids = new ArrayList<>();
                for (File file : files) {
                    if (!file.getName().equals("user.json")) {
                        ids.add(Long.parseLong(file.getName().replace(".json", "")));
                    }
                }
                Collections.sort(ids, Collections.reverseOrder());
                int n = Math.min(ids.size(), Integer.parseInt(StandInServer.param(query, "count")));
                StringBuilder tweets = new StringBuilder("[");
                for (int i = 0; i < n; i++) {
                    tweets.append(i == 0 ? "" : ",").append(text(server, account + ids.get(i) + ".json"));
                }
                return tweets.append("]").toString();
            }
        });
        server.on("POST", "/twitter/1.1/friendships/create.json", new StandInServer.Route() {
            public String answer(String path, String query, String body) throws IOException {
                return text(server, "/twitter/" + StandInServer.param(body, "screen_name") + "/user.json");
            }
        });
        server.on("POST", "/twitter/1.1/statuses/retweet/", new StandInServer.Route() {
            public String answer(String path, String query, String body) throws IOException {
                String tweet = path.substring(path.lastIndexOf('/') + 1);
                for (File account : new File(server.data, "twitter").listFiles()) {
                    if (new File(account, tweet).isFile()) {
                        return text(server, "/twitter/" + account.getName() + "/" + tweet);
                    }
                }
                throw new IOException("no tweet " + tweet);
            }
        });
        server.on("POST", "/twitter/oauth/request_token", new StandInServer.Route() {
            public String answer(String path, String query, String body) throws IOException {
                String token = UUID.randomUUID().toString();
                callbacks.put(token, StandInServer.param(body, "oauth_callback"));
                return "oauth_token=" + token + "&oauth_token_secret=" + UUID.randomUUID() + "&oauth_callback_confirmed=true";
            }
        });
        // The authorization page: the user "allows" by following its link back to the app's callback.
        server.on("GET", "/twitter/oauth/authorize", new StandInServer.Route() {
            public String answer(String path, String query, String body) throws IOException {
                String token = StandInServer.param(query, "oauth_token");
                if (!callbacks.containsKey(token)) {
                    return null;
                }
                String verifier = UUID.randomUUID().toString();
                verifiers.add(verifier);
                return "<html><body><a href=\"" + callbacks.get(token) + "?oauth_token=" + token + "&amp;oauth_verifier="
                        + verifier + "\">Authorize app</a></body></html>";
            }
        });
        server.on("POST", "/twitter/oauth/access_token", new StandInServer.Route() {
            public String answer(String path, String query, String body) throws IOException {
                if (!verifiers.remove(StandInServer.param(body, "oauth_verifier"))) {
                    throw new IOException("unknown verifier");
                }
                return "oauth_token=" + UUID.randomUUID() + "&oauth_token_secret=" + UUID.randomUUID()
                        + "&user_id=4100200&screen_name=previewer";
            }
        });
    }

    /** A data file's text (with the server's address), or an error when there is none. */
    private static String text(StandInServer server, String path) throws IOException {
        byte[] bytes = server.file(path);
        if (bytes == null) {
            throw new IOException("no " + path);
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
