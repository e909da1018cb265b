/*
 * Exercises FacebookEngine against a Graph server started before each test. The tests read a user,
 * friends and albums page by page, write posts, likes, albums and photos, and check that answers
 * other than 200 turn into SocialException.
 */
package com.zalvetia.android.social.facebook;

import static org.junit.Assert.*;

import com.facebook.GraphApi;
import com.zalvetia.android.social.SocialException;
import com.zalvetia.android.social.facebook.model.Album;
import com.zalvetia.android.social.facebook.model.Friend;
import com.zalvetia.android.social.facebook.model.Photo;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Against the Graph stand-in, which refuses every request without the session's token. */
@RunWith(RobolectricTestRunner.class)
public class FacebookEngineTest {

    private FacebookEngine engine;
    private FacebookSession session;

    @Before
    public void setUp() throws Exception {
        // The server starts before the engine and session are made; the session takes its app id
        // and callback URL from the test application's resources.
        GraphApi.start();
        engine = new FacebookEngine();
        session = new FacebookSession(RuntimeEnvironment.getApplication());
    }

    @Test
    public void readsPageByPage() throws Exception {
        assertEquals("Sam", engine.user(session, "me").firstName);
        assertEquals(System.getProperty("facebook.graph.endpoint") + "me/picture",
                engine.userPicture(session, "me"));

        List<Friend> friends = new ArrayList<>();
        // With three friends, the page at offset 0 with limit 2 returns true and the page at
        // offset 2 returns false. Both calls append to the same list, so entry 2 comes from the
        // second page.
        assertTrue(engine.friends(session, friends, "me", "0", "2"));
        assertFalse(engine.friends(session, friends, "me", "2", "2"));
        assertEquals("Cleo Park", friends.get(2).name);
        assertEquals(3, engine.friends(session, "me").size());

        Album album = engine.albums(session, "me").get(0);
        assertEquals("My worlds", album.name);
        List<Photo> photos = new ArrayList<>();
        // The call fills photos even though it returns false, since get(0) then reads from that
        // list.
        assertFalse(engine.getPhotoForAlbum(session, photos, album.id, "0", "1"));
        assertEquals(1, engine.getPhoto(session, photos.get(0).id).width);
    }

    @Test
    public void writesFormsAndMultipart() throws Exception {
        engine.post(session, "me", "hi you", null, "http://x", null, null, null, null);
        assertFalse(engine.userLikes(session, "o"));
        // The server keeps the like, so userLikes turns from false to true within the test.
        assertTrue(engine.like(session, "o"));
        assertTrue(engine.userLikes(session, "o"));

        // The ampersand and the accented letters must reach the server and come back unchanged
        // through albums.
        String name = "Trip & été";
        Album album = engine.createAlbum(session, "me", name);
        assertTrue(engine.albums(session, "me").stream()
                .anyMatch(a -> a.id.equals(album.id) && a.name.equals(name)));

        byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0, (byte) 0xff};
        Photo posted = engine.postPictureToWall(session, album.id, "image/png", bytes);
        engine.postPictureToWall(session, album.id, "image/png", bytes);
        List<Photo> photos = new ArrayList<>();
        // Two photos are posted, so a page of one returns true and holds the first photo posted.
        assertTrue(engine.getPhotoForAlbum(session, photos, album.id, "0", "1"));
        assertEquals(posted.id, photos.get(0).id);
        assertEquals("data:image/png;base64," + Base64.getEncoder().encodeToString(bytes),
                photos.get(0).source);
    }

    @Test
    public void answersOtherThan200Throw() {
        // an unread error answer must still free its connection
        for (int i = 0; i < 3; i++) {
            // Each of the three tries needs a connection, which HttpEngine.execute frees by
            // buffering and closing the response, even this unread 404 answer.
            assertEquals("HTTP 404: Not Found", assertThrows(SocialException.class,
                    () -> engine.user(session, "nobody")).getMessage());
        }
    }
}
