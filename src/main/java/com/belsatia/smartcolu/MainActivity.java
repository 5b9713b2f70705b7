/*
 * Hosts the three screens in one frame and starts the first network exchange. onCreate sets the
 * scrambling key, server address and reply handler on the shared Packet and SocketManager state,
 * then queues a SiteLogin request and sends it; SocketManager's reader thread later posts each
 * reply to mNetResponseHandler, which runs onNetResponseProcess on the main thread. A reply
 * holding the login OK text fills the fire server list and shows the sensor monitor.
 */
package com.belsatia.smartcolu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.belsatia.smartcolu.Common.BaseUtils;
import com.belsatia.smartcolu.Fragment.FireblanketFragment;
import com.belsatia.smartcolu.Fragment.SensormonitorFragment;
import com.belsatia.smartcolu.Fragment.SetphonenumFragment;
import com.belsatia.smartcolu.Network.Packet;
import com.belsatia.smartcolu.Network.ResponseDataParsing;
import com.belsatia.smartcolu.Network.SocketManager;

/**
 * The start: logs in to the site server of the settings, then shows the sensor monitor. Each
 * button puts its screen in the frame.
 */
public class MainActivity extends Activity implements View.OnClickListener {
    String TAG = "MainActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.btnsensormonitor).setOnClickListener(this);
        findViewById(R.id.btnfireblanket).setOnClickListener(this);
        findViewById(R.id.btnsetphonenum).setOnClickListener(this);

        // Key and server must be set before the send below, which scrambles each line and connects
        // to this host and port.
        Packet.setEncryptKey(getString(R.string.encrypt_key));
        SocketManager.getInstance().setServer(getString(R.string.server_host), getResources().getInteger(R.integer.server_port));
        SocketManager.getInstance().setResponseHandler(mNetResponseHandler);

        // 사이트 로그인.
        Packet.requestDataRemove();
        // The SITELOGIN format takes the request number first, then the site id and password.
        Packet.mPacketRequestList.add(String.format(Packet.SITELOGIN, Packet.packetRequestPlus(), getString(R.string.site_id), getString(R.string.site_password)));
        // Sending runs on SocketManager's worker thread, so onCreate returns at once and the reply
        // comes later through the handler.
        SocketManager.getInstance().connectCheckSendPacket();
    }

    @SuppressLint("HandlerLeak")
    Handler mNetResponseHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            onNetResponseProcess(msg.what, msg.obj.toString());
        }
    };

    void onNetResponseProcess(int _what, String _obj) {
        switch (_what) {
            case 1:
                Log.d(TAG, "response = "+_obj);

                // Every what-1 message lands here, so any reply lacking the login OK text shows
                // the login error toast.
                if (_obj.contains(Packet.RESPONSE_LOGIN_OK)) {
                    // 화재서버 목록을 받으면 센서모니터를 보여준다.
                    ResponseDataParsing.fireServerInfoData(_obj);
                    showFragment(new SensormonitorFragment());
                } else {
                    BaseUtils.toastShowMsg(this, getString(R.string.sitelogin_error));
                }
                break;
        }
    }

    void showFragment(Fragment fragment) {
        getFragmentManager().beginTransaction().replace(R.id.framelayout, fragment).commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnsensormonitor:
                showFragment(new SensormonitorFragment());
                break;
            case R.id.btnfireblanket:
                showFragment(new FireblanketFragment());
                break;
            case R.id.btnsetphonenum:
                showFragment(new SetphonenumFragment());
                break;
        }
    }
}
