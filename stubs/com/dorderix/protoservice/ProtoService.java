/*
 * Stand-in for the ProtoService app's bound service (com.dorderix.protoservice/.ProtoService): a Messenger
 * service that keeps each registered app's reply Messenger, reports the peer up and the connection cost to an
 * app that watches the peer's state, and carries each web request over HTTP, answering delivery and then the
 * web response with the real status and body (an unreachable URL answers "unavailable").
 */
package com.dorderix.protoservice;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.dorderix.ProtoCodec.include.WebRequest;
import com.dorderix.ProtoCodec.include.WebResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.http.HttpMethod;

public class ProtoService extends Service {
    private static final String TAG = "ProtoService";
    private static final int BROADCAST = 0xFFFF;
    private static final String[] METHODS = {"GET", "POST", "PUT", "DELETE", "HEAD", "OPTIONS", "TRACE", "PATCH"};

    /** Reply Messenger of each registered app, by app id. */
    private final Map<Integer, Messenger> apps = new HashMap<>();
    /** The peer each app watches, by app id (kept also when the watch comes before the registration). */
    private final Map<Integer, Integer> watching = new HashMap<>();
    private final ExecutorService http = Executors.newCachedThreadPool();
    private final OkHttpClient client = new OkHttpClient();
    private Messenger messenger;

    /** Messages are handled on the service's main thread, as a service's Messenger usually is. */
    @Override
    public void onCreate() {
        messenger = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                receive(msg);
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    private synchronized void receive(Message msg) {
        int app = msg.arg1 & 0xFFFF;
        int peer = msg.arg1 >>> 16;
        switch (msg.what) {
            case 1: // RegisterAppId
                apps.put(app, msg.replyTo);
                if (watching.containsKey(app)) reportPeer(app, watching.get(app));
                break;
            case 2: // DeregisterAppId
                apps.remove(app);
                watching.remove(app);
                break;
            case 12: // RegisterPeerStateChange
                watching.put(app, peer);
                if (apps.containsKey(app)) reportPeer(app, peer);
                break;
            case 13: // UnregisterPeerStateChange
                watching.remove(app);
                break;
            case 4: // WebRequestMessage
                WebRequest request = WebRequest.FromBinary(msg.getData().getByteArray("data"));
                int messageId = msg.arg2;
                if (request == null) send(app, 8, (app << 16) | peer, messageId, null); // corrupted
                else http.execute(() -> carry(request, app, peer, messageId));
                break;
            default: // acknowledgements (6) of what was sent
                break;
        }
    }

    /** The peer is up (this service reaches it) and the cost of the connection: 1 when metered, else 0. */
    private void reportPeer(int app, int peer) {
        send(app, 9, (app << 16) | peer, 1, null);
        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        int cost = connectivity.isActiveNetworkMetered() ? 1 : 0;
        send(app, 14, (BROADCAST << 16) | peer, 0, new byte[] {(byte) cost, (byte) (cost >> 8), (byte) (cost >> 16), (byte) (cost >> 24)});
    }

    private void carry(WebRequest request, int app, int peer, int messageId) {
        String method = METHODS[request.Method];
        byte[] data = request.Data == null ? new byte[0] : request.Data;
        MediaType type = request.ContentType == null ? null : MediaType.parse(request.ContentType);
        Request.Builder builder = new Request.Builder().url(request.URL)
                .method(method, HttpMethod.permitsRequestBody(method) ? RequestBody.create(type, data) : null);
        if (request.HttpHeaders != null) {
            for (Map.Entry<String, String> header : request.HttpHeaders.entrySet()) {
                builder.header(header.getKey(), header.getValue());
            }
        }
        int arg1 = (app << 16) | peer;
        try (Response response = client.newCall(builder.build()).execute()) {
            WebResponse webResponse = new WebResponse();
            webResponse.StatusCode = response.code();
            webResponse.MessageId = request.MessageId;
            webResponse.Data = response.body() == null ? null : response.body().bytes();
            send(app, 6, arg1, messageId, null); // delivered
            send(app, 5, arg1, messageId, WebResponse.ToBinary(webResponse));
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "Request " + request.MessageId + " failed: " + e);
            send(app, 7, arg1, messageId, null); // unavailable
        }
    }

    private synchronized void send(int app, int what, int arg1, int arg2, byte[] data) {
        Messenger reply = apps.get(app);
        if (reply == null) return;
        Message msg = Message.obtain(null, what, arg1, arg2);
        if (data != null) {
            Bundle bundle = new Bundle();
            bundle.putByteArray("data", data);
            msg.setData(bundle);
        }
        try {
            reply.send(msg);
        } catch (RemoteException e) {
            apps.remove(app);
        }
    }
}
