/*
 * Keeps one shared line-based connection to a configured host and port. connectCheckSendPacket
 * moves the queued request strings from Packet.mPacketRequestList onto a single worker thread.
 * That thread connects on demand and writes each request scrambled and terminated by CRLF. Each
 * connection runs its own reader thread, which decodes every incoming line and posts it to the
 * current handler as message 1. sendPacket and disconnect lock the instance, so mSocket changes
 * only under that lock.
 */
package com.belsatia.smartcolu.Network;

import android.os.Handler;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One connection to the site server. Requests queued in Packet.mPacketRequestList are sent one
 * scrambled line each on a worker thread; a reader thread hands every decoded reply to the
 * response handler as a Message with what 1.
 */
public class SocketManager {
    static String TAG = "SocketManager";

    static SocketManager mInstance;

    String mHost;
    int mPort;
    Socket mSocket;
    Writer mWriter;
    /**
     * It is volatile because the reader thread reads it while another thread may replace it.
     */
    volatile Handler mResponseHandler;
    ExecutorService mSendExecutor = Executors.newSingleThreadExecutor();

    public static synchronized SocketManager getInstance(){
        if(mInstance == null){
            mInstance = new SocketManager();
        }
        return mInstance;
    }

    public void setServer(String host, int port){
        mHost = host;
        mPort = port;
    }

    public void setResponseHandler(Handler handler){
        mResponseHandler = handler;
    }

    // 접속이 안되어 있으면 접속하고, 큐에 쌓인 요청을 순서대로 보낸다.
    public void connectCheckSendPacket(){
        // The queue is copied and cleared on the calling thread, so any request added afterwards
        // goes into the next batch.
        final List<String> _packets = new ArrayList<String>(Packet.mPacketRequestList);
        Packet.mPacketRequestList.clear();
        mSendExecutor.execute(new Runnable() {
            @Override
            public void run() {
                sendPacket(_packets);
            }
        });
    }

    synchronized void sendPacket(List<String> packets){
        try {
            if(mSocket == null){
                connect();
            }
            for(String _packet : packets){
                Log.d(TAG, "send = " + _packet);
                mWriter.write(Packet.encodeScrambling(_packet) + "\r\n");
            }
            mWriter.flush();
        } catch (IOException e) {
            Log.d(TAG, "sendPacket Error!!! " + e);
            // On failure the current socket is closed and cleared, so the next batch reconnects;
            // this batch's requests were already taken off the queue and are not sent again.
            disconnect(mSocket);
        }
    }

    void connect() throws IOException {
        final Socket _socket = new Socket(mHost, mPort);
        mWriter = new OutputStreamWriter(_socket.getOutputStream(), Packet.CHARACTER_SET_ISO_8859_1);
        final BufferedReader _reader = new BufferedReader(new InputStreamReader(_socket.getInputStream(), Packet.CHARACTER_SET_ISO_8859_1));
        mSocket = _socket;
        new Thread(new Runnable() {
            @Override
            public void run() {
                readPacket(_socket, _reader);
            }
        }).start();
    }

    void readPacket(Socket socket, BufferedReader reader){
        try {
            String _line;
            while((_line = reader.readLine()) != null){
                String _response = Packet.decodeScrambling(_line);
                Log.d(TAG, "receive = " + _response);
                // The handler is read once into a local, so the null check and the send use the
                // same handler even if it is replaced in between.
                Handler _handler = mResponseHandler;
                if(_handler != null){
                    _handler.obtainMessage(1, _response).sendToTarget();
                }
            }
        } catch (IOException e) {
            Log.d(TAG, "readPacket Error!!! " + e);
        }
        disconnect(socket);
    }

    synchronized void disconnect(Socket socket){
        if(socket == null) return;
        try {
            socket.close();
        } catch (IOException e) {
            Log.d(TAG, "disconnect Error!!! " + e);
        }
        // A reader thread of an older connection may finish late; this check keeps it from
        // clearing the field that now holds a newer socket.
        if(mSocket == socket){
            mSocket = null;
        }
    }
}
