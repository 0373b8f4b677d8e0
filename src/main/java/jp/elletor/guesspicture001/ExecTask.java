/*
 * Sends one HTTP POST per task from AsyncTask's background thread and returns the decoded reply on
 * the main thread. doInBackground writes the body, reads the whole response into memory and turns
 * any IOException into a null result. onPostExecute uses that null as the failure signal. The
 * listener must be set before the task finishes, or the result is dropped.
 */
package jp.elletor.guesspicture001;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts params[1] as UTF-8 to the address params[0] off the main thread and hands the reply's
 * text (the page's HTML) to the listener on the main thread. A failed request calls no listener.
 */
public class ExecTask extends AsyncTask<String, Void, String> {

    public interface Listener {
        void onSuccess(String result);
    }

    /**
     * May stay null, in which case onPostExecute drops even a successful reply.
     */
    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... params) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(params[0]).openConnection();
            connection.setRequestMethod("POST");
            // Without setDoOutput(true), getOutputStream cannot be used to send a request body.
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            out.write(params[1].getBytes("UTF-8"));
            out.close();

            // HttpURLConnection throws an IOException here for error statuses, so those also end
            // as a null result.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            // Copies the reply in chunks of up to 8192 bytes until read returns -1 at the end of
            // the stream; the whole body is held in memory.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                reply.write(buffer, 0, n);
            }
            in.close();
            // Always decoded as UTF-8, whatever charset the server declares.
            return reply.toString("UTF-8");
        } catch (IOException e) {
            Log.d("ExecTask", "" + e);
            return null;
        } finally {
            // The null check is needed because a bad URL or a failed openConnection throws before
            // connection is assigned.
            if (connection != null) connection.disconnect();
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (result != null && listener != null) {
            listener.onSuccess(result);
        }
    }
}
