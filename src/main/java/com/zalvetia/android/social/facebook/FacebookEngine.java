/*
 * Wraps Facebook Graph API calls over HTTP. Each method that sends a request builds it against one
 * endpoint with createBuilder, attaches the session token with sign, and sends it through
 * executeRequest. The JSON reply then becomes model objects or a boolean. executeRequest is the
 * shared path: a non-200 status becomes a SocialException, and JSON failures reach the callers,
 * most of which rethrow them as IOException. Paged listings come in pairs: one method fetches a
 * single page into a caller-supplied list and reports whether more exist, and the other loops it
 * from offset 0 in steps of 5000.
 */
package com.zalvetia.android.social.facebook;

import android.net.Uri;

import com.zalvetia.android.social.HttpEngine;
import com.zalvetia.android.social.HttpRequestBuilder;
import com.zalvetia.android.social.SocialException;
import com.zalvetia.android.social.facebook.model.Album;
import com.zalvetia.android.social.facebook.model.Friend;
import com.zalvetia.android.social.facebook.model.Photo;
import com.zalvetia.android.social.facebook.model.User;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Facebook engine class. Provides functional implementation of operations with Facebook network.
 */
public class FacebookEngine extends HttpEngine {

    /**
     * Read once, when the class loads, from the system property facebook.graph.endpoint, falling
     * back to the public Graph URL; setting the property after that has no effect here.
     */
    private static final Uri ENDPOINT = Uri.parse(System.getProperty("facebook.graph.endpoint", "https://graph.facebook.com/"));

    /**
     * A new builder per call, so every request starts from ENDPOINT with no earlier parameters.
     */
    private HttpRequestBuilder createBuilder() {
        return new HttpRequestBuilder(ENDPOINT);
    }

    /**
     * Adds the session's token as access_token; every method here that sends a request passes its
     * builder through this before build().
     */
    private HttpRequestBuilder sign(FacebookSession session, HttpRequestBuilder builder) {
        return builder.param("access_token", session.getAccessToken(), false);
    }

    /**
     * Requires HTTP 200. For example, a 400 reply becomes a SocialException UNEXPECTED with the
     * message "HTTP 400: " plus the reason phrase. The body must parse as a JSON object; anything
     * else raises JSONException.
     */
    private JSONObject executeRequest(HttpUriRequest request)
            throws IOException, SocialException, JSONException {
        HttpResponse httpResponse = execute(request);
        StatusLine line = httpResponse.getStatusLine();
        if (line.getStatusCode() != HttpStatus.SC_OK) {
            throw new SocialException(
                    SocialException.ErrorCode.UNEXPECTED,
                    String.format("HTTP %d: %s",
                            line.getStatusCode(), line.getReasonPhrase()));
        }
        HttpEntity entity = httpResponse.getEntity();
        JSONObject response;
        try {
            String content = EntityUtils.toString(entity);
            response = new JSONObject(content);
        } finally {
            // Runs in finally, so the entity is consumed even when reading or parsing throws.
            entity.consumeContent();
        }
        return response;
    }

    /**
     * Requests only the id and name fields for the given id and builds the User from the reply.
     */
    public User user(FacebookSession session, String id)
            throws SocialException, IOException {

        HttpUriRequest request = sign(session, createBuilder().get(id)
                .param("fields", "id,name,first_name,last_name")
                ).build();

        try {
            JSONObject response = executeRequest(request);
            return User.parse(response);
        } catch (JSONException e) {
            // The JSONException is joined to the message by string concatenation with no
            // separator; it is not attached as the cause.
            throw new IOException("cannot parse JSON" + e);
        }
    }

    public String userPicture(FacebookSession session, String id)
            throws SocialException, IOException {
        return ENDPOINT.buildUpon().appendPath(id).appendPath("picture").toString();
    }

    public void post(FacebookSession session, String profileId, String message, String picture,
            String link, String name, String caption, String description, String source)
            throws SocialException, IOException {

        // Posts to profileId/feed; the reply is parsed only to check that it is a JSON object,
        // then discarded.
        HttpUriRequest request = sign(session, createBuilder()
                .post(profileId + "/feed")
                .param("message", message, false)
                .param("picture", picture, false)
                .param("link", link, false)
                .param("name", name, false)
                .param("caption", caption, false)
                .param("description", description, false)
                .param("source", source, false)
                ).build();
        try {
            executeRequest(request);
        } catch (JSONException e) {
            throw new IOException("cannot parse JSON" + e);
        }
    }

    /**
     * Returns true only when the data array's first element has a non-empty id. A JSON error is
     * swallowed and yields false, while HTTP failures still throw SocialException.
     */
    public boolean userLikes(FacebookSession session, String pageID)
            throws SocialException, IOException {
        boolean liked = false;
        try{
            HttpUriRequest request = sign(session, createBuilder().get("me/likes/" + pageID)).build();
            JSONObject response = executeRequest(request);
            JSONArray arr = response.getJSONArray("data");

            if (arr.length() > 0) {
                String id = arr.getJSONObject(0).getString("id");
                if (id != null && id.length() > 0) {
                    liked = true;
                }
            }
        } catch(JSONException e){}
        return liked;
    }

