// Stand-in for the news service at http://newsapi.org/v2/ (everything and top-headlines): answers from
// the small article set in news-articles.json, next to this class on the class path.
package stubs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import stubs.StubServices.Reply;

/** The two news calls the app makes; the articles are read once and never change. */
final class NewsService {

    private record Article(String country, String category, String source, String title, String description,
                           String content, String url, String publishedAt) {
        Set<String> words() {
            return new HashSet<>(Arrays.asList((title + " " + description + " " + content)
                    .toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")));
        }
    }

    private final List<Article> articles = load();

    private static List<Article> load() {
        try (InputStream in = StubServices.class.getResourceAsStream("news-articles.json")) {
            if (in == null) throw new IllegalStateException("news-articles.json is not on the class path");
            JSONArray array = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("articles");
            List<Article> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject a = array.getJSONObject(i);
                list.add(new Article(a.getString("country"), a.getString("category"), a.getString("source"),
                        a.getString("title"), a.getString("description"), a.getString("content"),
                        a.getString("url"), a.getString("publishedAt")));
            }
            return list;
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("news-articles.json could not be read", e);
        }
    }

    /** Answers GET /v2/everything or /v2/top-headlines with the query {@code q}; null for any other path. */
    synchronized Reply call(String path, Map<String, String> q) {
        try {
            return answer(path, q);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private Reply answer(String path, Map<String, String> q) throws JSONException {
        if (!path.equals("/v2/everything") && !path.equals("/v2/top-headlines")) return null;
        String apiKey = q.get("apiKey");
        // Any non-blank key is accepted here, whereas NewsAPI rejects an unknown key with
        // apiKeyInvalid.
        if (apiKey == null || apiKey.isBlank()) {
            return error(401, "apiKeyMissing", "Your API key is missing. Append it to the URL with the apiKey param.");
        }
        Predicate<Article> wanted;
        if (path.equals("/v2/everything")) {
            String query = q.getOrDefault("q", "").trim();
            if (query.isEmpty()) return error(400, "parametersMissing", "Required parameters are missing: q.");
            // Parts split on "-" must all appear here, whereas in NewsAPI a leading "-" excludes a
            // word.
            List<String> terms = Arrays.stream(query.toLowerCase(Locale.ROOT).split("-"))
                    .map(String::trim).filter(t -> !t.isEmpty()).toList();
            wanted = a -> a.words().containsAll(terms);
        } else {
            // With neither country nor category, every article matches here, whereas NewsAPI
            // answers with parametersMissing.
            String country = q.get("country"), category = q.get("category");
            wanted = a -> (country == null || a.country().equalsIgnoreCase(country))
                    && (category == null || a.category().equalsIgnoreCase(category));
        }
        // All matches come back at once, and page, pageSize, sortBy, language and sources are
        // ignored, unlike NewsAPI.
        List<Article> found = articles.stream().filter(wanted)
                .sorted(Comparator.comparing((Article a) -> Instant.parse(a.publishedAt())).reversed()).toList();
        JSONArray list = new JSONArray();
        for (Article a : found) {
            // Articles carry no author, urlToImage or source id, unlike NewsAPI's.
            JSONObject o = new JSONObject();
            o.put("source", new JSONObject().put("name", a.source()));
            o.put("title", a.title());
            o.put("description", a.description());
            o.put("content", a.content());
            o.put("url", a.url());
            o.put("publishedAt", a.publishedAt());
            list.put(o);
        }
        JSONObject answer = new JSONObject();
        answer.put("status", "ok");
        answer.put("totalResults", found.size());
        answer.put("articles", list);
        return Reply.json(answer);
    }

    private static Reply error(int status, String code, String message) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("status", "error");
        o.put("code", code);
        o.put("message", message);
        return Reply.json(status, o);
    }
}
