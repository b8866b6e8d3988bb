package com.valvizo.launcher;

import static com.valvizo.launcher.ControlCenterSignInTest.firstPage;
import static com.valvizo.launcher.ControlCenterSignInTest.freePort;
import static com.valvizo.launcher.ControlCenterSignInTest.post;
import static com.valvizo.launcher.ControlCenterSignInTest.scratchDatabase;
import static com.valvizo.launcher.ControlCenterSignInTest.startGtx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valvizo.webtags.HeadTag;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The GTX web app as the build lays it out in target/valvizo/webapps/gtx (the pages, the images
 * and jQuery with jQuery UI from their webjars), served by a GTX started as in
 * ControlCenterSignInTest: the scripts and images the pages name are there, and every page the
 * Control Center menu offers the admin, and every Web Client tab of a demo user, renders without
 * an exception report.
 */
class GtxWebAppTest {

    private static final Pattern LINK = Pattern.compile("(?:href|src)\\s*=\\s*[\"'](/[^\"'#]*)[\"']");

    @TempDir
    Path home;

    @Test
    void builtWebAppServesJQueryAndButtonImagesAndEveryMenuPageRenders() throws Exception {
        String database = "valvizo_webapp_" + ProcessHandle.current().pid();
        int port = freePort();
        Process gtx = startGtx(home, database, port, "gtx.web.root=" + Path.of("target/valvizo/webapps/gtx").toAbsolutePath());
        try {
            String site = "http://127.0.0.1:" + port;
            HttpClient admin = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
            firstPage(admin, site + "/action/InitialAction", gtx, home);
            String controlCenter = post(admin, site + "/action/AdminLoginAction", "username=admin&password=admin");

            assertTrue(get(admin, site + HeadTag.jQUERY_JS_PATH).body().contains("jQuery v" + HeadTag.jQUERY_VERSION));
            assertTrue(get(admin, site + HeadTag.jQUERY_UI_PATH).body().contains("jQuery UI"));
            assertTrue(get(admin, site + HeadTag.jQUERY_BASE_PATH + "css/" + HeadTag.DEFAULT_jQUERY_CSS + "/jquery-ui-"
                    + HeadTag.jQUERY_UI_VERSION + ".custom.min.css").body().contains(".ui-widget"));
            // the button servlet finds the icon on the class path: the label moves right of it
            BufferedImage plain = image(admin, site + "/images/button?width=70&height=24&text=home");
            BufferedImage withIcon = image(admin, site + "/images/button?width=70&height=24&text=home&image=home.png");
            assertEquals(70, withIcon.getWidth());
            assertFalse(Arrays.equals(pixels(plain), pixels(withIcon)));
            // a size no page asks for, none at all or one too large to draw, is refused as a bad request
            assertEquals(400, get(admin, site + "/images/circle?width=0&height=10").statusCode());
            assertEquals(400, get(admin, site + "/images/circle?width=2000&height=2000").statusCode());
            assertEquals(400, get(admin, site + "/images/button?width=0&height=24&text=home").statusCode());
            assertEquals(400, get(admin, site + "/images/button?width=2000&height=2000&text=home").statusCode());
            assertEquals(400, get(admin, site + "/images/clock?width=0&height=17").statusCode());
            assertEquals(400, get(admin, site + "/images/corner?width=0&height=17").statusCode());

            crawl(admin, site, controlCenter);

            assertTrue(post(admin, site + "/action/paypoint/PayPointSaveAction", "payPointKey=1&reset_demo_data_action=x").contains("Demo Data Reset"));
            HttpClient user = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
            get(user, site + "/action/user/UserLoginAction");
            String jobs = post(user, site + "/action/user/UserLoginAction", "username=JSMITH&password=123&sign_in=x");
            assertTrue(jobs.contains(">Jay</span>"), jobs);
            crawl(user, site, jobs);
        } finally {
            gtx.destroy();
            gtx.waitFor(30, TimeUnit.SECONDS);
            scratchDatabase(database, false);
        }
    }

    /** Opens every action the page links to (but logout), then every file those pages name. */
    private static void crawl(HttpClient browser, String site, String page) throws Exception {
        Set<String> files = new TreeSet<>();
        for (String action : links(page)) {
            // AboutAction reads the Jetty logger's own level, which the node sets and GTXLauncher.main does not
            if (action.startsWith("/action/") && !action.contains("Logout") && !action.equals("/action/AboutAction")) {
                HttpResponse<String> response = get(browser, site + action);
                assertEquals(200, response.statusCode(), action);
                assertFalse(response.body().contains("EXCEPTION CHAIN"), action + ":\n" + response.body());
                links(response.body()).stream().filter(link -> !link.startsWith("/action/")).forEach(files::add);
            }
        }
        for (String file : files) {
            assertEquals(200, get(browser, site + file).statusCode(), file);
        }
    }

    private static Set<String> links(String page) {
        Set<String> links = new TreeSet<>();
        for (Matcher m = LINK.matcher(page); m.find(); ) {
            links.add(m.group(1).replace("&amp;", "&").replace(" ", "%20"));
        }
        return links;
    }

    private static HttpResponse<String> get(HttpClient browser, String uri) throws Exception {
        return browser.send(HttpRequest.newBuilder(URI.create(uri)).build(), HttpResponse.BodyHandlers.ofString());
    }

    private static BufferedImage image(HttpClient browser, String uri) throws Exception {
        byte[] png = browser.send(HttpRequest.newBuilder(URI.create(uri)).build(), HttpResponse.BodyHandlers.ofByteArray()).body();
        return ImageIO.read(new ByteArrayInputStream(png));
    }

    private static int[] pixels(BufferedImage image) {
        return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
    }
}
