package com.zalvetia.android.social.facebook;

import static org.junit.Assert.*;

import com.facebook.AccessToken;
import com.zalvetia.android.social.SocialException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FacebookEngineTest {

    private FacebookEngine engine;
    private FacebookSession session;
    private final String token = AccessToken.getCurrent();

    @Before
    public void setUp() {
        Graph.reset();
        engine = new FacebookEngine();
        session = new FacebookSession(RuntimeEnvironment.getApplication());
    }

    @Test
    public void readsFollowingNextPagesWithTheToken() throws Exception {
        Graph.reply("/me", "{\"id\":\"1\",\"first_name\":\"Ann\"}");
        Graph.reply("/me/friends", "{\"data\":[{\"id\":\"f1\"}],\"paging\":{\"next\":\"n\"}}");
        Graph.reply("/me/friends", "{\"data\":[{\"id\":\"f2\"}],\"paging\":{}}");
        Graph.reply("/a/photos", "{\"data\":[{\"id\":\"p1\"}],\"paging\":{\"next\":\"n\"}}");
        Graph.reply("/a/photos", "{\"data\":[{\"id\":\"p2\"}],\"paging\":{}}");
        Graph.reply("/me/albums", "{\"data\":[{\"id\":\"a\",\"name\":\"Trip\"}]}");
        Graph.reply("/p1", "{\"id\":\"p1\",\"width\":4}");

        assertEquals("Ann", engine.user(session, "me").firstName);
        assertEquals(System.getProperty("facebook.graph.endpoint") + "me/picture",
                engine.userPicture(session, "me"));
        assertEquals("f2", engine.friends(session, "me").get(1).id);
        assertEquals("p2", engine.getPhotoForAlbum(session, "a").get(1).id);
        assertEquals("Trip", engine.albums(session, "me").get(0).name);
        assertEquals(4, engine.getPhoto(session, "p1").width);

        assertEquals(7, Graph.requests.size());
        assertTrue(Graph.requests.get(2).startsWith("GET /me/friends?offset=5000&"));
        assertTrue(Graph.requests.get(4).contains("&offset=5000&"));
        assertTrue(Graph.requests.stream().allMatch(r -> r.contains("access_token=" + token)));
    }

    @Test
    public void writesFormsAndMultipartWithTheToken() throws Exception {
        Graph.reply("/me/feed", "{\"id\":\"f\"}");
        Graph.reply("/me/og.likes", "{\"id\":\"l\"}");
        Graph.reply("/me/albums", "{\"id\":\"a\"}");
        Graph.reply("/me/photos", "{\"id\":\"p\"}");

        engine.post(session, "me", "hi you", null, "http://x", null, null, null, null);
        assertTrue(engine.like(session, "o"));
        assertEquals("a", engine.createAlbum(session, "me", "Trip").id);
        assertEquals("p",
                engine.postPictureToWall(session, "me", "image/png", "PNG".getBytes()).id);

        assertEquals("POST /me/feed application/x-www-form-urlencoded; charset=UTF-8\n"
                + "message=hi+you&link=http%3A%2F%2Fx&access_token=" + token, Graph.requests.get(0));
        assertTrue(Graph.requests.get(1).endsWith("\nobject=o&access_token=" + token));
        assertTrue(Graph.requests.get(2).endsWith("\nname=Trip&access_token=" + token));
        String upload = Graph.requests.get(3);
        assertTrue(upload.startsWith("POST /me/photos multipart/form-data; boundary="));
        assertTrue(upload.contains("\"source\"\r\nContent-Type: image/png\r\n"));
        assertTrue(upload.contains("\r\n\r\nPNG\r\n"));
        assertTrue(upload.contains("\"access_token\"\r\n"));
        assertTrue(upload.contains("\r\n\r\n" + token + "\r\n"));
    }

    @Test
    public void answersOtherThan200Throw() {
        // an unread error answer must still free its connection
        for (int i = 0; i < 3; i++) {
            assertEquals("HTTP 404: Not Found", assertThrows(SocialException.class,
                    () -> engine.like(session, "o")).getMessage());
        }
    }
}
