package com.belsatia.smartcolu;

import android.content.Context;

import com.belsatia.smartcolu.Network.Packet;

import java.util.ArrayList;
import java.util.List;

public class DataStruct {

    // 화재서버 정보 (SiteLogin 응답의 한 줄).
    public static class sFireServerInfo {
        public String mSerialNum;
        public String mPhoneNum;
        public List<sPhoneInfo> mPhoneinfo = new ArrayList<sPhoneInfo>();
        public List<sDevicesensorInfo> mDevicesensorinfo = new ArrayList<sDevicesensorInfo>();
        // 화재서버마다 읽어오는 Phone, Device 슬롯의 수.
        public int mPhoneMax = 10;
        public int mSensorMax = 20;

        // Each line after the first of the reply still starts with the LF of its CR LF.
        public void setData(String[] data){
            mSerialNum = data[0].trim();
            mPhoneNum = data[1].trim();
        }
    }

    // 호출장치번호: "<number>,<sms 0|1>,<voice 0|1>".
    public static class sPhoneInfo {
        public String mNumber = "";
        public boolean mSmsflg;
        public boolean mVoiceflg;

        public sPhoneInfo(){
        }

        public sPhoneInfo(sPhoneInfo info){
            mNumber = info.mNumber;
            mSmsflg = info.mSmsflg;
            mVoiceflg = info.mVoiceflg;
        }

        public void setPhoneInfo(String value){
            String[] _data = value.trim().split(",");
            mNumber = _data[0];
            mSmsflg = _data[1].equals("1");
            mVoiceflg = _data[2].equals("1");
        }

        // SetIni body for slot idx: "Phone<idx> <number>,<sms>,<voice>".
        public String makePacketString(int idx){
            return Packet.CONFIG_PHONE_MAIN + idx + " " + mNumber + "," + (mSmsflg ? 1 : 0) + "," + (mVoiceflg ? 1 : 0);
        }

        public String ConvertString(Context context){
            String _str = mNumber;
            if(mSmsflg) _str += " " + context.getString(R.string.phone_sms);
            if(mVoiceflg) _str += " " + context.getString(R.string.phone_voice);
            return _str;
        }
    }

    // 장치: "<routerno>,<deviceno>,<place name>", 상태: "<batt> <fire> <active>".
    public static class sDevicesensorInfo {
        public String routerno;
        public String deviceno;
        public String name;
        public boolean stateBatt;
        public boolean stateFire;
        // A device whose state never came is not active.
        public boolean stateActive;

        public void setDeviceValue(String value){
            String[] _data = value.trim().split(",", 3);
            routerno = _data[0];
            deviceno = _data[1];
            name = _data[2];
        }

        // The whole GetState reply: "MMM OK", CR LF, "<batt> <fire> <active>".
        public void setStateValue(String response){
            String[] _state = response.split("\r\n")[1].trim().split(" ");
            stateBatt = _state[0].equals("1");
            stateFire = _state[1].equals("1");
            stateActive = _state[2].equals("1");
        }

        public String getStatusStr(Context context){
            if(stateFire) return context.getString(R.string.xml_status_fire);
            if(!stateActive) return context.getString(R.string.xml_status_abnormal);
            if(stateBatt) return context.getString(R.string.xml_status_battery);
            return context.getString(R.string.xml_status_normal);
        }
    }

    public static class sFireblanketMonitorItem {
        public int mNum;
        public String mPlace;
        public String mOkStatus;

        public sFireblanketMonitorItem(Context context){
            mOkStatus = context.getString(R.string.xml_ok);
        }
    }
}
