/*
 * Checks that SetSysInfo hands out a writer only to a system-uid caller with the right key and
 * context. It also checks that the writer's setters store values GetSysInfo reads back, keeping
 * the old value when a write is empty, null or too long, and that its login calls send broadcasts.
 * Most tests build the writer through systemWriter, which changes the application's uid before
 * getInstance. Results are then read through a GetSysInfo reader or from the shadow application's
 * list of sent broadcasts.
 */
package com.welvazo.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Process;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SetSysInfoTest {

    private Application app;
    /**
     * The writer's effects are observed only through this reader, not through SetSysInfo itself.
     */
    private GetSysInfo reader;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        reader = GetSysInfo.getInstance("10086", null, app);
    }

    /**
     * The uid must change before getInstance, since the default test uid gets null.
     */
    private SetSysInfo systemWriter() {
        app.getApplicationInfo().uid = Process.SYSTEM_UID;
        return SetSysInfo.getInstance(app, "10086", null);
    }

    @Test
    public void onlySystemOrPlatformSignedCallersGetAWriter() {
        // The default uid with no signed package gets no writer.
        assertNull(SetSysInfo.getInstance(app, "10086", null));

        // A package signed with arbitrary bytes still gets null, so this signature alone does not
        // earn a writer.
        PackageInfo pi = new PackageInfo();
        pi.packageName = app.getPackageName();
        pi.signatures = new Signature[] {new Signature(new byte[] {1, 2, 3, 4})};
        shadowOf(app.getPackageManager()).installPackage(pi);
        assertNull(SetSysInfo.getInstance(app, "10086", null));

        // Even with the system uid, the key and context are still checked: key 10010 or a null
        // context give null, and only key 10086 with the app succeeds.
        app.getApplicationInfo().uid = Process.SYSTEM_UID;
        assertNull(SetSysInfo.getInstance(app, "10010", null));
        assertNull(SetSysInfo.getInstance(null, "10086", null));
        assertNotNull(SetSysInfo.getInstance(app, "10086", null));
    }

    @Test
    public void writesWhatTheReaderReadsAndIgnoresEmptyValues() {
        SetSysInfo writer = systemWriter();
        writer.setEpgUserId("user1");
        writer.setEpgProvince("gd");
        writer.setEpgToken("tok");
        writer.setEpgCopyrightId("699");
        writer.setEpgEccoporationCode("eco");
        writer.setEpgCpCode("cp");
        writer.setEpgCityCode("020");
        writer.setEpgEccode("ec");
        writer.setEpgAccountIdentity("acc");
        writer.setEpgIndexUrl("http://new.example/index");
        writer.setEpgUserGroup("g1");
        writer.setTVID("tvid");
        // The empty and null values are ignored, so the earlier user1 and tok survive, as the
        // asserts below show.
        writer.setEpgUserId("");
        writer.setEpgToken(null);
        // too long for a property: set fails, is logged (a null message would crash Log on a device)
        writer.setEpgCityCode(new String(new char[100]).replace('\0', 'x'));

        assertEquals("user1", reader.getEpgUserId());
        assertEquals("gd", reader.getEpgProvince());
        assertEquals("tok", reader.getEpgToken());
        assertEquals("699", reader.getEpgCopyrightId());
        assertEquals("eco", reader.getEpgEccoporationCode());
        assertEquals("cp", reader.getEpgCpCode());
        // 020 survives because the 100-character value failed to write.
        assertEquals("020", reader.getEpgCityCode());
        assertEquals("ec", reader.getEpgEccode());
        assertEquals("acc", reader.getEpgAccountIdentity());
        assertEquals("http://new.example/index", reader.getEpgIndexUrl());
        assertEquals("g1", reader.getEpgUserGroup());
        assertEquals("tvid", reader.getTVID());
        // Every message logged under the SetSysInfo tag must be non-null.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SetSysInfo")) {
            assertNotNull(item.msg);
        }
    }

    @Test
    public void loginSuccessBroadcastsAndMarksTheUserLoggedIn() {
        SetSysInfo writer = systemWriter();
        // An empty user id or a null token sends nothing and leaves the user not logged in.
        writer.loginSuccess("", "tok");
        writer.loginSuccess("user1", null);
        assertTrue(broadcasts().isEmpty());
        assertFalse(reader.isEpgLogined());

        // A valid pair sends one broadcast carrying the action with userid and token extras, and
        // the reader now sees the user as logged in.
        writer.loginSuccess("user1", "tok");
        Intent intent = broadcasts().get(0);
        assertEquals("cn.cmvideo.action.LOGIN_SUCESS", intent.getAction());
        assertEquals("user1", intent.getStringExtra("userid"));
        assertEquals("tok", intent.getStringExtra("token"));
        assertTrue(reader.isEpgLogined());
    }

    @Test
    public void loginFailureBroadcastsTheCodeAndMessage() {
        SetSysInfo writer = systemWriter();
        // An empty code or a null message sends no broadcast.
        writer.loginFailure("", "bad password");
        writer.loginFailure("E01", null);
        assertTrue(broadcasts().isEmpty());

        // A complete failure broadcasts the code and desc extras and does not mark the user logged
        // in.
        writer.loginFailure("E01", "bad password");
        Intent intent = broadcasts().get(0);
        assertEquals("cn.cmvideo.action.LOGIN_FAILURE", intent.getAction());
        assertEquals("E01", intent.getStringExtra("code"));
        assertEquals("bad password", intent.getStringExtra("desc"));
        assertFalse(reader.isEpgLogined());
    }

    /**
     * Returns the intents the application has broadcast so far in this test.
     */
    private List<Intent> broadcasts() {
        return shadowOf(app).getBroadcastIntents();
    }
}
