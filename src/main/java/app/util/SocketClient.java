/*
 * Holds one lazily created TCP connection to the server whose address is stored under ipAddress,
 * and authenticates that connection by sending a token. Callers get the shared object through
 * Companion.getInstance, call connectAndAuthenticate, and finish with Companion.disconnect. That
 * call closes the streams and socket and drops the shared reference, so the next getInstance
 * builds a fresh client that reads the address again. connectAndAuthenticate opens a socket only
 * when none is held and otherwise reuses the open one; a rejection or an error closes it.
 */
package app.util;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;

import app.data.prefs.SharedPrefsStore;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

public final class SocketClient {
    public static final SocketClientCompanion Companion = new SocketClientCompanion(null);

    public static final class SocketClientCompanion {
        private SocketClientCompanion() {
        }

        public SocketClientCompanion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Creates the client on first use and returns the same object until clearInstance or
         * disconnect drops it.
         */
        public final SocketClient getInstance() {
            if (SocketClient.getInstance() == null) {
                SocketClient.setInstance(new SocketClient());
            }
            SocketClient socketClient = SocketClient.getInstance();
            if (socketClient != null) {
                return socketClient;
            }
            Intrinsics.throwNpe();
            throw null;
        }

        public final void clearInstance() {
            // Only drops the reference; unlike disconnect, it does not close the old client's open
            // socket.
            SocketClient.setInstance(null);
        }

        /**
         * Closes the shared client's connection, then drops it like clearInstance.
         */
        public final void disconnect() {
            SocketClient socketClient = SocketClient.getInstance();
            if (socketClient != null) {
                socketClient.disconnect();
            }
            clearInstance();
        }
    }

    private Socket socket;
    /**
     * Read once when the client is constructed, so a changed ipAddress preference takes effect
     * only after the instance is cleared and rebuilt.
     */
    private final String serverAddress = SharedPrefsStore.Companion.getInstance().getString("ipAddress", null);
    private DataOutputStream dataOutputStream;
    private OutputStream outputStream;
    private InputStream inputStream;

    public static final SocketClient getInstance() {
        return instance;
    }

    public static final void setInstance(SocketClient value) {
        instance = value;
    }

    private static SocketClient instance;

    /**
     * Closes the raw output, input and data streams and then the socket, and sets socket to null
     * so the next connectAndAuthenticate opens a new connection. The stream fields keep their old
     * references until a reconnect replaces them.
     */
    private void disconnect() {
        if (socket != null) {
            try {
                if (outputStream != null) {
                    OutputStream outputStream = this.outputStream;
                    if (outputStream != null) {
                        outputStream.close();
                    }
                }
                if (inputStream != null) {
                    InputStream inputStream = this.inputStream;
                    if (inputStream != null) {
                        inputStream.close();
                    }
                }
                if (dataOutputStream != null) {
                    DataOutputStream dataOutputStream = this.dataOutputStream;
                    if (dataOutputStream != null) {
                        dataOutputStream.close();
                    }
                }
                Socket socket = this.socket;
                if (socket != null) {
                    socket.close();
                }
                this.socket = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the token (connecting first if needed) and returns true when the server answers "OK";
     * any other answer or error closes the connection.
     */
    public final synchronized boolean connectAndAuthenticate(String token) {
        // synchronized serializes concurrent calls on the same client, so two threads cannot
        // interleave their writes and reads of the token exchange.
        Intrinsics.checkParameterIsNotNull(token, "token");
        boolean authSuccess;
        // A null socket means first use or an earlier disconnect, so this branch connects before
        // sending; otherwise the token is sent again over the open connection.
        if (socket == null) {
            try {
                socket = new Socket();
                Socket connectSocket = this.socket;
                if (connectSocket != null) {
                    // Uses port 5217 with a 5000 ms connect timeout; an unreachable host throws,
                    // and the catch returns false.
                    connectSocket.connect(new InetSocketAddress(serverAddress, 5217), 5000);
                }
                Socket timeoutSocket = this.socket;
                if (timeoutSocket != null) {
                    // Reads wait at most 3000 ms, so a silent server makes read throw
                    // SocketTimeoutException, which is handled as a failure.
                    timeoutSocket.setSoTimeout(3000);
                }
                Socket outputSocket = this.socket;
                outputStream = outputSocket != null ? outputSocket.getOutputStream() : null;
                Socket inputSocket = this.socket;
                inputStream = inputSocket != null ? inputSocket.getInputStream() : null;
                dataOutputStream = new DataOutputStream(outputStream);
                DataOutputStream dataOutputStream = this.dataOutputStream;
                if (dataOutputStream != null) {
                    Charset charset = Charsets.UTF_8;
                    // The token is sent as raw UTF-8 bytes with no length prefix or terminator.
                    byte[] bytes = token.getBytes(charset);
                    dataOutputStream.write(bytes);
                }
                if (dataOutputStream != null) {
                    dataOutputStream.flush();
                }
                byte[] buffer = new byte[2];
                InputStream inputStream = this.inputStream;
                // This is a single read of up to two bytes. A reply of OK, ok or Ok succeeds
                // because the comparison ignores case, while a read that returns only one byte
                // gives a one-character string that fails. At end of stream read returns -1, the
                // String constructor throws, and the catch reports false.
                Integer read = inputStream != null ? inputStream.read(buffer, 0, buffer.length) : null;
                if (read != null) {
                    int totalBytesRead = read;
                    String response = new String(buffer, 0, totalBytesRead, Charsets.UTF_8);
                    authSuccess = StringsKt.equals(response, "OK", true);
                    if (!authSuccess) {
                        disconnect();
                    }
                    return authSuccess;
                } else {
                    Intrinsics.throwNpe();
                    throw null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception closes the socket, so the next call reconnects from scratch.
                disconnect();
                return false;
            }
        } else {
            // Same exchange as the connect branch, reusing the streams stored by the earlier
            // connect.
            try {
                DataOutputStream dataOutputStream = this.dataOutputStream;
                if (dataOutputStream != null) {
                    Charset charset = Charsets.UTF_8;
                    byte[] bytes = token.getBytes(charset);
                    dataOutputStream.write(bytes);
                }
                if (dataOutputStream != null) {
                    dataOutputStream.flush();
                }
                byte[] buffer = new byte[2];
                InputStream inputStream = this.inputStream;
                Integer read = inputStream != null ? inputStream.read(buffer, 0, buffer.length) : null;
                if (read != null) {
                    int totalBytesRead = read;
                    String response = new String(buffer, 0, totalBytesRead, Charsets.UTF_8);
                    authSuccess = StringsKt.equals(response, "OK", true);
                    if (!authSuccess) {
                        disconnect();
                    }
                    return authSuccess;
                } else {
                    Intrinsics.throwNpe();
                    throw null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                disconnect();
                return false;
            }
        }
    }
}
