/*
 * Runs a two-stage client login on its own worker thread and then keeps reading pushed packets
 * until the link ends. The worker first sends a login request to the configured login server and
 * reads the reply, which supplies a key and a user server address. It then logs in to that user
 * server and loops, handing every packet it reads to PacketDispatcher. LoginState and the session
 * flags set by cancelLogin, logout and the timeout tasks decide which callback is posted through
 * eventHandler when the loop ends. An optional reconnect then waits on waitLock, with the wait
 * length set by wakeupCount, and calls login again.
 */
package com.weldazo.sdk.qplus.api.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.weldazo.sdk.qplus.storage.ByteUtils;
import com.weldazo.sdk.qplus.util.Logger;
import com.weldazo.sdk.qplus.message.ElementType;
import com.weldazo.sdk.qplus.message.NoticeType;
import com.weldazo.sdk.qplus.net.Connection;
import com.weldazo.sdk.qplus.net.ConnectionFactory;
import com.weldazo.sdk.qplus.net.HandlerRegistry;
import com.weldazo.sdk.qplus.net.KeepAliveReceiver;
import com.weldazo.sdk.qplus.net.PacketDispatcher;
import com.weldazo.sdk.qplus.packet.PacketEvent;
import com.weldazo.sdk.qplus.packet.PacketListener;
import com.weldazo.sdk.qplus.packet.PacketType;
import com.weldazo.sdk.qplus.packet.incoming.CancelLoginPacket;
import com.weldazo.sdk.qplus.packet.incoming.ErrorPacket;
import com.weldazo.sdk.qplus.packet.incoming.LoginOutPacket;
import com.weldazo.sdk.qplus.packet.incoming.LoginPacket;
import com.weldazo.sdk.qplus.packet.incoming.LoginSuccessPacket;
import com.weldazo.sdk.qplus.packet.incoming.IncomingPacket;
import com.weldazo.sdk.qplus.packet.incoming.NotifyPushMsgPacket;
import com.weldazo.sdk.qplus.packet.incoming.RespLoginPacket;
import com.weldazo.sdk.qplus.protocol.writer.ReqLoginPacket;
import com.weldazo.sdk.qplus.protocol.writer.ReqUserLoginPacket;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Process-wide singleton reached through getInstance; all login attempts, the listener
 * registration and the network receiver hang off this one object.
 */
public final class LoginManager {
    /**
     * Posts listener callbacks; built in the constructor with no Looper argument, so it binds to
     * the Looper of the thread that first calls getInstance.
     */
    protected Handler eventHandler;

    /**
     * Held by reference as given to setListeners; each dispatch iterates over a snapshot of it.
     */
    protected List<QPlusGeneralListener> listeners;

    private Context context;

    private LoginSession session;

    private String token;

    private boolean autoReconnect = false;

    /**
     * Guards loginState, autoReconnect and the session reference while a login starts or is torn
     * down.
     */
    private Object stateLock = new Object();

    /**
     * Monitor a finished worker waits on before reconnecting; login, disconnect and
     * NetworkReceiver notify it to cut the wait short.
     */
    private Object waitLock = new Object();

    /**
     * Credit of short reconnect waits: login adds 5 for a manual call, NetworkReceiver adds 3,
     * disconnect adds 1, and each short wait takes 1.
     */
    private AtomicInteger wakeupCount = new AtomicInteger(0);

    private NetworkReceiver networkReceiver;

    private NoticeListener packetListener;

    private static LoginManager instance;

    /**
     * Login server host name, resolved through InetAddress at the start of each attempt, so it
     * must be assigned before login is called.
     */
    public static String serverHost = "";

    private static int serverPort = 8888;

    /**
     * Four bytes passed as the first build argument of both the login server and the user server
     * request packets.
     */
    private static byte[] clientVersion = new byte[4];

    static {
        clientVersion[0] = 0x33;
        clientVersion[1] = 0x30;
        clientVersion[2] = 0x30;
        clientVersion[3] = 0x30;
    }

    /**
     * Shared across attempts: IDLE lets a new login start, VALIDATING covers both handshakes,
     * CONNECTING means the read loop is running.
     */
    public static int loginState = LoginState.IDLE;

    /**
     * The value of loginState when a session ends picks between a logout event (1026) and a login
     * failure event (1030).
     */
    static final class LoginState {
        public static final int IDLE = 1;

        public static final int VALIDATING = 2;

