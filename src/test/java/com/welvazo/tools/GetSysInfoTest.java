/*
 * Checks, under Robolectric, that GetSysInfo reads box identity and EPG login data from system
 * properties, a few values from secure settings, the framework version from installed package
 * versions and the player version from a property or a registered binder service. setUp takes one
 * reader from getInstance. Each test then writes its inputs through the platform's own APIs
 * (SystemProperties, Settings.Secure, the shadow package and service managers) before calling the
 * getters. The order of those writes inside a test decides which source should win.
 */
package com.welvazo.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.SystemProperties;
import android.provider.Settings;

import com.chinamobile.aidl.ICMCCPlayerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;

@RunWith(RobolectricTestRunner.class)
public class GetSysInfoTest {

    private Application app;
    private GetSysInfo info;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Key 10086 with a null second argument is the pairing every test here relies on.
        info = GetSysInfo.getInstance("10086", null, app);
    }

    @Test
    public void getInstanceNeedsTheKeyAndAContext() {
        assertNotNull(info);
        // The second argument differs, yet the same object comes back, so it does not select the
        // instance.
        assertSame(info, GetSysInfo.getInstance("10086", "any", app));
        // A different key, a null key or a null context each yield null rather than an instance.
        assertNull(GetSysInfo.getInstance("10010", null, app));
        assertNull(GetSysInfo.getInstance(null, null, app));
        assertNull(GetSysInfo.getInstance("10086", null, null));
    }

    @Test
    public void readsTheBoxIdentity() {
        // Each identity getter maps to one ro.* property, and the values differ, so a getter
        // reading the wrong key would fail.
        SystemProperties.set("ro.serialno", "SN123");
        SystemProperties.set("ro.build.fingerprint", "welvazo/box/1.2.3");
        SystemProperties.set("ro.product.model", "B860");
        SystemProperties.set("ro.build.version.incremental", "HW-7");
        SystemProperties.set("ro.deviceid", "DEV-9");
        assertEquals("SN123", info.getSnNum());
        assertEquals("welvazo/box/1.2.3", info.getFirmwareVersion());
        assertEquals("B860", info.getTerminalType());
        assertEquals("HW-7", info.getHardwareVersion());
        assertEquals("DEV-9", info.getDeviceId());
    }

    @Test
    public void readsTheEpgLoginState() {
        // Before any epg.* property is set, the user reads as not logged in and disaster recovery
        // reads as 0.
        assertFalse(info.isEpgLogined());
        assertEquals("0", info.getDisasterRecovery());
        String[][] values = {
                {"epg.userid", "user1"}, {"epg.token", "tok"}, {"epg.authcode", "tvid"},
                {"epg.mobile.userid", "muser"}, {"epg.mobile.token", "mtok"},
                {"epg.mobile.deviceid", "mdev"}, {"epg.province", "gd"}, {"epg.cpcode", "cp"},
                {"epg.citycode", "020"}, {"epg.cmcchomeurl", "http://home"}, {"epg.eccode", "ec"},
                {"epg.copyrightid", "699"}, {"epg.eccoporationcode", "eco"},
                {"epg.usergroup", "g1"}, {"epg.accountidentity", "acc"},
                {"epg.login", "1"}, {"epg.disasterrecovery", "1"}};
        // Keys and values are written pairwise, and the string values checked below are distinct,
        // so each getter must read its own key.
        for (String[] kv : values) {
            SystemProperties.set(kv[0], kv[1]);
        }
        assertEquals("user1", info.getEpgUserId());
        assertEquals("tok", info.getEpgToken());
        assertEquals("tvid", info.getTVID());
        assertEquals("muser", info.getEpgMobileUserId());
        assertEquals("mtok", info.getEpgMobileToken());
        assertEquals("mdev", info.getEpgMobileDeviceId());
        assertEquals("gd", info.getEpgProvince());
        assertEquals("cp", info.getEpgCpCode());
        assertEquals("020", info.getEpgCityCode());
        assertEquals("http://home", info.getEpgCmccHomeUrl());
        assertEquals("ec", info.getEpgEccode());
        assertEquals("699", info.getEpgCopyrightId());
        assertEquals("eco", info.getEpgEccoporationCode());
        assertEquals("g1", info.getEpgUserGroup());
        assertEquals("acc", info.getEpgAccountIdentity());
        assertTrue(info.isEpgLogined());
        assertEquals("1", info.getDisasterRecovery());

        // An epg.login of 0 clears the logged-in flag, and a disaster recovery value of 2 reads
        // back as 0, the same as when it is unset.
        SystemProperties.set("epg.login", "0");
        SystemProperties.set("epg.disasterrecovery", "2");
        assertFalse(info.isEpgLogined());
        assertEquals("0", info.getDisasterRecovery());
    }

    @Test
    public void indexUrlFallsBackToTheOldPlatformsProperty() {
        // With only epg.indexwsurl set, getEpgIndexUrl falls back to it.
        SystemProperties.set("epg.indexwsurl", "http://old.example/index");
        assertEquals("http://old.example/index", info.getEpgIndexUrl());
        // Once epg.indexurl is also set, it takes precedence over the older key.
        SystemProperties.set("epg.indexurl", "http://new.example/index");
        assertEquals("http://new.example/index", info.getEpgIndexUrl());
    }

    @Test
    public void readsSecureSettings() {
        // With no upgradeMode secure setting, the getter yields stable.
        assertEquals("stable", info.getUpgradeMode());
        Settings.Secure.putString(app.getContentResolver(), "upgradeMode", "beta");
        Settings.Secure.putString(app.getContentResolver(), "epg.businessparam", "a=1&b=2");
        assertEquals("beta", info.getUpgradeMode());
        assertEquals("a=1&b=2", info.getEpgBusinessParam());
    }

    @Test
    public void frameworkVersionPrefersTheOldSettingsApp() {
        // With neither settings package installed, the getter returns this fixed text instead of a
        // version.
        assertEquals("unknown,not found SWSettings.", info.getFrameworkVersion());
        install("com.welvazo.setting", "2.0");
        assertEquals("2.0", info.getFrameworkVersion());
        // With both packages installed, the second package's version is returned, so that package
        // is looked up first.
        install("net.sunniwell.app.swsettings.chinamobile", "1.5");
        assertEquals("1.5", info.getFrameworkVersion());
    }

    @Test
    public void playerVersionFromThePropertyElseThePlayerService() {
        // Neither the property nor the player binder exists yet, so the version is empty.
        assertEquals("", info.getPlayerVersion());
        // Registers a stub player binder whose getVersion returns player-3.1, and the getter picks
        // it up once it is registered.
        ShadowServiceManager.addBinderService("CMCCPlayerService", ICMCCPlayerService.class,
                new ICMCCPlayerService.Stub() {
                    @Override
                    public String getVersion() {
                        return "player-3.1";
                    }
                });
        assertEquals("player-3.1", info.getPlayerVersion());
        // The property, once set, wins over the binder service.
        SystemProperties.set("ro.cmccplayer.version", "prop-2.0");
        assertEquals("prop-2.0", info.getPlayerVersion());
    }

    /**
     * Adds a package carrying only a name and a versionName to the shadow package manager, so a
     * lookup by that package name yields the versionName.
     */
    private void install(String packageName, String versionName) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = packageName;
        pi.versionName = versionName;
        shadowOf(app.getPackageManager()).installPackage(pi);
    }
}
