package com.zalvetia.android.social;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Consts;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.message.BasicNameValuePair;

/**
 * Builds a GET or POST request to a path under an endpoint. GET sends the parameters in the
 * query, POST in a form body, or in a multipart body once data has been added.
 */
public class HttpRequestBuilder {

    private final Uri endpoint;
    private String path;
    private boolean post;
    private final List<NameValuePair> params = new ArrayList<NameValuePair>();
    private MultipartEntityBuilder multipart;

    public HttpRequestBuilder(Uri endpoint) {
        this.endpoint = endpoint;
    }

    public HttpRequestBuilder get(String path) {
        this.path = path;
        post = false;
        return this;
    }

    public HttpRequestBuilder post(String path) {
        this.path = path;
        post = true;
        return this;
    }

    /**
     * Adds a required parameter.
     */
    public HttpRequestBuilder param(String name, String value) {
        return param(name, value, true);
    }

    /**
     * Adds a parameter. A null value leaves an optional parameter out; for a required one it is
     * an error.
     */
    public HttpRequestBuilder param(String name, String value, boolean required) {
        if (value != null) {
            params.add(new BasicNameValuePair(name, value));
        } else if (required) {
            throw new IllegalArgumentException("parameter " + name + " is required");
        }
        return this;
    }

    /**
     * Adds a file part; the request is then sent as multipart/form-data.
     */
    public HttpRequestBuilder data(String name, byte[] bytes, String mimeType) {
        if (multipart == null) {
            multipart = MultipartEntityBuilder.create();
        }
        multipart.addBinaryBody(name, bytes, ContentType.create(mimeType), name);
        return this;
    }

    public HttpUriRequest build() {
        Uri.Builder uri = endpoint.buildUpon().appendEncodedPath(path);
        if (!post) {
            for (NameValuePair param : params) {
                uri.appendQueryParameter(param.getName(), param.getValue());
            }
            return new HttpGet(uri.build().toString());
        }
        HttpPost request = new HttpPost(uri.build().toString());
        if (multipart != null) {
            ContentType text = ContentType.create("text/plain", Consts.UTF_8);
            for (NameValuePair param : params) {
                multipart.addTextBody(param.getName(), param.getValue(), text);
            }
            request.setEntity(multipart.build());
        } else {
            request.setEntity(new UrlEncodedFormEntity(params, Consts.UTF_8));
        }
        return request;
    }
}