        public static final int CONNECTING = 3;
    }

    protected LoginManager() {
        // Overrides dispatchMessage, so each message is handled here directly and the what code
        // chooses the callback sent to every listener.
        eventHandler = new Handler() {
            @Override
            public final void dispatchMessage(Message msg) {
                if (listeners != null) {
                    // Copying to an array lets listeners be added or removed during a callback
                    // without disturbing this loop.
                    Object[] ls = listeners.toArray();

                    switch (msg.what) {
                        // Codes used in this class: 1024 success, 1025 canceled, 1026 logout, 1028
                        // new notice, 1030 login failed; other codes are ignored.
                        case 1024:
                            for (Object l : ls) {
                                ((QPlusGeneralListener) l).onLoginSuccess((Boolean) msg.obj);
                            }
                            break;
                        case 1030:
                            for (Object l : ls) {
                                ((QPlusGeneralListener) l).onLoginFailed((LoginError) msg.obj);
                            }
                            break;
                        case 1026:
                            for (Object l : ls) {
                                ((QPlusGeneralListener) l).onLogout((LoginError) msg.obj);
                            }
                            break;
                        case 1025:
                            for (Object l : ls) {
                                ((QPlusGeneralListener) l).onLoginCanceled();
                            }
                            break;
                        case 1028:
                            for (Object l : ls) {
                                ((QPlusGeneralListener) l).onNewNotice();
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        };

        // Registered once, since the constructor only runs from getInstance.
        packetListener = new NoticeListener();
        PacketDispatcher.addListener(packetListener);
    }

    /**
     * Turns dispatched packets into events; only enterprise notices produce a callback, and error
     * code 1 is only logged.
     */
    final class NoticeListener implements PacketListener {
        private LoginManager outer = LoginManager.this;

        @Override
        public final void onEvent(PacketEvent e) {
            IncomingPacket msg = e.getPacket();

            if (msg instanceof LoginSuccessPacket) {
            } else if (msg instanceof ErrorPacket) {
                // Code 1 is the ErrorPacket the worker always dispatches during teardown.
                if (((ErrorPacket) msg).getErrorCode() == 1) {
                    Logger.info("Login", "Network disconnected");
                }
            } else if (msg instanceof LoginOutPacket) {
            } else if (msg instanceof CancelLoginPacket) {
            } else if (msg instanceof NotifyPushMsgPacket) {
                NotifyPushMsgPacket npm = (NotifyPushMsgPacket) msg;

                // Posts 1028 so listeners get onNewNotice on the handler's thread rather than on
                // the dispatcher's thread.
                if (npm.getType() == NoticeType.ENT_NOTICE.ordinal()) {
                    outer.eventHandler.sendEmptyMessage(1028);
                }
            }
        }
    }

    /**
     * 设置上下文
     *
     * @param context
     */
    public final void setContext(Context context) {
        this.context = context;
    }

    /**
     * 设置token
     *
     * @param token
     */
    public final void setToken(String token) {
        this.token = token;
    }

    /**
     * Synchronized so two threads calling it first cannot build two managers and register two
     * packet listeners.
     */
    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }

        return instance;
    }

    /**
     * 设置事件监听
     *
     * @param listeners 监听列表
     */
    public final void setListeners(Vector<QPlusGeneralListener> listeners) {
        // A later change to the passed Vector is seen by dispatch, since no copy is made.
        this.listeners = listeners;
    }

    /**
     * 登录
     *
     * @param strIdentify 身份标识
     * @param auto        首次登录或自动重新登录
     */
    public final void login(String strIdentify, boolean auto) {
        // The wake-up runs before the checks below, so even a rejected or duplicate call still
        // shortens a pending reconnect wait; a manual call adds five short-wait credits.
        synchronized (waitLock) {
            if (!auto) {
                int count = 5;

                while (count > 0) {
                    wakeupCount.incrementAndGet();
                    count--;
                }
            }

            waitLock.notifyAll();
        }

        // A missing token or identity is reported as NullPointerException with an empty message.
        if (TextUtils.isEmpty(token)) {
            throw new NullPointerException("");
        }

        if (TextUtils.isEmpty(strIdentify)) {
            throw new NullPointerException("");
        }

        LoginUtils.userId = strIdentify;

        synchronized (stateLock) {
            // Early rejection only; two calls can both pass here, so LoginThread checks again and
            // sets VALIDATING inside the same lock.
            if (loginState != LoginState.IDLE) {
                Logger.info("", "不允许重复登录");
                return;
            }
        }

        LoginThread loginThread = new LoginThread(strIdentify, auto);
        loginThread.start();
    }

    /**
     * One attempt per thread: connect, validate, run the read loop, report the outcome, clean up,
     * and maybe schedule the next attempt.
     */
    final class LoginThread extends Thread {
        private LoginManager outer;

        private String account;

        private boolean autoLogin;

        /**
         * 构造函数
         * @param strIdentify 身份标识
         * @param auto 是否为自动重新登录
         */
        public LoginThread(String strIdentify, boolean auto) {
            outer = LoginManager.this;
            account = strIdentify;
            autoLogin = auto;
        }

        @Override
        public final void run() {
            boolean forceLoggedOut = false;
            boolean networkError = false;
            boolean invalidData = false;
            boolean reconnect;

            // Fresh per attempt; passing this thread lets disconnect interrupt the worker.
            LoginSession session = new LoginSession(this);
            String loginToken = outer.token;

            Logger.info("Login", "login with: " + account);

            // autoReconnect is captured at start; at the end a reconnect needs both this copy and
            // the current value to be true.
            synchronized (stateLock) {
                reconnect = autoReconnect;

                if (loginState != LoginState.IDLE) {
                    Logger.info("", "不允许重复登录");
                    return;
                }

                loginState = LoginState.VALIDATING;
            }

            try {
                // Published so cancelLogin and logout can close this attempt's sockets from
                // another thread.
                LoginManager.this.session = session;

                HandlerRegistry.register(PacketType.DEFUALT);

                Logger.info("", "login ip:" + LoginManager.serverHost);

                try {
                    InetAddress ia = InetAddress.getByName(LoginManager.serverHost);

                    Logger.info("Login", " connect to login server: " + ia.getHostAddress() + " port: " + serverPort);
                    // Connect waits at most 30000 ms; any failure here is a network error, not
                    // invalid data.
                    session.loginSocket.connect(new InetSocketAddress(ia.getHostAddress(), serverPort), 30000);
                } catch (Exception e) {
                    networkError = true;
                    throw e;
                }

                ReqLoginPacket rlp = (ReqLoginPacket) PacketType.C2L_REQ_LOGIN.getPacket();

                // The login server request carries the user id element type, the account and the
                // token.
                rlp.build(clientVersion, ElementType.ELT_USERID.ordinal(), account, "", loginToken, "");

                byte[] request = rlp.encode(null);

                session.loginSocket.getOutputStream().write(request, 0, request.length);
                session.loginSocket.getOutputStream().flush();

                Logger.info("", "write to :" + LoginManager.serverHost);

                // The only way out of a blocked readFully on the login socket: after 30 s the task
                // marks timedOut and closes the socket, making the read throw.
                session.timeoutTask = new TimerTask() {
                    @Override
                    public final void run() {
                        try {
                            Logger.info("Login", " connect to login server timeout ");
                            session.timedOut = true;
                            session.loginSocket.close();
                        } catch (IOException e) {
                            ;
                        }
                    }
                };

                session.timeoutTimer = new Timer();
                session.timeoutTimer.schedule(session.timeoutTask, 30000L);

                InputStream istream;
                DataInputStream is;

                istream = session.loginSocket.getInputStream();
                is = new DataInputStream(istream);

                // 5-byte packet header
                byte[] header = new byte[5];

                // Every packet starts with a 5-byte header; the body length and the packet id are
                // both read from it.
                is.readFully(header);

                Logger.info("", "read to :" + LoginManager.serverHost);

                // For example, a header whose size field reads 40 makes the next readFully wait
                // for exactly 40 body bytes.
                int size = LoginUtils.readUint16LE(header);
                byte[] data = new byte[size];

                is.readFully(data);

                // Cancelled only after the full body has arrived, so a reply stalled mid-body
                // still times out.
                session.timeoutTask.cancel();
                session.timeoutTimer.purge();
                session.loginSocket.close();

                HandlerRegistry registry = HandlerRegistry.getInstance();
                // The id picks the packet object from HandlerRegistry; if it does not resolve to a
                // LoginPacket, the cast below fails and the attempt counts as invalid data.
                int id = LoginUtils.readUint16LEAt3(header);

                IncomingPacket response = registry.findById(id);

                response.setFlag(header[0]);
                response.setBody(data);
                // Flag and body are stored first, then the packet parses the bytes that
                // toByteArray builds from them.
                response.parse(response.toByteArray(null), 0, response.toByteArray(null).length);

                boolean success;

                try {
                    LoginPacket lp = (LoginPacket) response;
                    int result = lp.getResultCode();
                    lp.getHost();
                    lp.getPort();
                    byte[] key = lp.getKey();
                    String serverUrl = lp.getServerHost();

                    success = false;
                    // Only result 0 succeeds; 1 and every other code throw and are reported as
                    // VERIFY_FAILED with reconnect turned off.
                    switch (result) {
                        case 0: {
                            LoginUtils.serverUrl = serverUrl;
                            // Must run before connectUserServer, which encodes the user server
                            // request with this session key.
                            PacketDispatcher.setSessionKey(encodeCredential(key));
                            LoginUtils.userKey = ByteUtils.bytesToString(key);
                            Logger.info("", "" + serverUrl);
                            success = true;
                            break;
                        }
                        case 1: {
                            Logger.info("", "");
                            break;
                        }
                        default:
                            break;
                    }

                    if (!success) {
                        throw new Exception();
                    }
                } catch (Exception e) {
                    invalidData = true;
                    throw e;
                }

                // Queued packets are dropped before the new user connection exists.
                PacketDispatcher.getInstance().clearQueues();

                session.userSocket = new Socket();
                // The connection wraps the same socket the read loop uses; its isClosed state
                // later feeds the outcome checks.
                session.userConnection = ConnectionFactory.createConnection(session.userSocket, PacketDispatcher.getInstance());

                byte[] buf;

                try {
                    // Connection failures there become network errors, which still allow a
                    // reconnect.
                    buf = connectUserServer(session.userSocket, response);
                } catch (Exception e) {
                    networkError = true;
                    throw e;
                }

                session.userSocket.getOutputStream().write(buf, 0, buf.length);
                session.userSocket.getOutputStream().flush();

                // Registered only once the user server request is sent, and unregistered after the
                // try on every path.
                KeepAliveReceiver.register(context);

                session.timeoutTask = new TimerTask() {
                    @Override
                    public final void run() {
                        try {
                            Logger.info("Login", " connect to user server timeout ");
                            session.timedOut = true;
                            session.userSocket.close();
                        } catch (IOException e) {
                            ;
                        }
                    }
                };

                // Same Timer as the first stage; the earlier task was cancelled and purged, so
                // only this 30 s user server deadline is pending.
                session.timeoutTimer.schedule(session.timeoutTask, 30000L);

                istream = session.userSocket.getInputStream();
                is = new DataInputStream(istream);

                header = new byte[5];

                is.readFully(header);

                size = LoginUtils.readUint16LE(header);
                data = new byte[size];

                is.readFully(data);

                session.timeoutTask.cancel();
                session.timeoutTimer.purge();

                // The user server reply uses the same header layout as the login server reply.
                IncomingPacket connect = HandlerRegistry.getInstance().findById(LoginUtils.readUint16LEAt3(header));

                connect.setFlag(header[0]);
                connect.setBody(data);
                connect.parse(connect.toByteArray(null), 0, connect.toByteArray(null).length);

                RespLoginPacket resp = (RespLoginPacket) connect;

                // Only result 0 is success; any other code, including 1 and 2, ends the attempt as
                // invalid data.
                switch (resp.getResultCode()) {
                    case 0:
                        success = true;
                        break;
                    case 1:
                    case 2:
                    default:
                        success = false;
                        break;
                }

                if (!success) {
                    Logger.info("Login", " connect to user server failed ");
                    invalidData = true;
                    throw new Exception();
                }

                // From here on, an end of session is reported as a logout rather than as a login
                // failure.
                loginState = LoginState.CONNECTING;

                BufferedInputStream bistream = new BufferedInputStream(session.userSocket.getInputStream());
                DataInputStream uis = new DataInputStream(bistream);

                // Flushing is enabled before the success packet is dispatched and the 1024 event
                // is posted.
                PacketDispatcher.getInstance().setFlushEnabled(true);
                PacketDispatcher.getInstance().flushSendQueue();

                PacketDispatcher.getInstance().receivePacket(new LoginSuccessPacket());

                Message msg = new Message();

                msg.what = 1024;

                // onLoginSuccess receives true when this attempt came from an automatic reconnect.
                if (autoLogin) {
                    msg.obj = true;
                } else {
                    msg.obj = false;
                }

                outer.eventHandler.sendMessage(msg);

                // Runs until a force logout packet or until any read throws, which includes the
                // sockets being closed by disconnect.
                for (; ; ) {
                    header = new byte[5];

                    uis.readFully(header);

                    size = LoginUtils.readUint16LE(header);

                    data = new byte[size];

                    uis.readFully(data);

                    id = LoginUtils.readUint16LEAt3(header);

                    IncomingPacket message = HandlerRegistry.getInstance().findById(id);

                    // The body was already read, so skipping it keeps the stream aligned on the
                    // next header; an ErrorPacket(3) reports the unknown id.
                    if (message == null) {
                        Logger.info("", "receive data : error packet");

                        ErrorPacket errorPacket = new ErrorPacket(3);

                        PacketDispatcher.getInstance().receivePacket(errorPacket);

                        continue;
                    }

                    Logger.info("", "receive data : " + message.getCode() + "," + message.getSubCode());

                    // Unlike the two login replies, the packet is not parsed here; it only gets
                    // flag and body before dispatch.
                    message.setFlag(header[0]);
                    message.setBody(data);

                    PacketDispatcher.getInstance().receivePacket(message);

                    // Force logout is the only normal exit; the other flags are cleared so the
                    // outcome chain reports FORCE_LOGOUT.
                    if (message.getCode() == PacketType.U2C_SYN_FORCE_LOGOUT.getCode()) {
                        forceLoggedOut = true;
                        networkError = false;
                        invalidData = false;
                        break;
                    }
                }
            } catch (Exception e) {
                Logger.error(LoginManager.serverHost, e.getMessage());

                // A failure counts as a network error only when no deliberate cause (logout,
                // cancel or timeout) is flagged and the user connection is not known to be closed.
                if (!session.loggedOut && !session.cancelled && !session.timedOut
                        && (session.userConnection == null || !session.userConnection.isClosed())) {
                    networkError = true;
                }
            }

            KeepAliveReceiver.unregister(context);

            // Only the first matching cause is reported, checked in this order: timeout or closed
            // connection, invalid data, force logout, logout, cancel, network error.
            if (session.timedOut ||
                    (session.userConnection != null && session.userConnection.isClosed())) {
                Message msg = Message.obtain();

                // If the state is still IDLE, no event is posted for a timeout.
                if (loginState == LoginState.CONNECTING) {
                    msg.what = 1026;
                    msg.obj = LoginError.TIMEOUT;
                    outer.eventHandler.sendMessage(msg);
                } else if (loginState == LoginState.VALIDATING) {
                    msg.what = 1030;
                    msg.obj = LoginError.TIMEOUT;
                    outer.eventHandler.sendMessage(msg);
                }
            } else if (invalidData) {
                reconnect = false;
                Message msg = Message.obtain();

                msg.what = 1030;
                msg.obj = LoginError.VERIFY_FAILED;

                outer.eventHandler.sendMessage(msg);
            } else if (forceLoggedOut) {
                reconnect = false;
                Message msg = Message.obtain();

                msg.what = 1026;
                msg.obj = LoginError.FORCE_LOGOUT;

                outer.eventHandler.sendMessage(msg);

                Logger.info("Login", "Force logout");
            } else if (session.loggedOut) {
                reconnect = false;
                outer.eventHandler.sendEmptyMessage(1026);

                PacketDispatcher.getInstance().receivePacket(new LoginOutPacket());
            } else if (session.cancelled) {
                reconnect = false;
                outer.eventHandler.sendEmptyMessage(1025);

                PacketDispatcher.getInstance().receivePacket(new CancelLoginPacket());
            } else if (networkError) {
                Message msg = Message.obtain();

                if (loginState == LoginState.CONNECTING) {
                    msg.what = 1026;
                    msg.obj = LoginError.NETWORK_DISCONNECT;
                    outer.eventHandler.sendMessage(msg);
                    Logger.info("Login", "Network disconnected");
                } else if (loginState == LoginState.VALIDATING) {
                    msg.what = 1030;
                    msg.obj = LoginError.NETWORK_DISCONNECT;
                    outer.eventHandler.sendMessage(msg);
                    Logger.info("Login", "Login failed");
                }
            }

            // Dispatched on every exit path, after the outcome event.
            PacketDispatcher.getInstance().receivePacket(new ErrorPacket(1));

            // Each release gets its own try, so a null timer, task or connection from an early
            // failure does not skip the closes that follow.
            try {
                session.timeoutTask.cancel();
            } catch (Exception e) {
                ;
            }

            try {
                session.timeoutTimer.purge();
            } catch (Exception e) {
                ;
            }

            try {
                session.timeoutTimer.cancel();
            } catch (Exception e) {
                ;
            }

            try {
                session.loginSocket.close();
            } catch (Exception e) {
                ;
            }

            try {
                session.userConnection.close();
            } catch (Exception e) {
                ;
            }

            try {
                session.userSocket.close();
            } catch (Exception e) {
                ;
            }

            PacketDispatcher.getInstance().setFlushEnabled(false);

            // disconnect may already have cleared this; both paths leave it null.
            outer.session = null;

            // Set back to IDLE before the reconnect wait, so the nested login call below passes
            // its state check.
            synchronized (stateLock) {
                loginState = LoginState.IDLE;
            }

            synchronized (waitLock) {
                Logger.info("", "" + reconnect);

                // waitLock is held here, and wait releases it so notifiers can get in.
                if (reconnect && autoReconnect) {
                    // With no network the wait has no limit and ends only on a notify, for example
                    // from NetworkReceiver or a new login call.
                    if (!LoginUtils.isNetworkConnected(context)) {
                        try {
                            waitLock.wait();
                        } catch (InterruptedException e) {
                        }

                        Logger.info("", "");
                    } else {
                        try {
                            // Example: after a manual login adds 5, the next five reconnects each
                            // use one credit and wait 5 s; once the count is 0 they wait 30 s.
                            if (wakeupCount.get() == 0) {
                                Logger.info("", "");
                                waitLock.wait(30000L);
                            } else {
                                wakeupCount.decrementAndGet();
                                waitLock.wait(5000L);
                            }
                        } catch (InterruptedException e) {
                        }

                        Logger.info("", "");
                    }

                    // Starts a new worker; this thread then ends.
                    outer.login(this.account, true);
                }
            }
        }
    }

    /**
     * Tears down the live attempt from outside the worker so that its blocked reads throw.
     */
    private void disconnect() {
        // Callers already hold stateLock, and Java monitors are reentrant, so taking it again here
        // does not block.
        synchronized (stateLock) {
            synchronized (waitLock) {
                // Adds one short-wait credit and wakes any worker waiting to reconnect.
                wakeupCount.incrementAndGet();

                waitLock.notifyAll();
            }

            if (session != null) {
                try {
                    // Both sockets are shut down and closed, so a read blocked in either stage
                    // fails at once.
                    session.loginSocket.shutdownInput();
                } catch (Exception e) {
                    ;
                }

                try {
                    session.loginSocket.shutdownOutput();
                } catch (Exception e) {
                    ;
                }

                try {
                    session.loginSocket.close();
                } catch (Exception e) {
                    ;
                }

                try {
                    session.timeoutTask.cancel();
                } catch (Exception e) {
                    ;
                }

                try {
                    session.timeoutTimer.purge();
                } catch (Exception e) {
                    ;
                }

                try {
                    session.timeoutTimer.cancel();
                } catch (Exception e) {
                    ;
                }

                try {
                    session.userSocket.shutdownInput();
                } catch (Exception e) {
                    ;
                }

                try {
                    session.userSocket.shutdownOutput();
                } catch (Exception e) {
                    ;
                }

                try {
                    session.userSocket.close();
                } catch (Exception e) {
                    ;
                }

                try {
                    session.userConnection.close();
                } catch (Exception e) {
                    ;
                }

                try {
                    // Interrupts the worker recorded in the session, the LoginThread that created
                    // it.
                    session.worker.interrupt();
                } catch (Exception e) {
                    ;
                }

                // Clearing the reference makes a second cancel or logout call do nothing.
                session = null;
            }
        }
    }

    /**
     * The flag is set before disconnect closes the sockets, so when the worker's read fails it
     * reports a cancel, not a network error.
     */
    public final void cancelLogin() {
        synchronized (stateLock) {
            if (session != null) {
                session.cancelled = true;

                disconnect();
            }
        }
    }

    /**
     * Same order as cancelLogin: loggedOut is set before the sockets close, so the worker reports
     * a logout and does not reconnect.
     */
    public final void logout() {
        synchronized (stateLock) {
            if (session != null) {
                session.loggedOut = true;

                disconnect();
            }
        }
    }

    /**
     * Returns a new array; the caller's key is cloned and never changed.
     */
    private static byte[] encodeCredential(byte[] key) {
        final byte[] mask = ByteUtils.stringToBytes("qplus.session.key.mask.1");
        final byte[] raw = key.clone();

        // XOR covers only as many bytes as the shorter of key and mask.
        for (int i = 0; i < raw.length && i < mask.length; ++i) {
            raw[i] = (byte) (raw[i] ^ mask[i]);
        }
        // Longer results are cut to 24 bytes: a 30-byte key gives 24 bytes, while a 16-byte key
        // comes back at 16.
        if (raw.length > 24) {
            byte[] buf = new byte[24];
            System.arraycopy(raw, 0, buf, 0, buf.length);
            return buf;
        }
        return raw;
    }

    /**
     * 登录用户主服务器
     *
     * @param userServer 用户主服务器
     * @param response   登录应答报文
     * @return 登录包
     * @throws Exception
     */
    private static byte[] connectUserServer(Socket userServer, IncomingPacket response) throws Exception {
        // The cast assumes the login server reply; this is called only after the worker has read
        // it as a LoginPacket with result 0.
        LoginPacket lp = (LoginPacket) response;

        try {
            Logger.info("Login", " connect to user server: " + lp.getHost() + " port: " + lp.getPort());
            // Any connect failure is rethrown as a bare Exception, which the worker marks as a
            // network error.
            userServer.connect(new InetSocketAddress(lp.getHost(), lp.getPort()), 30000);
        } catch (Exception e) {
            throw new Exception();
        }

        ReqUserLoginPacket rulp = (ReqUserLoginPacket) PacketType.C2U_REQ_LOGIN.getPacket();

        // The key from the login server reply goes into the user server request unchanged.
        rulp.build(clientVersion, "", lp.getKey());

        // Encoded with the session key that the worker set just before from encodeCredential.
        return rulp.encode(PacketDispatcher.getSessionKey());
    }

    /**
     * 是否自动重连
     *
     * @param reconnect
     */
    public final void setAutoReconnect(boolean reconnect) {
        // Taken under stateLock, so it is ordered with the worker's read of autoReconnect at the
        // start of an attempt.
        synchronized (stateLock) {
            autoReconnect = reconnect;
        }
    }

    /**
     * 注册网络监听广播
     *
     * @param context 上下文对象
     */
    public final void registerNetworkReceiver(Context context) {
        // Only the first call registers; later calls, even with another Context, are ignored.
        if (networkReceiver == null) {
            networkReceiver = new NetworkReceiver();
            IntentFilter filter = new IntentFilter();

            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
            context.registerReceiver(networkReceiver, filter);
        }
    }

    /**
     * 网络状态变化监听器
     */
    final class NetworkReceiver extends BroadcastReceiver {
        private LoginManager outer = LoginManager.this;

        @Override
        public final void onReceive(Context context, Intent intent) {
            // Each connectivity change wakes a waiting worker; with no network, that is the usual
            // way its unlimited wait ends.
            if (TextUtils.equals(intent.getAction(), "android.net.conn.CONNECTIVITY_CHANGE")) {
                Logger.info("", "");

                synchronized (outer.waitLock) {
                    // Adds three short-wait credits, so the next three reconnect attempts wait 5 s
                    // instead of 30 s.
                    int count = 3;

                    while (count > 0) {
                        outer.wakeupCount.incrementAndGet();
                        count--;
                    }

                    outer.waitLock.notifyAll();
                }
            }
        }
    }

    /**
     * State of one attempt, shared between the worker, its timeout tasks and disconnect.
     */
    static final class LoginSession {
        Socket loginSocket;

        Socket userSocket;

        Connection userConnection;

        Timer timeoutTimer;

        TimerTask timeoutTask;

        Thread worker;

        boolean timedOut;

        boolean cancelled;

        boolean loggedOut;

        /**
         * Both sockets are created unconnected; the worker replaces userSocket with a new one
         * before the user server stage.
         */
        public LoginSession(Thread thread) {
            loginSocket = new Socket();
            userSocket = new Socket();
            timedOut = false;
            cancelled = false;
            loggedOut = false;
            worker = thread;
        }
    }
}
