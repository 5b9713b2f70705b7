/*
 * Collects the sensor devices of every fire server in ResponseDataParsing.mFireServerInfo, with
 * their states, and shows them as one numbered list. Socket replies drive the work one step at a
 * time. nextFireServerDataProcess logs in to the server at mFireServerIndex. Each login or config
 * reply makes nextDevicesensorinfoDataProcess ask for the next device slot until mSensorMax or an
 * empty reply, and then serverLogoutProcess queues one state request per device plus a logout. The
 * logout reply moves on to the next server, and after the last server the collected devices become
 * list items.
 */
package com.belsatia.smartcolu.Fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ListView;

import com.belsatia.smartcolu.DataStruct.sDevicesensorInfo;
import com.belsatia.smartcolu.DataStruct.sFireServerInfo;
import com.belsatia.smartcolu.DataStruct.sFireblanketMonitorItem;
import com.belsatia.smartcolu.ListAdapter.SensormonitorListAdapter;
import com.belsatia.smartcolu.MainActivity;
import com.belsatia.smartcolu.Network.Packet;
import com.belsatia.smartcolu.Network.ResponseDataParsing;
import com.belsatia.smartcolu.Network.SocketManager;
import com.belsatia.smartcolu.R;

import java.util.ArrayList;
import java.util.List;

public class SensormonitorFragment extends BaseFragment {
    String TAG = "SensormonitorFragment";

    ListView mListView;
    List<sFireblanketMonitorItem> mListViewItem;
    SensormonitorListAdapter mListAdapter;
    /**
     * Server being read; it stays the same through all the replies for that server and only the
     * logout reply advances it, so the GETSTATE branch also uses it to find the right device list.
     */
    int mFireServerIndex = 0;
    /**
     * Next device slot to request on the current server; reset to 0 for each server and compared
     * with that server's mSensorMax.
     */
    int mSensorIndex = 0;

    @Override
    protected int getLayout() {
        return R.layout.sensormonitorfragment;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Packet.requestDataRemove();

        mListViewItem = new ArrayList<>();
        mListView = mainView.findViewById(R.id.listview);
        mListAdapter = new SensormonitorListAdapter(mListViewItem, getMainActivity());
        mListView.setAdapter(mListAdapter);
        // From here on, socket replies reach onNetResponseProcess through this handler.
        SocketManager.getInstance().setResponseHandler(mNetResponseHandler);

        // Starts at server 0; with no servers at all it goes straight to building an empty list.
        nextFireServerDataProcess();

        setTitle(R.drawable.text1_title);
    }

