package quarivia;

import android.app.Activity;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Answers every connection on PORT with one line: this device's name, a comma, and the shared
 * paths (comma-joined, each followed by a comma). Only one runs at a time: a new one stops the last.
 */
public class ShareServer {
    public static final int PORT = 12346;
    private static final String TAG = "ShareServer";
    /** The latest server; the next one stops it and waits for its thread before listening. */
    private static ShareServer latest;

    private final String answer;
    private final Thread thread;
    private Thread previousThread;
    private ServerSocket serverSocket;
    private boolean stopped;

    public ShareServer(Activity activity, String files) {
        // files is inserted as given. For example, "/a,/b," gives the model name, then ",/a,/b,"
        // and a newline.
        answer = Build.MODEL + "," + files + "\n";
        // Held under the class lock so that two servers made at once cannot both miss each other.
        synchronized (ShareServer.class) {
            if (latest != null) {
                previousThread = latest.thread;
                // The old server stops listening here, but its port is freed only when its thread
                // ends. serve waits for that.
                latest.stop();
            }
            latest = this;
        }
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                serve();
            }
        }, "ShareServer");
        thread.start();
    }

    private void serve() {
        ServerSocket socket;
        try {
            // The port is free only once the previous server's thread has left accept(), even when
            // that server was stopped before this one was made.
            if (previousThread != null) {
                previousThread.join();
                previousThread = null;
            }
            socket = new ServerSocket();
            // Reuse lets the port be bound again while connections from the old socket are still
            // in TIME_WAIT.
            socket.setReuseAddress(true);
            // Uses the same lock as stop(). Either stop finds serverSocket and closes it, or this
            // code finds stopped and never binds.
            synchronized (ShareServer.class) {
                // A server stopped before it got here does not listen at all.
                if (stopped) {
                    socket.close();
                    return;
                }
                socket.bind(new InetSocketAddress(PORT));
                serverSocket = socket;
            }
        } catch (IOException | InterruptedException e) {
            Log.e(TAG, "Cannot listen on port " + PORT, e);
            return;
        }
        while (true) {
            // Clients are answered one at a time, each getting the line and then a close, so a
            // slow client delays the next.
            try (Socket client = socket.accept()) {
                OutputStream out = client.getOutputStream();
                out.write(answer.getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException e) {
                // accept throws once stop has closed the socket, and that is the only way out of
                // the loop.
                if (socket.isClosed()) {
                    return;
                }
                Log.w(TAG, "Answer failed", e);
            }
        }
    }

    public void stop() {
        synchronized (ShareServer.class) {
            // Set before closing so that a server still waiting to bind gives up.
            stopped = true;
            if (serverSocket != null) {
                try {
                    serverSocket.close();
                } catch (IOException e) {
                    Log.w(TAG, "Close failed", e);
                }
            }
        }
    }
}
