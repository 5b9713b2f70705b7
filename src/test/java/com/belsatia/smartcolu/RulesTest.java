/*
 * Checks the parsing and protocol rules the end-to-end jobs rest on by calling
 * ResponseDataParsing, DataStruct and Packet directly with hand-built replies and no server. The
 * parsed lists and the request checks are static, so tests that read them first set what they
 * need: a fresh SiteLogin parse, the key, or requestDataRemove.
 */
package com.belsatia.smartcolu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.belsatia.smartcolu.DataStruct.sDevicesensorInfo;
import com.belsatia.smartcolu.Network.Packet;
import com.belsatia.smartcolu.Network.ResponseDataParsing;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** The rules that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void siteLoginReplyGivesOneFireServerPerFullLine() {
        // The line "short" has one field and yields no server, so the two full lines give two
        // servers in order.
        ResponseDataParsing.fireServerInfoData("523 Accepted\r\nSN1001 01011112222\r\nshort\r\nSN1002 01033334444");
        assertEquals(2, ResponseDataParsing.mFireServerInfo.size());
        assertEquals("SN1001", ResponseDataParsing.mFireServerInfo.get(0).mSerialNum);
        assertEquals("01011112222", ResponseDataParsing.mFireServerInfo.get(0).mPhoneNum);
        assertEquals("SN1002", ResponseDataParsing.mFireServerInfo.get(1).mSerialNum);
        assertEquals("01033334444", ResponseDataParsing.mFireServerInfo.get(1).mPhoneNum);
    }

    @Test
    public void slotReplyBeyondTheListGrowsItToThatSlot() {
        ResponseDataParsing.fireServerInfoData("523 Accepted\r\nSN1001 01011112222");
        Packet.ResponseCheck check = new Packet.ResponseCheck(402, "SN1001 01011112222", 2);
        ResponseDataParsing.fireServerPhoneInfoData(new String[]{"502 OK", "01066667777,1,0"}, check);
        ResponseDataParsing.fireServerDevicesensorInfoData(new String[]{"502 OK", "1,1,Lobby"}, check);
        // Slot index 2 on empty lists grows both lists to three entries; the phone reply lands at
        // index 2.
        assertEquals(3, ResponseDataParsing.mFireServerInfo.get(0).mPhoneinfo.size());
        assertEquals("01066667777", ResponseDataParsing.mFireServerInfo.get(0).mPhoneinfo.get(2).mNumber);
        assertEquals(3, ResponseDataParsing.mFireServerInfo.get(0).mDevicesensorinfo.size());
    }

    static String status(String state) {
        sDevicesensorInfo info = new sDevicesensorInfo();
        // With no state given the flags stay false, as for a device whose GetState reply never
        // came.
        if (state != null) info.setStateValue("512 OK\r\n" + state);
        return info.getStatusStr(RuntimeEnvironment.getApplication());
    }

    @Test
    public void getStateReplyGivesFireThenAbnormalThenBatteryThenNormal() {
        Context context = RuntimeEnvironment.getApplication();
        // Fire outranks all, then an inactive device is abnormal, then battery, else normal: "1 1
        // 0" is fire though inactive, "1 0 0" abnormal despite the battery bit.
        assertEquals(context.getString(R.string.xml_status_fire), status("1 1 0"));
        assertEquals(context.getString(R.string.xml_status_abnormal), status("1 0 0"));
        assertEquals(context.getString(R.string.xml_status_abnormal), status(null));
        assertEquals(context.getString(R.string.xml_status_battery), status("1 0 1"));
        assertEquals(context.getString(R.string.xml_status_normal), status("0 0 1"));
    }

    @Test
    public void scramblingHidesTheTextAndRoundTrips() {
        Packet.setEncryptKey("SmartColuKey");
        String text = "401 SiteLogin 현장01 비밀번호\r\n두번째 줄";
        String wire = Packet.encodeScrambling(text);
        // The wire text must differ from plain Base64 of the UTF-8 bytes, and decoding must
        // restore the Korean text and embedded CR LF.
        assertFalse(wire.equals(Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8))));
        assertEquals(text, Packet.decodeScrambling(wire));
    }

    @Test
    public void replyMatchesTheCheckOfItsRequestNumberPlus100() {
        Packet.requestDataRemove();
        Packet.mResponseCheck.add(new Packet.ResponseCheck(412, Packet.LOGOUT, -1));
        // Request 412 matches reply 512, its number plus 100, while 513 does not.
        assertTrue(Packet.responseNoCheck("512 OK", 0));
        assertFalse(Packet.responseNoCheck("513 OK", 0));
    }
}