    @SuppressLint("HandlerLeak")
    Handler mNetResponseHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            // Only msg.what 1 is acted on below, and msg.obj must be non-null because toString is
            // called on it.
            onNetResponseProcess(msg.what, msg.obj.toString());
        }
    };

    void onNetResponseProcess(int _what, String _obj) {
        switch (_what) {
            case 1:
                Log.d(TAG, "response = "+_obj);

                // Tested first, so a login reply starts the slot requests for the server just
                // logged in; the login request has no mResponseCheck entry and is recognised only
                // by this text.
                if (_obj.contains(Packet.RESPONSE_LOGIN_OK)) {
                    nextDevicesensorinfoDataProcess();
                } else if (_obj.contains(Packet.RESPONSE_OK)) {
                    int _size = Packet.mResponseCheck.size();
                    // Scans the registered checks from newest to oldest and acts on the first one
                    // Packet.responseNoCheck accepts; the LOGOUT and GETCONFIG branches stop the
                    // scan, the GETSTATE branch does not.
                    for (int i = _size ; i != 0 ; i--) {
                        int _idx = i - 1;
                        boolean _result = Packet.responseNoCheck(_obj, _idx);
                        if (_result) {
                            Packet.ResponseCheck _check = Packet.mResponseCheck.get(_idx);
                            if (_check.requestPacketBody.contains(Packet.LOGOUT)) {
                                // 번지장치리스트 가져오기 완료.
                                mFireServerIndex ++;
                                nextFireServerDataProcess();
                                break;
                            } else if (_check.requestPacketBody.contains(Packet.GETCONFIG_HEADER)) {
                                String[] _strarray = _obj.split("\r\n");
                                // A one-line reply carries no device data, so no further slots are
                                // requested and the server goes on to state requests and logout.
                                if (_strarray.length >= 2) {
                                    // 장치리스트 가져오기.
                                    ResponseDataParsing.fireServerDevicesensorInfoData(_strarray, _check);
                                    mSensorIndex ++;
                                    nextDevicesensorinfoDataProcess();
                                } else {
                                    // 장치가 등록되지 않았으면 로그아웃을 한다.
                                    serverLogoutProcess();
                                }
                                break;
                            } else if (_check.requestPacketBody.contains(Packet.GETSTATE)) {
                                Log.d(TAG, "response GETSTATE = "+mFireServerIndex+" | "+_check.index);

                                // _check.index is the device's position in mDevicesensorinfo, as
                                // set in serverLogoutProcess, and mFireServerIndex still points at
                                // the server whose logout is pending.
                                sFireServerInfo _info = ResponseDataParsing.mFireServerInfo.get(mFireServerIndex);
                                sDevicesensorInfo _dinfo = _info.mDevicesensorinfo.get(_check.index);
                                _dinfo.setStateValue(_obj);
                            }
                        } // end if.
                    } // end for
                } // end else if
                break;
        }
    }

    void nextFireServerDataProcess() {
        if (mFireServerIndex < ResponseDataParsing.mFireServerInfo.size()) {
            Packet.requestDataRemove();
            // 디바이스 센서 정보 가져오기 시작.
            mSensorIndex = 0;
            sFireServerInfo _info = ResponseDataParsing.mFireServerInfo.get(mFireServerIndex);
            // 기존 데이터초기화.
            _info.mDevicesensorinfo.clear();
            // 장치 연동하기(로그인).
            String _str = String.format(Packet.LOGIN, Packet.packetRequestPlus(), _info.mSerialNum, _info.mPhoneNum);
            // Queued without a mResponseCheck entry; its reply is matched only by
            // RESPONSE_LOGIN_OK.
            Packet.mPacketRequestList.add(_str);
            SocketManager.getInstance().connectCheckSendPacket();
            Log.d(TAG, "Server LOGIN = "+_str);
        } else {
            // 데이터를 다 가져오면 리스트에붙여준다.
            mListViewItem.clear();

            MainActivity _activity = getMainActivity();
            // Numbers run on across servers from 1: two devices on server 0 and three on server 1
            // give items 1 to 5.
            int _count = 1;
            for (int i = 0 ; i < ResponseDataParsing.mFireServerInfo.size() ; i++) {
                sFireServerInfo _info = ResponseDataParsing.mFireServerInfo.get(i);
                for (int k = 0 ; k < _info.mDevicesensorinfo.size() ; k++) {
                    sDevicesensorInfo _dinfo = _info.mDevicesensorinfo.get(k);
                    Log.d(TAG, "dinfo["+i+"]["+k+"]="+_dinfo.routerno+" | "+_dinfo.deviceno+" | "+_dinfo.name+" | "+_dinfo.stateBatt+" | "+_dinfo.stateFire+" | "+_dinfo.stateActive);

                    sFireblanketMonitorItem _item = new sFireblanketMonitorItem(_activity);
                    _item.mNum = _count;
                    _item.mPlace = _dinfo.name;
                    _item.mOkStatus = _dinfo.getStatusStr(_activity);
                    mListViewItem.add(_item);

                    _count++;
                }
            }

            mListAdapter.notifyDataSetChanged();
        }
    }

    void nextDevicesensorinfoDataProcess() {
        sFireServerInfo _info = ResponseDataParsing.mFireServerInfo.get(mFireServerIndex);
        // Slot n is requested by appending n to CONFIG_DEVICE_MAIN, e.g. slot 3 gives
        // CONFIG_DEVICE_MAIN followed by "3".
        if (mSensorIndex < _info.mSensorMax) {
            String _packetheaderstr = String.format(Packet.GETCONFIG_HEADER, Packet.packetRequestPlus());
            String _body = Packet.CONFIG_DEVICE_MAIN+mSensorIndex;
            String _str = String.format("%s %s", _packetheaderstr, _body);
            Packet.mPacketRequestList.add(_str);
            // The check body starts with GETCONFIG_HEADER so the reply branch can match it with
            // contains, and its index passes the slot number to the parser.
            Packet.mResponseCheck.add(new Packet.ResponseCheck(Packet.nowPacketRequestNo(), Packet.GETCONFIG_HEADER+" "+_info.mSerialNum+" "+_info.mPhoneNum, mSensorIndex));
            SocketManager.getInstance().connectCheckSendPacket();
            Log.d(TAG, "Server GETCONFIG_HEADER = "+_str);
        } else {
            serverLogoutProcess();
        }
    }

    /**
     * Reached when all slots were read or when a slot came back empty; every request for the
     * server is queued first and then sent together.
     */
    void serverLogoutProcess() {
        // 상태데이터 가져오기.
        Packet.requestDataRemove();
        sFireServerInfo _info = ResponseDataParsing.mFireServerInfo.get(mFireServerIndex);
        int _size = _info.mDevicesensorinfo.size();
        String _str;
        for (int i = 0 ; i < _size ; i++) {
            sDevicesensorInfo _dinfo = _info.mDevicesensorinfo.get(i);
            // 상태가져오기.
            _str = String.format(Packet.GETSTATE, Packet.packetRequestPlus(), _dinfo.routerno, _dinfo.deviceno);
            Packet.mPacketRequestList.add(_str);
            // Index i ties each state reply to device i of this server.
            Packet.mResponseCheck.add(new Packet.ResponseCheck(Packet.nowPacketRequestNo(), Packet.GETSTATE, i));
            Log.d(TAG, "Server GETSTATE = "+_str);
        }
        // 장치 로그아웃(접속끊기).
        _str = String.format(Packet.LOGOUT, Packet.packetRequestPlus());
        // Queued after every state request, and only its reply advances to the next server.
        Packet.mPacketRequestList.add(_str);
        // Index -1 marks a check that refers to no device.
        Packet.mResponseCheck.add(new Packet.ResponseCheck(Packet.nowPacketRequestNo(), Packet.LOGOUT, -1));
        SocketManager.getInstance().connectCheckSendPacket();
        Log.d(TAG, "Server LOGOUT = "+_str);
    }

}
