/*
 * Holds the text command templates and shared request bookkeeping for the network protocol, plus
 * the reversible encoding applied to packet text. Requests are numbered by a cycling counter in
 * the range 400 to 499, and a reply is matched to its request when it begins with that number plus
 * 100. Outgoing text is scrambled with a key-derived XOR stream and then Base64 encoded; incoming
 * text goes through the same steps in reverse. setEncryptKey must be called before either
 * direction runs, since Scrambling reads the key's bytes.
 */
package com.belsatia.smartcolu.Network;

import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class Packet {

    public static final String CHARACTER_SET_ISO_8859_1 = "iso-8859-1";
    public static final String CHARACTER_SET_UTF_8 = "utf-8";

    public static final byte SCRAMBLING_KIND_ENCODE = 0;
    public static final byte SCRAMBLING_KIND_DECODE = 1;

    public static String mEncryptKey;

    public static int START_REQUEST_NO = 400;
    public static int END_REQUEST_NO = 499;
    public static int START_RESPONSE_NO = 500;
    public static int END_RESPONSE_NO = 599;

    /**
     * Command templates filled in with String.format; the leading %d is the request number.
     */
    public static String SITELOGIN = "%d SiteLogin %s %s";
    public static String LOGIN = "%d Login %s %s";
    public static String LOGOUT = "%d Logout";
    public static String SETAPIKEY = "%d SetApiKey %s";
    public static String SETDEVICEID = "%d SetDeviceId Android %s";

    public static String SETCONFIG_HEADER = "%d SetIni Config";
    public static String GETCONFIG_HEADER = "%d GetIni Config";
    public static String CONFIG_DEVICE_MAIN = "Device";
    public static String CONFIG_DEVICE_BODY = "";
    public static String CONFIG_LOGINTERVAL_MAIN = "LogInterval";
    public static String CONFIG_LOGINTERVAL_BODY = "";
    public static String CONFIG_ALARM_MAIN = "O2Alarm";
    public static String CONFIG_ALARM_BODY = "";
    public static String CONFIG_PHONE_MAIN = "Phone";
    public static String CONFIG_PHONE_BODY = "";

    public static String GETDATA_O2 = "%d GetData O2 %s %s %s %s";

    public static String GETSTATE = "%d GetState %s %s *";
    public static String SITESEARCH = "%d SiteSearch *";

    public static String RESPONSE_LOGIN_OK = "Accepted";
    public static String RESPONSE_OK = "";
    public static String RESPONSE_BAD = "";


    public static String REQUEST_DEVICESENSOR_NAME_EMPTY = "Empty";

    /**
     * Static, so every caller shares one pending request list and one list of response checks.
     */
    public static List<String> mPacketRequestList = new ArrayList<String>();
    public static List<ResponseCheck> mResponseCheck = new ArrayList<ResponseCheck>();


    /**
     * Ties a request number and body to an index; ResponseDataParsing searches the body for a
     * server and uses the index as the slot to fill.
     */
    public static class ResponseCheck {
        public ResponseCheck(int no, String body, int idx){
            requestPacketNo = no;
            requestPacketBody = body;
            index = idx;
        }
        public int requestPacketNo;
        public String requestPacketBody;
        public int index;
    }

    /**
     * Starts at 400 and is raised before use, so the first number returned is 401; after 499 it
     * wraps back to 400.
     */
    public static int mPacketRequestNo = START_REQUEST_NO;
    public static int packetRequestPlus(){
        mPacketRequestNo++;
        if(mPacketRequestNo > END_REQUEST_NO){
            mPacketRequestNo = START_REQUEST_NO;
        }

        return mPacketRequestNo;
    }
    public static int nowPacketRequestNo(){
        return mPacketRequestNo;
    }

    public static void requestDataRemove(){
        int _size = mPacketRequestList.size();
        // Removes from the tail so no elements shift on each remove(i-1), leaving both lists
        // empty.
        for(int i = _size; i != 0; i--){
            mPacketRequestList.remove(i-1);
        }

        _size = mResponseCheck.size();
        for(int i = _size; i != 0; i--){
            mResponseCheck.remove(i-1);
        }
    }

    /**
     * For a check holding request 412, a response starting with "512" passes. idx must be a valid
     * index into mResponseCheck.
     */
    public static boolean responseNoCheck(String response, int idx){
        ResponseCheck _check = mResponseCheck.get(idx);
        if(response.startsWith(String.valueOf(_check.requestPacketNo + 100))) return true;
        return false;
    }

    public static void setEncryptKey(String key){
        mEncryptKey = key;
        Log.d("", "setEncryptKey");
    }


    /////////////////////////////////////////////////////////////////////////////////
    //
    //  스크램블링
    //
    /////////////////////////////////////////////////////////////////////////////////
    public static String encodeScrambling(String text){
        String _scrstr, _encodestr = null;
        Log.d("", "encodeScrambling First");

        // Encoding reads the text as UTF-8 bytes and carries the scrambled bytes in an ISO-8859-1
        // string, whose one-to-one byte mapping lets every byte value reach the Base64 step
        // intact.
        _scrstr = Scrambling(text + "", mEncryptKey, SCRAMBLING_KIND_ENCODE);
        // If scrambling fails, null is returned instead of Base64 output.
        if(_scrstr != null) _encodestr = base64_Encode(_scrstr);

        return _encodestr;
    }

    public static String decodeScrambling(String text){
        String _decodestr, _scrstr;

        // Base64 output is decoded back into an ISO-8859-1 string so Scrambling can recover the
        // exact scrambled bytes.
        _decodestr = base64_Decode(text);
        _scrstr = Scrambling(_decodestr, mEncryptKey, SCRAMBLING_KIND_DECODE);

        return _scrstr;
    }

    ///////////////////////////////////////////////////
    // base64
    ///////////////////////////////////////////////////
    public static String base64_Encode(String txt){
        String _str = null;
        try {
            byte[] data = Base64.encode(txt.getBytes(CHARACTER_SET_ISO_8859_1), Base64.NO_WRAP);
            _str = new String(data, CHARACTER_SET_ISO_8859_1);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return _str;
    }

    public static String base64_Decode(String txt){
        String _str = null;
        try {
            byte[] data = Base64.decode(txt.getBytes(CHARACTER_SET_ISO_8859_1), Base64.NO_WRAP);
            _str = new String(data, CHARACTER_SET_ISO_8859_1);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return _str;
    }



    ///////////////////////////////////////////////////
    // XOR 암호화
    ///////////////////////////////////////////////////
    public static String Scrambling(String text, String EncrypKey, int kind){
        String _str = null;
        String _textcharset = CHARACTER_SET_ISO_8859_1, _resultcharset = CHARACTER_SET_UTF_8;
        try {
            int XorCode, I = 0;
            int MemSize;

            // XOR is its own inverse, so one routine serves both directions; only the charsets
            // swap, with encode going from UTF-8 text to ISO-8859-1 and decode the other way.
            if(kind == SCRAMBLING_KIND_ENCODE){
                _textcharset = CHARACTER_SET_UTF_8; _resultcharset = CHARACTER_SET_ISO_8859_1;
            }
            byte[] lpMem = text.getBytes(_textcharset);
            MemSize = lpMem.length;

            byte[] keybuff = EncrypKey.getBytes(CHARACTER_SET_UTF_8);
            // The 32-bit XOR seed is a CRC of the key bytes, so the same key always produces the
            // same stream.
            XorCode = CalculateCRC(keybuff, keybuff.length, 0x75FA98ED);

            // Each full 4-byte block is XORed with the seed's bytes lowest first; the seed is then
            // incremented and rotated right by one bit, its low bit moving to the top. A 6-byte
            // input runs this loop once and leaves 2 bytes for the tail loop.
            while(MemSize >= 4){
                lpMem[I] = (byte)(lpMem[I] ^ (XorCode & 0xFF));
                lpMem[I+1] = (byte)(lpMem[I+1] ^ ((XorCode >> 8) & 0xFF));
                lpMem[I+2] = (byte)(lpMem[I+2] ^ ((XorCode >> 16) & 0xFF));
                lpMem[I+3] = (byte)(lpMem[I+3] ^ ((XorCode >> 24) & 0xFF));
                XorCode++;
                if((XorCode&1)!=0) XorCode = (XorCode >> 1)|0x80000000;
                else XorCode = (XorCode >> 1) & 0x7FFFFFFF;
                MemSize -= 4;
                I += 4;
            }

            // The remaining 0 to 3 bytes use only the seed's low byte, advanced the same way but
            // rotated within 8 bits.
            XorCode &= 0xFF;

            while(MemSize != 0){
                MemSize -= 1;
                lpMem[I] = (byte)(lpMem[I] ^ XorCode);
                XorCode++;
                if((XorCode & 1) != 0) XorCode = (XorCode >> 1) | 0x80;
                else XorCode = XorCode >> 1;
                I++;
            }

            _str = new String(lpMem, _resultcharset);
            if(kind == SCRAMBLING_KIND_DECODE){
                _str = _str.replaceAll("", "");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return _str;
    }

    /**
     * Applies the reflected CRC-32 polynomial bit by bit to each byte, starting from PreCRC, with
     * no final inversion. The 0x7FFFFFFF and 0xFFFFFF masks clear the bits that Java's
     * sign-extending shift would copy in.
     */
    static int CalculateCRC(byte[] Buff, int length, int PreCRC){
        int I = 0, J, Crc, BuffSize, Dw;
        Crc = PreCRC;
        BuffSize = length;

        while(BuffSize != 0){
            BuffSize -= 1;
            Dw = (Buff[I++] ^ Crc) & 0xFF;
            Crc = (Crc >> 8) & 0xFFFFFF;
            for(J=0; J<8; J++){
                if((Dw&1) != 0) Dw = (int)(((Dw>>1) & 0x7FFFFFFF)^0xEDB88320L);
                else Dw = ((Dw>>1) & 0x7FFFFFFF);
            }
            Crc = Crc ^ Dw;
        }

        return Crc;
    }

}
