/*
 * Serves one HTML page from an OkHttp MockWebServer, runs LinkPreviewTask on its URL and checks
 * the Link handed to onSuccess. The page has both a <title> and an og:title, an HTML entity inside
 * the title, and a site-relative og:image. Together these pin which title wins, that entities are
 * decoded, and that the image URL is resolved against the page.
 */
package cn.rongcloud.rce.share.linktask;

import static org.junit.Assert.assertEquals;

import cn.rongcloud.rce.share.model.Link;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LinkPreviewTaskTest {

    @Test
    public void previewTakesTitleDescriptionAndResolvedImageOfThePage() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("<html><head><title>Fallback</title>"
                + "<meta property=\"og:title\" content=\"Quarterly &amp; plans\">"
                + "<meta name=\"description\" content=\"What we do next\">"
                + "<meta property=\"og:image\" content=\"/img/cover.png\"></head></html>"));
        server.start();
        // An array so the anonymous callback can set it; it stays null unless onSuccess runs.
        final Link[] link = new Link[1];
        // All three outcomes count down, so the wait also ends on failure or a malformed URL, and
        // the assertions below then fail.
        final CountDownLatch done = new CountDownLatch(1);

        new LinkPreviewTask(RuntimeEnvironment.getApplication(), server.url("/news/1").toString(), new Callback() {
            public void onSuccess(Link linkData) {
                link[0] = linkData;
                done.countDown();
            }

            public void onFailed() {
                done.countDown();
            }

            public void onMalformedUrl() {
                done.countDown();
            }
        }).start();

        done.await(10, TimeUnit.SECONDS);
        server.shutdown();
        assertEquals("Quarterly & plans", link[0].getTitle());
        assertEquals("What we do next", link[0].getDescription());
        // /img/cover.png must resolve against the page's host and port to this server's absolute
        // URL.
        assertEquals(server.url("/img/cover.png").toString(), link[0].getImageUrl());
    }
}
