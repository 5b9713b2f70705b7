/*
 * Reads the phone numbers set on every fire server, merges them into one editable list and writes
 * changed SMS and voice flags back. Reading is driven by replies: nextFireServerDataProcess logs
 * in to the server at mFireServerInfoDataIndex. Each login or config reply makes
 * nextPhoneinfoDataProcess request the next phone slot until mPhoneMax or an empty reply, and the
 * logout reply moves on to the next server. After the last server the per-server lists are merged
 * into mPhoneinfo, which the list shows and the dialog edits. Saving compares mPhoneinfo with each
 * server's list and queues a login, the set commands and a logout for each changed server.
 */
package com.belsatia.smartcolu.Fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.belsatia.smartcolu.Common.BaseUtils;
import com.belsatia.smartcolu.DataStruct.sFireServerInfo;
import com.belsatia.smartcolu.DataStruct.sPhoneInfo;
import com.belsatia.smartcolu.Network.Packet;
import com.belsatia.smartcolu.Network.ResponseDataParsing;
import com.belsatia.smartcolu.Network.SocketManager;
import com.belsatia.smartcolu.R;

import java.util.ArrayList;
import java.util.List;

public class SetphonenumFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Value of mPhoneDialogIdx while no dialog is open.
     */
    public static final int PHONEDIALOG_IDXMODE_INIT = -1;
    ListView phoneListView;
    String TAG = "SetphonenumFragment";
    /**
     * Merged numbers of all servers, one entry per matched number; the list shows this and the
     * dialog edits it, apart from the per-server lists in ResponseDataParsing.
     */
    List<sPhoneInfo> mPhoneinfo = new ArrayList<>();
    ArrayAdapter<String> phoneListAdapter = null;
    Dialog mDialog;
    TextView mPhoneDialogTvNumber;
    CheckBox mPhoneDialogCbSms, mPhoneDialogCbVoice;
    /**
     * Row of mPhoneinfo that the open dialog edits; createPhoneDialog sets it and closing the
     * dialog resets it.
     */
    int mPhoneDialogIdx = PHONEDIALOG_IDXMODE_INIT;
    /**
     * Server being read; only the read chain's logout reply advances it.
     */
    int mFireServerInfoDataIndex = 0;
    /**
     * Next phone slot to request on the current server; reset to 0 for each server.
     */
    int mFireServerInfoDataSubIndex = 0;
    public int GET_SERVER_DATA_CHECK = 0;
    /**
     * This and the logout value are both 0 and are stored as the index of the LOGIN and LOGOUT
     * checks the read chain queues; the reply branches act only on checks carrying them.
     */
    public int GET_SERVER_DATA_LOGIN_CHECK = 0;
    public int GET_SERVER_DATA_LOGOUT_CHECK = 0;
    public int SET_SERVER_DATA_CHECK = 1;
    public int SET_SERVER_DATA_LOGIN_CHECK = 1;
    public int SET_SERVER_DATA_LOGOUT_CHECK = 1;

    @Override
    protected int getLayout() {
        return R.layout.setphonenumfragment;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        phoneListView = mainView.findViewById(R.id.phonelistview);
        // Runs before any data arrives, so the list and its count text start in the empty state.
        appendPhoneListView();
        phoneListView.setOnItemClickListener(onClickListItem);
        mainView.findViewById(R.id.btnsave).setOnClickListener(this);

        SocketManager.getInstance().setResponseHandler(mNetResponseHandler);
        mFireServerInfoDataIndex = 0;
        // With no servers this goes straight to the merge step, which has nothing to merge.
        nextFireServerDataProcess();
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
                Log.d(TAG, "SetphonenumFragment response = "+_obj);

                if (_obj.contains(Packet.RESPONSE_LOGIN_OK)) {
                    // 로그인하면 호출장치번호설정을 가져온다.
                    int _size = Packet.mResponseCheck.size();
                    // Scans checks newest first; only a matched LOGIN check with the read-chain
                    // index starts slot requests, and any other login reply starts nothing.
                    for (int i = _size ; i != 0 ; i--) {
                        int _idx = i - 1;
                        boolean _result = Packet.responseNoCheck(_obj, _idx);
                        if (_result) {
                            Packet.ResponseCheck _check = Packet.mResponseCheck.get(_idx);
                            if (_check.requestPacketBody.contains(Packet.LOGIN)) {
                                if (_check.index == GET_SERVER_DATA_LOGIN_CHECK) {
                                    nextPhoneinfoDataProcess();
                                    break;
                                }
                            }
                        }
                    }
                } else if (_obj.contains(Packet.RESPONSE_OK)) {
                    int _size = Packet.mResponseCheck.size();
                    for (int i = _size ; i != 0 ; i--) {
                        int _idx = i - 1;
                        boolean _result = Packet.responseNoCheck(_obj, _idx);
                        if (_result) {
                            Packet.ResponseCheck _check = Packet.mResponseCheck.get(_idx);
                            if (_check.requestPacketBody.contains(Packet.LOGOUT)) {
                                // Only the read chain's logout moves on to the next server.
                                if (_check.index == GET_SERVER_DATA_LOGOUT_CHECK) {
                                    // 호출장치번호설정을 가져오기 완료.
                                    mFireServerInfoDataIndex ++;
                                    nextFireServerDataProcess();
                                    break;
                                }
                            } else if (_check.requestPacketBody.contains(Packet.GETCONFIG_HEADER)) {
                                String[] _strarray = _obj.split("\r\n");
                                // A one-line reply carries no phone entry, so reading this server
                                // stops and it is logged out.
                                if (_strarray.length >= 2) {
                                    // 정보 세팅하기.
                                    ResponseDataParsing.fireServerPhoneInfoData(_strarray, _check);
                                    // The slot counter advances only after a parsed reply, so
                                    // slots are requested one at a time.
                                    mFireServerInfoDataSubIndex ++;
                                    nextPhoneinfoDataProcess();
                                } else {
                                    // 번호가 등록되지 않았으면 로그아웃을 한다.
                                    serverLogoutProcess();
                                }
                                break;
                            }
                        }
                    }
                }
                break;
        }
    }

    void nextFireServerDataProcess() {
        int _size = ResponseDataParsing.mFireServerInfo.size();
        if (mFireServerInfoDataIndex < _size) {
            Packet.requestDataRemove();
            // 번호가져오기 시작.
            mFireServerInfoDataSubIndex = 0;
            sFireServerInfo _info = ResponseDataParsing.mFireServerInfo.get(mFireServerInfoDataIndex);
            _info.mPhoneinfo.clear();
            // 장치 연동하기(로그인).
            Packet.mPacketRequestList.add(String.format(Packet.LOGIN, Packet.packetRequestPlus(), _info.mSerialNum, _info.mPhoneNum));
            // Registered so the LOGIN_OK branch can find this login among the checks.
            Packet.mResponseCheck.add(new Packet.ResponseCheck(Packet.nowPacketRequestNo(), Packet.LOGIN, GET_SERVER_DATA_LOGIN_CHECK));
            SocketManager.getInstance().connectCheckSendPacket();
        } else {
            // Merge step: each flag of a merged entry ends up true if any server had it set; e.g.
            // SMS only on one server and voice only on another for the same number give one entry
            // with both set.
            for (int i = 0 ; i < _size ; i++) {
                sFireServerInfo _info = ResponseDataParsing.mFireServerInfo.get(i);
                int _phonesize = _info.mPhoneinfo.size();
                for (int j = 0 ; j < _phonesize ; j++) {
                    Log.d(TAG, "phoneinfo["+i+"]["+j+"] = "+_info.mPhoneinfo.get(j).ConvertString(getMainActivity()));

                    sPhoneInfo _phoneinfo = _info.mPhoneinfo.get(j);
                    int _localinfosize = mPhoneinfo.size();
                    boolean _addflg = true;
                    for (int k = 0 ; k < _localinfosize ; k++) {
                        sPhoneInfo _subinfo = mPhoneinfo.get(k);
                        // Matching is by substring, so a server number contained in a longer local
                        // number joins that entry instead of adding a new row.
                        if (_subinfo.mNumber.contains(_phoneinfo.mNumber)) {
                            // 문자 및 음성 중에 하나라도 선택되어 있으면 선택해준다.
                            _addflg = false;
                            if (_subinfo.mVoiceflg == false && _phoneinfo.mVoiceflg == true) {
                                _subinfo.mVoiceflg = _phoneinfo.mVoiceflg;
                            }
                            if (_subinfo.mSmsflg == false && _phoneinfo.mSmsflg == true) {
                                _subinfo.mSmsflg = _phoneinfo.mSmsflg;
                            }
                            break;
                        }
                    }
                    if (_addflg) {
                        // New numbers are appended in server order and then slot order.
                        mPhoneinfo.add(new sPhoneInfo(_phoneinfo));
                    }
                }
            }

            appendPhoneListView();
        }
    }

    void nextPhoneinfoDataProcess() {
        sFireServerInfo _info = ResponseDataParsing.mFireServerInfo.get(mFireServerInfoDataIndex);
        // Slot n is requested by appending n to CONFIG_PHONE_MAIN; mPhoneMax bounds n.
        if (mFireServerInfoDataSubIndex < _info.mPhoneMax) {
            String _packetheaderstr = String.format(Packet.GETCONFIG_HEADER, Packet.packetRequestPlus());
            String _body = Packet.CONFIG_PHONE_MAIN+mFireServerInfoDataSubIndex;
            Packet.mPacketRequestList.add(String.format("%s %s", _packetheaderstr, _body));
            // The body starts with GETCONFIG_HEADER so the reply branch can match it, and its
            // index passes the slot number to the parser.
            Packet.mResponseCheck.add(new Packet.ResponseCheck(Packet.nowPacketRequestNo(), Packet.GETCONFIG_HEADER+" "+_info.mSerialNum+" "+_info.mPhoneNum, mFireServerInfoDataSubIndex));
            SocketManager.getInstance().connectCheckSendPacket();
        } else {
            // 장치의 모든 데이터를 가져왔으면 연동 끊기.
            serverLogoutProcess();
        }
    }

    /**
     * Queues only the logout, tagged with the read-chain index so its reply advances to the next
     * server.
     */
    void serverLogoutProcess() {
        Packet.mPacketRequestList.add(String.format(Packet.LOGOUT, Packet.packetRequestPlus()));
        Packet.mResponseCheck.add(new Packet.ResponseCheck(Packet.nowPacketRequestNo(), Packet.LOGOUT, GET_SERVER_DATA_LOGOUT_CHECK));
        SocketManager.getInstance().connectCheckSendPacket();
    }

    /**
     * Handles the save button and both dialog buttons, because createPhoneDialog registers this
     * fragment on the dialog's buttons.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnsave: {
                // 저장버튼
                Packet.requestDataRemove();
                // Counts the SETCONFIG commands queued; zero means nothing changed.
                int _savecount = 0;
                int _fireserversize = ResponseDataParsing.mFireServerInfo.size();
                for (int i = 0 ; i < _fireserversize ; i++) {
                    sFireServerInfo _fireinfo = ResponseDataParsing.mFireServerInfo.get(i);

                    int _maininfosize = _fireinfo.mPhoneinfo.size();
                    // Gives each server exactly one LOGIN, queued just before its first changed
                    // entry, and one LOGOUT after its last.
                    boolean _loginflg = false;
                    // 기존에 등록된 데이터와 비교.
                    for (int j = 0 ; j < _maininfosize ; j++) {
                        // 수정된 데이터 확인.
                        sPhoneInfo _maininfo = _fireinfo.mPhoneinfo.get(j);
                        int _subinfosize = mPhoneinfo.size();
                        for (int k = 0 ; k < _subinfosize ; k++) {
                            sPhoneInfo _subinfo = mPhoneinfo.get(k);

                            // Each server entry is compared with every local entry whose number
                            // contains it, as the merge joined them. The server entry takes both
                            // flags from the local one, so it stays changed for the later
                            // comparisons in this loop.
                            if (_subinfo.mNumber.contains(_maininfo.mNumber)) {
                                // 번호가 같은 것중.
                                if (_maininfo.mSmsflg != _subinfo.mSmsflg) {
                                    // SMS 설정값이 다른것 세팅.
                                    _maininfo.mSmsflg = _subinfo.mSmsflg;
                                    _maininfo.mVoiceflg = _subinfo.mVoiceflg;

                                    if (_loginflg == false) {
                                        Packet.mPacketRequestList.add(String.format(Packet.LOGIN, Packet.packetRequestPlus(), _fireinfo.mSerialNum, _fireinfo.mPhoneNum));
                                        _loginflg = true;
                                    }

                                    String _packetheaderstr = String.format(Packet.SETCONFIG_HEADER, Packet.packetRequestPlus());
                                    // j is the entry's position in the server's own list, so the
                                    // change goes to the slot it was read from.
                                    String _body = _maininfo.makePacketString(j);
                                    Packet.mPacketRequestList.add(String.format("%s %s", _packetheaderstr, _body));
                                    _savecount++;
                                } else if (_maininfo.mVoiceflg != _subinfo.mVoiceflg) {
                                    // VOICE 설정값이 다른것 세팅.
                                    _maininfo.mSmsflg = _subinfo.mSmsflg;
                                    _maininfo.mVoiceflg = _subinfo.mVoiceflg;

                                    if (_loginflg == false) {
                                        Packet.mPacketRequestList.add(String.format(Packet.LOGIN, Packet.packetRequestPlus(), _fireinfo.mSerialNum, _fireinfo.mPhoneNum));
                                        _loginflg = true;
                                    }

                                    String _packetheaderstr = String.format(Packet.SETCONFIG_HEADER, Packet.packetRequestPlus());
                                    String _body = _maininfo.makePacketString(j);
                                    Packet.mPacketRequestList.add(String.format("%s %s", _packetheaderstr, _body));
                                    _savecount++;
                                }
                            }
                        }
                    } // 기존 등록된 데이터 변경된것 찾아 설정.
                    if (_loginflg) {
                        Packet.mPacketRequestList.add(String.format(Packet.LOGOUT, Packet.packetRequestPlus()));
                    }
                }
                // With no numbers or no changes an error toast is shown and the queued requests
                // are not sent.
                if (mPhoneinfo == null || mPhoneinfo.size() == 0 || _savecount == 0) {
                    BaseUtils.toastShowMsg(getMainActivity(), getString(R.string.set_phonenum_save_error));
                    return;
                } else {
                    // Sending starts only after every server has been compared, so the queue holds
                    // the batches of all changed servers in server order.
                    SocketManager.getInstance().connectCheckSendPacket();
                }
            } break;
            case R.id.btnlogin: {
                // 번호등록다이얼로그 적용하기.
                sPhoneInfo _info = new sPhoneInfo();

                // The number is read back from the dialog, so the row keeps whatever the text view
                // holds.
                _info.mNumber = mPhoneDialogTvNumber.getText().toString();
                _info.mSmsflg = mPhoneDialogCbSms.isChecked();
                _info.mVoiceflg = mPhoneDialogCbVoice.isChecked();

                // Must run before closePhoneDialog, which resets mPhoneDialogIdx to -1.
                phoneInfoListProcess(_info);
                closePhoneDialog();
                // Redraws the list so the new flags show.
                appendPhoneListView();
            } break;
            case R.id.btnphonedialogcancel: {
                // 번호등록다이얼로그닫기.
                closePhoneDialog();
            } break;
        }
    }

    /**
     * Replaces the row being edited; valid only while a dialog is open, since List.set throws for
     * the index -1.
     */
    void phoneInfoListProcess(sPhoneInfo _info) {
        mPhoneinfo.set(mPhoneDialogIdx, _info);
    }

    AdapterView.OnItemClickListener onClickListItem = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
            // 폰번호 리스트 클릭.
            createPhoneDialog(position);
        }
    };

    void appendPhoneListView() {
        if (phoneListAdapter != null) {
            phoneListAdapter.clear();
        }
        // A new adapter is built on every call and the old one is only cleared; getView forces
        // black item text.
        phoneListAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                return BaseUtils.setListViewItemFontColor(view, Color.BLACK);
            }
        };
        if (phoneListView != null) {
            phoneListView.setAdapter(phoneListAdapter);
        }

        int _size = mPhoneinfo.size();
        String _str;
        // No entries show the plain empty text; otherwise the count fills the format, e.g. 3
        // numbers put 3 into the info text.
        if (mPhoneinfo == null || _size <= 0) {
            _str = getString(R.string.set_phonenum_info1_1);
        } else {
            _str = String.format(getString(R.string.set_phonenum_info1_2), _size);
        }

        TextView _info = mainView.findViewById(R.id.tvlistviewinfo);
        _info.setText(_str);

        for (int i = 0 ; i < _size ; i++) {
            // Rows follow mPhoneinfo order, so a clicked row position is the index the dialog
            // edits.
            phoneListAdapter.add(mPhoneinfo.get(i).ConvertString(mActivity));
        }
        phoneListAdapter.notifyDataSetChanged();
    }

    private Dialog createPhoneDialog(int listidx) {
        // Remembered so the dialog's apply button replaces this row.
        mPhoneDialogIdx = listidx;

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this.getMainActivity());
        View view = this.getLayoutInflater().inflate(R.layout.dialog_phone, null);
        alertDialog.setView(view);
        // show() both displays the dialog and returns it, so mDialog is set for closePhoneDialog.
        mDialog = alertDialog.show();

        mPhoneDialogTvNumber = view.findViewById(R.id.tvnumber);
        mPhoneDialogCbSms = view.findViewById(R.id.cbsms);
        mPhoneDialogCbVoice = view.findViewById(R.id.cbvoice);

        // The dialog starts from the row's current number and flags.
        sPhoneInfo _info = mPhoneinfo.get(listidx);
        mPhoneDialogTvNumber.setText(_info.mNumber);
        mPhoneDialogCbSms.setChecked(_info.mSmsflg);
        mPhoneDialogCbVoice.setChecked(_info.mVoiceflg);

        view.findViewById(R.id.btnlogin).setOnClickListener(this);
        view.findViewById(R.id.btnphonedialogcancel).setOnClickListener(this);

        return mDialog;
    }

    void closePhoneDialog() {
        // Dismisses the dialog, drops the reference and marks no row as being edited.
        mDialog.dismiss();
        mDialog = null;
        mPhoneDialogIdx = PHONEDIALOG_IDXMODE_INIT;
    }
}