    public boolean like(FacebookSession session, String objectId)
            throws SocialException, IOException {

        try {
            // Publishes an og.likes action for objectId as the current user; the result depends
            // only on whether the reply carries an id.
            HttpUriRequest request = sign(session, createBuilder()
                    .post("me/og.likes")
                    .param("object", objectId)
                    ).build();

            JSONObject response = executeRequest(request);
            return response.has("id");
        } catch (JSONException e) {
            throw new IOException("cannot parse JSON" + e);
        }
    }

    public Album createAlbum(FacebookSession session, String userId, String albumName)
            throws IOException, SocialException {
        // Creates the album under userId/albums and returns it parsed from the creation reply.
        HttpUriRequest request = sign(session, createBuilder().post(userId + "/albums")
                .param("name", albumName,true)).build();
        JSONObject response;
        try {
            response = executeRequest(request);
             return Album.parse(response);
        } catch (JSONException e) {
            throw new IOException("Cannot parse JSON" + e);
        }
    }

    public Photo postPictureToWall(FacebookSession session, String userId,String dataMimeType, byte[] pictureStream)
            throws IOException, SocialException {
        // Sends the bytes under the field source with the given MIME type to userId/photos.
        HttpUriRequest request = sign(session, createBuilder().post(userId + "/photos")
                .data("source", pictureStream, dataMimeType)).build();
        JSONObject jsonObject;
        try {
            jsonObject = executeRequest(request);
            return Photo.parse(jsonObject);
        } catch (JSONException e) {
            throw new IOException("Cannot parse JSON" + e);
        }
    }

    public boolean friends(FacebookSession session, List<Friend> list, String id, String offset, String limit)
            throws SocialException, IOException {

        // Fetches one page of friends for id.
        HttpUriRequest request = sign(session, createBuilder().get(id + "/friends")
                        .param("offset", offset, false).param("limit", limit, false)).build();
        JSONObject response;
        try {
            response = executeRequest(request);
            // Friends are added before paging is read, so a reply without a paging object throws
            // IOException after the list has already grown.
            list.addAll(Friend.parseCollection(response));
            return response.getJSONObject("paging").has("next");
         } catch (JSONException e) {
            throw new IOException("cannot parse JSON" + e);
        }
    }

    public List<Friend> friends(FacebookSession session, String id)
            throws SocialException, IOException {
        List<Friend> list = new ArrayList<Friend>();
        int offset = 0;
        // Offsets advance 0, 5000, 10000 and so on. For example, 12000 friends take three
        // requests, stopping when the page at offset 10000 reports no next.
        while (friends(session, list, id, String.valueOf(offset), String.valueOf(5000))) {
            offset += 5000;
        }
        return list;
    }

    public boolean albums(FacebookSession session, List<Album> albums, String id, String offset, String limit)
            throws IOException, SocialException {

        // Fetches one page of albums for id.
        HttpUriRequest request = sign(session, createBuilder().get(id + "/albums")
                .param("offset", offset, false)
                .param("limit", limit, false)
                ).build();

        try {
            JSONObject response = executeRequest(request);

            albums.addAll(Album.parseCollection(response));
            // Paging is not followed: only the requested page is loaded.
            return false;
        } catch (JSONException e) {
            throw new IOException("cannot parse JSON" + e);
        }
    }

    public List<Album> albums(FacebookSession session, String id)
            throws IOException, SocialException {
        List<Album> returnedList = new ArrayList<Album>();
        int offset = 0;
        // Because the page method always returns false, this loop makes exactly one request:
        // offset 0, limit 5000.
        while (albums(session, returnedList, id, String.valueOf(offset), String.valueOf(5000))) {
            offset += 5000;
        }
        return returnedList;
    }

    public boolean getPhotoForAlbum(FacebookSession session, List<Photo> photos, String albumId, String offset, String limit)
            throws IOException, SocialException {

        // Same paging contract as the friends page method, but it asks only for the id, picture,
        // source, width and height fields.
        HttpUriRequest request = sign(session, createBuilder().get(albumId + "/photos")
                .param("fields", "id,picture,source,width,height")
                .param("offset", offset)
                .param("limit", limit))
                .build();
        JSONObject response;
        try {
            response = executeRequest(request);

            photos.addAll(Photo.parseCollection(response));
            // A reply without a paging object throws here, after the photos were already added to
            // the list.
            return response.getJSONObject("paging").has("next");

        } catch (JSONException e) {
            throw new IOException("Cannot parse JSON" + e);
        }
    }

    public List<Photo> getPhotoForAlbum(FacebookSession session, String albumId)
            throws IOException, SocialException {
        List<Photo> photos = new ArrayList<Photo>();
        int offset = 0;
        // Walks the album's photos in pages of 5000 until the reply reports no next page.
        while (getPhotoForAlbum(session, photos, albumId, String.valueOf(offset), String.valueOf(5000))) {
            offset += 5000;
        }
        return photos;
    }

    public Photo getPhoto(FacebookSession session, String photoId)
             throws IOException, SocialException {
        // Fetches a single photo with the same field set as the album listing.
        HttpUriRequest request = sign(session, createBuilder().get(photoId))
                .param("fields", "id,picture,source,width,height").build();
        JSONObject response;
        try {
            response = executeRequest(request);
            return Photo.parse(response);
        } catch (JSONException e) {
            throw new IOException("Cannot parse JSON" + e);
         }
     }
}
