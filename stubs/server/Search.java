// Part of the local replacement server (stubs/server): stands in for the web search pages the
// assistant reads, which can't be had for tests: DuckDuckGo's HTML results (html.duckduckgo.com
// /html/), Bing's (www.bing.com/search), Google's (www.google.com/search) and Google News
// (www.google.com/search?tbm=nws), and for the web pages they lead to, among them the fairy tale
// page of www.bajke.in.rs. Reach them through HostRouting, which passes the host asked for in
// X-Forwarded-Host. The pages come from data/pages.tsv and are served at their path; a search
// lists the pages a word of whose title the query names, in each engine's result markup; the news
// search lists the stories of data/news.tsv that the query names, else the newest ones.
package server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

final class Search {
    record Page(String path, String title, String[] paragraphs) {
    }

    record Story(int hours, String source, String headline, String lead) {
    }

    private final List<Page> pages = new ArrayList<>();
    private final List<Story> stories = new ArrayList<>();

    Search(Path dataDir) throws IOException {
        for (String[] f : rows(dataDir.resolve("pages.tsv"))) {
            pages.add(new Page(f[0], f[1], f[2].split("\\|")));
        }
        for (String[] f : rows(dataDir.resolve("news.tsv"))) {
            stories.add(new Story(Integer.parseInt(f[0]), f[1], f[2], f[3]));
        }
        stories.sort(Comparator.comparingInt(Story::hours));
    }

    private static List<String[]> rows(Path file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        if (Files.exists(file)) {
            for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                if (!line.isBlank() && !line.startsWith("#")) {
                    rows.add(line.split("\t"));
                }
            }
        }
        return rows;
    }

    boolean handles(IptvServer.Request r) {
        return r.path.equals("/html/") || r.path.equals("/html") || r.path.equals("/search")
                || r.path.matches("/vijesti/\\d+") || page(r.path) != null;
    }

    void handle(IptvServer.Request r) throws IOException {
        String q = r.param("q");
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(escape(q)).append("</title></head><body>");
        if (r.path.startsWith("/html")) {
            html.append("<div id=\"links\" class=\"results\">");
            for (Page p : found(q)) {
                html.append("<div class=\"result results_links web-result\"><h2 class=\"result__title\">")
                        .append("<a rel=\"nofollow\" class=\"result__a\" href=\"//duckduckgo.com/l/?uddg=")
                        .append(IptvServer.encode(r.base + p.path())).append("\">").append(escape(p.title()))
                        .append("</a></h2><a class=\"result__snippet\">").append(escape(snippet(p))).append("</a></div>");
            }
            html.append("</div>");
        } else if (r.path.equals("/search") && r.host.equals("www.bing.com")) {
            html.append("<ol id=\"b_results\">");
            for (Page p : found(q)) {
                html.append("<li class=\"b_algo\"><h2><a href=\"").append(r.base).append(p.path()).append("\">")
                        .append(escape(p.title())).append("</a></h2><div class=\"b_caption\"><p>")
                        .append(escape(snippet(p))).append("</p></div></li>");
            }
            html.append("</ol>");
        } else if (r.path.equals("/search") && r.param("tbm").equals("nws")) {
            html.append("<div id=\"search\">");
            List<Story> named = new ArrayList<>();
            for (Story s : stories) {
                if (names(q, s.headline())) {
                    named.add(s);
                }
            }
            for (Story s : named.isEmpty() ? stories : named) {
                html.append("<div class=\"SoaBEf\"><a href=\"").append(r.base).append("/vijesti/").append(stories.indexOf(s))
                        .append("\"><div class=\"n0jPhd\" role=\"heading\">").append(escape(s.headline()))
                        .append("</div></a><div class=\"MgUUmf\"><span>").append(escape(s.source()))
                        .append("</span></div><div class=\"OSrXXb\"><span>prije ").append(s.hours())
                        .append(" h</span></div></div>");
            }
            html.append("</div>");
        } else if (r.path.equals("/search")) {
            html.append("<div id=\"search\">");
            for (Page p : found(q)) {
                html.append("<div class=\"g\"><a href=\"").append(r.base).append(p.path()).append("\"><h3>")
                        .append(escape(p.title())).append("</h3></a><div class=\"VwiC3b\">")
                        .append(escape(snippet(p))).append("</div></div>");
            }
            html.append("</div>");
        } else if (r.path.startsWith("/vijesti/")) {
            int row = Integer.parseInt(r.path.substring("/vijesti/".length()));
            if (row >= stories.size()) {
                IptvServer.send(r.exchange, 404, "text/plain", "Not found");
                return;
            }
            html.append(article(stories.get(row).headline(), new String[] {stories.get(row).lead()}));
        } else {
            Page p = page(r.path);
            html.append(article(p.title(), p.paragraphs()));
        }
        IptvServer.send(r.exchange, 200, "text/html; charset=utf-8", html.append("</body></html>").toString());
    }

    private Page page(String path) {
        return pages.stream().filter(p -> p.path().equals(path)).findFirst().orElse(null);
    }

    private static String article(String title, String[] paragraphs) {
        StringBuilder html = new StringBuilder("<article><h1>").append(escape(title)).append("</h1>");
        for (String p : paragraphs) {
            html.append("<p>").append(escape(p)).append("</p>");
        }
        return html.append("</article>").toString();
    }

    /** The pages a word of whose title the query names, those naming more first. */
    private List<Page> found(String query) {
        List<Page> list = new ArrayList<>();
        for (Page p : pages) {
            if (names(query, p.title())) {
                list.add(p);
            }
        }
        list.sort(Comparator.comparingInt((Page p) -> -count(query, p.title())));
        return list;
    }

    private static boolean names(String query, String title) {
        return count(query, title) > 0;
    }

    /**
     * How many words of title (4 letters or more) a word of the query names: the same word in
     * another case ending (all but the last letter of the shorter alike), accents aside.
     */
    private static int count(String query, String title) {
        int n = 0;
        for (String t : words(title)) {
            for (String w : words(query)) {
                int same = 0;
                while (same < Math.min(t.length(), w.length()) && t.charAt(same) == w.charAt(same)) {
                    same++;
                }
                if (same >= Math.max(4, Math.min(t.length(), w.length()) - 1)) {
                    n++;
                    break;
                }
            }
        }
        return n;
    }

    private static List<String> words(String text) {
        String plain = Normalizer.normalize(text.toLowerCase(Locale.ROOT), Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        List<String> words = new ArrayList<>();
        for (String w : plain.split("[^\\p{L}\\p{N}]+")) {
            if (w.length() >= 4) {
                words.add(w);
            }
        }
        return words;
    }

    private static String snippet(Page p) {
        return p.paragraphs()[0].split("(?<=\\.)\\s(?=\\p{Lu})")[0];
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
