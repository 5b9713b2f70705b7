/*
 * Parses server replies into a static list of sFireServerInfo entries, then fills per-server phone
 * and device sensor slots from follow-up replies. fireServerInfoData clears and rebuilds the list,
 * so the other two methods only find servers after it has run. Those methods choose the target
 * server by searching the original request body for its serial and phone numbers, and write into
 * the slot named by the check's index.
 */
package com.belsatia.smartcolu.Network;

import android.util.Log;

import com.belsatia.smartcolu.DataStruct.sDevicesensorInfo;
import com.belsatia.smartcolu.DataStruct.sFireServerInfo;
import com.belsatia.smartcolu.DataStruct.sPhoneInfo;

import java.util.ArrayList;
import java.util.List;

public class ResponseDataParsing {

    static String TAG = "ResponseDataParsing";

    public static List<sFireServerInfo> mFireServerInfo = new ArrayList<sFireServerInfo>();

    // ------------------------------------------------------------------------------
    // 그 응답의 데이터 세팅
    // -----------------------------------------------------------------------------
    public static void fireServerInfoData(String response){
        mFireServerInfo.clear();
        // Replies are split on carriage returns; the first line is skipped, and each later line
        // must give at least two space-separated fields or it is logged and skipped.
        String[] _header = response.split("\r");
        if(_header.length > 1){
            for(int i = 1; i < _header.length; i++){
                String[] _data = _header[i].split(" ");
                if(_data.length >= 2){
                    sFireServerInfo _info = new sFireServerInfo();
                    _info.setData(_data);
                    mFireServerInfo.add(_info);
                }else{
                    Log.d(TAG, "fireServerInfoData Sub Data Error!!! | Position = " + i);
                }
            }

            for(int i = 0; i < mFireServerInfo.size(); i++){
                sFireServerInfo _item = mFireServerInfo.get(i);
                Log.d(TAG, "mFireServerInfo[" + i + "] = " +
                        _item.mSerialNum + " | "+
                        "PhoneNum = " + _item.mPhoneNum);
            }

        }else{
            Log.d(TAG, "fireServerInfoData Main Data Error!!!");
        }
    }

    public static void fireServerPhoneInfoData(String[] data, Packet.ResponseCheck check){
        String _requestapi = check.requestPacketBody;

        int _size = mFireServerInfo.size();
        for(int j = 0; j < _size; j++){
            sFireServerInfo _info = mFireServerInfo.get(j);
            // Every server whose serial and phone numbers both occur in the request body is
            // updated, so more than one entry can match.
            if(_requestapi.contains(_info.mSerialNum) && _requestapi.contains(_info.mPhoneNum)){
                phoneInfoListCheck(_info.mPhoneinfo, check.index);

                sPhoneInfo _phoneinfo = new sPhoneInfo();
                // data[1] holds the phone payload, so data must have at least two elements.
                _phoneinfo.setPhoneInfo(data[1]);

                _info.mPhoneinfo.set(check.index, _phoneinfo);
            }
        }
    }

    /**
     * Pads the list with empty entries until idx is a valid index, so the following set stays in
     * range: size 2 and idx 4 appends three entries. An idx below the size changes nothing.
     */
    public static void phoneInfoListCheck(List<sPhoneInfo> list, int idx){
        int _size = list.size();
        if(idx == _size){
            list.add(new sPhoneInfo());
        }else if(idx > _size){
            for(int i = _size; i <= idx; i++){
                list.add(new sPhoneInfo());
            }
        }
    }

    public static void fireServerDevicesensorInfoData(String[] data, Packet.ResponseCheck check){
        String _requestapi = check.requestPacketBody;

        int _size = mFireServerInfo.size();
        for(int j = 0; j < _size; j++){
            sFireServerInfo _info = mFireServerInfo.get(j);
            if(_requestapi.contains(_info.mSerialNum) && _requestapi.contains(_info.mPhoneNum)){
                devicesensorInfoListCheck(_info.mDevicesensorinfo, check.index);

                sDevicesensorInfo _devicesensorinfo = new sDevicesensorInfo();
                // data[1] holds the device payload, so data must have at least two elements.
                _devicesensorinfo.setDeviceValue(data[1]);

                _info.mDevicesensorinfo.set(check.index, _devicesensorinfo);
            }
        }
    }

    /**
     * Same padding rule as phoneInfoListCheck, applied to device sensor entries.
     */
    public static void devicesensorInfoListCheck(List<sDevicesensorInfo> list, int idx){
        int _size = list.size();
        if(idx == _size){
            list.add(new sDevicesensorInfo());
        }else if(idx > _size){
            for(int i = _size; i <= idx; i++){
                list.add(new sDevicesensorInfo());
            }
        }
    }
}
