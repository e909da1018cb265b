/*
 * Fetches one URL on the calling thread and reports the outcome through OnDownloadFinishListener,
 * which must be non-null; the progress listener may be null. With writeToFile set, the body is
 * streamed into the cache file held by DownloadManagerDbStorage, resuming from its current length,
 * and success reports the file's absolute path. Otherwise the body is read as text, gunzipped when
 * the server says so, and reported as a JSONObject, a JSONArray or the raw StringBuilder.
 * Interruption and I/O failures are reported with false and the exception.
 */
package com.helpshift.downloader;

import android.util.Log;

import com.helpshift.storage.DownloadManagerDbStorage;
import com.helpshift.storage.StorageFactory;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadRunnable implements Runnable {
    private static final String TAG = DownloadRunnable.class.getSimpleName();
    private String urlString;
    private URL url;
    private boolean writeToFile;
    private boolean isNoMedia;
    private String downloadDirectoryPath;
    private OnDownloadFinishListener onDownloadFinishListener;
    private OnProgressChangedListener onProgressChangedListener;

    /**
     * Every field is assigned before the URL is parsed, so the listeners and urlString survive a
     * bad URL. url then stays null and run reports the MalformedURLException instead of
     * connecting.
     */
    @SuppressWarnings("SameParameterValue")
    public DownloadRunnable(String url, boolean writeToFile, boolean isNoMedia, String directory, OnDownloadFinishListener onDownloadFinishListener, OnProgressChangedListener onProgressChangedListener) {
        try {
            urlString = url;
            this.writeToFile = writeToFile;
            this.isNoMedia = isNoMedia;
            downloadDirectoryPath = directory;
            this.onDownloadFinishListener = onDownloadFinishListener;
            this.onProgressChangedListener = onProgressChangedListener;
            this.url = new URL(url);
        } catch (MalformedURLException e) {
            Log.d(TAG, "Malformed URL ", e);
        }
    }

    public void run() {
        if (url == null) {
            onDownloadFinishListener.onDownloadFinish(false, urlString, new MalformedURLException(urlString));
            return;
        }

        // Lowers the priority of whichever thread is executing run, not of the thread that built
        // this object.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        HttpURLConnection urlConnection = null;
        InputStream inStream = null;
        FileOutputStream fileOutputStream = null;
        try {

            // Interruption is checked only here, before connecting; Thread.interrupted also clears
            // the flag, and the catch below reports the failure.
            if(Thread.interrupted()){
                throw new InterruptedException();
            }

            urlConnection = (HttpURLConnection) url.openConnection();
            DownloadManagerDbStorage downloadStorage = new DownloadManagerDbStorage(StorageFactory.getInstance().keyValueStorage, downloadDirectoryPath, isNoMedia);
            File file = downloadStorage.getCachedFile(urlString);
            // The cached file's current length is the resume offset; an absent or empty file gives
            // 0, which requests the whole body.
            long fileSize = file.length();
            // Asks only for the bytes after those already cached, so a partial file resumes. The
            // file is opened in append mode to match, unless the server ignores the range and
            // sends the whole body (200, not 206): then the body replaces the cached bytes.
            urlConnection.setRequestProperty("Range", "bytes=" + fileSize + "-");

            inStream = urlConnection.getInputStream();

            if (writeToFile) {
                // With a resumed range this is only the remaining byte count, and -1 when the
                // server gives no length.
                int totalFileSize = urlConnection.getContentLength();
                byte[] buffer = new byte[1024];
                int bufferLength;

                if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                    fileSize = 0;
                }
                fileOutputStream = new FileOutputStream(file, fileSize > 0);
                while ((bufferLength = inStream.read(buffer, 0, 1024)) != -1) {
                    if (bufferLength < 0) {
                        throw new EOFException();
                    }
                    fileOutputStream.write(buffer, 0, bufferLength);
                    // Progress is measured against the whole file: with 400 bytes cached and a
                    // content length of 600, writing 200 more gives 600 / (600 + 400) * 100 = 60.
                    // After a non-206 reply fileSize is 0, so the divisor is the full body length.
                    long percentage = (long) (((float) file.length() / (totalFileSize + fileSize)) * 100);
                    if (onProgressChangedListener != null) {
                        onProgressChangedListener.onProgressChanged(urlString, (int) percentage);
                    }
                }

                // Closed before the finish is reported, so a failed close is reported instead.
                fileOutputStream.close();
                //Delete entry from database
                downloadStorage.removeCachedFile(urlString);
                String fileAbsolutePath = file.getAbsolutePath();

                onDownloadFinishListener.onDownloadFinish(true, urlString, fileAbsolutePath);
                Thread.interrupted();

            } else {
                // Only a header key spelled exactly "Content-Encoding" and only its first value
                // are checked. The reassigned inStream is the one the finally block closes.
                Map<String, List<String>> headers = urlConnection.getHeaderFields();
                for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
                    if (entry.getKey() != null && entry.getKey().equals("Content-Encoding")) {
                        List<String> values = entry.getValue();
                        if (values.get(0).equalsIgnoreCase("gzip")) {
                            inStream = new GZIPInputStream(inStream);
                        }
                    }
                }

                InputStreamReader streamReader = new InputStreamReader(inStream);
                StringBuilder response = new StringBuilder();
                BufferedReader rd = new BufferedReader(streamReader);
                String line;
                try {
                    // readLine drops line terminators, so lines are joined without separators;
                    // JSON parsing is unaffected.
                    while ((line = rd.readLine()) != null) {
                        response.append(line);
                    }
                } catch (IOException ex) {
                    Log.d(TAG, "IO Exception ex", ex);
                    throw ex;
                }

                // Parsing tries an object first, then an array, then falls back to the raw text,
                // so the listener gets one of three types. For example "[1,2]" fails as a
                // JSONObject and arrives as a JSONArray.
                try {
                    JSONObject responseJson = new JSONObject(response.toString());
                    onDownloadFinishListener.onDownloadFinish(true, urlString, responseJson);
                } catch (JSONException ex) {
                    try {
                        JSONArray responseJson = new JSONArray(response.toString());
                        onDownloadFinishListener.onDownloadFinish(true, urlString, responseJson);
                    } catch (JSONException ex2) {
                        onDownloadFinishListener.onDownloadFinish(true, urlString, response);
                    }
                }
            }

        } catch (InterruptedException ex) {
            onDownloadFinishListener.onDownloadFinish(false, urlString, ex);
            Log.d(TAG, "Exception Interrupted", ex);
        } catch (IOException ex) {
            onDownloadFinishListener.onDownloadFinish(false, urlString, ex);
            Log.d(TAG, "Exception IO", ex);
        } finally {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException ex) {
                    onDownloadFinishListener.onDownloadFinish(false, urlString, ex);
                    Log.d(TAG, "Exception IO", ex);
                }

            }

            if (urlConnection != null) {
                urlConnection.disconnect();
            }

            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException ex) {
                    onDownloadFinishListener.onDownloadFinish(false, urlString, ex);
                    Log.d(TAG, "Exception IO", ex);
                }
            }

        }
    }
}
