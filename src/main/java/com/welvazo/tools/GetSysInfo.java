/*
 * Reads device and EPG login values for callers through one shared instance. Most getters pass a
 * property name to getSystemProperties, which calls android.os.SystemProperties.get by reflection.
 * The upgrade mode and business parameter come from Settings.Secure, and the framework version
 * comes from PackageManager. The property names, the reflected class and the Context are static
 * fields that stay null until getInstance accepts a key and a non-null Context, so getInstance
 * must run before any getter. Later accepted calls keep the existing instance and names but
 * replace the stored Context.
 */
package com.welvazo.tools;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.text.TextUtils;
import android.util.Log;

import com.chinamobile.aidl.ICMCCPlayerService;

import java.lang.reflect.Method;

public class GetSysInfo {

    /**
     * The names below stay null until the first accepted getInstance call fills them, so every
     * getter depends on that call having happened.
     */
    private static String PNAME_serialno = null;// 获取序列号在ROM内的属性定义
    private static String PNAME_FirmwareVersion = null;// 获取版本在ROM内的属性定义
    private static String PNAME_TerminalType = null;// 获取终端类型在ROM内的属性定义
    private static String PNAME_HardwareVersion = null;// 获取硬件版本在ROM内的属性定义
    private static String PNAME_EPG_USERID = null;// 获取EPGUSERID在ROM内的属性定义
    private static String PNAME_EPG_province = null;// 获取省份在ROM内的属性定义
    private static String PNAME_EPG_LoginStatus = null;// 获取用户登录状态在ROM内的属性定义
    private static String PNAME_EPG_Token = null;// 获取用户TOKEN在ROM内的属性定义
    private static String PNAME_EPG_MobileUSERID = null;// 获取MobileUserid在ROM内的属性定义
    private static String PNAME_EPG_MobileToken = null;// 获取MobileToken在ROM内的属性定义
    private static String PNAME_EPG_MobileDeviceId = null;// 获取MobileDeviceId在ROM内的属性定义
    private static String PNAME_EPG_IndexUrl = null;// 获取indexurl在ROM内的属性定义
    /**
     * Fallback key, read by getEpgIndexUrl only when the primary index URL property is null or
     * empty.
     */
    private static String PNAME_EPG_IndexUrl_old=null;
    private static String PNAME_EPG_cmcchomeurl = null;// 获取cmcchomeurl在ROM内的属性定义
    private static String PNAME_EPG_gd_tvid = null;// 获取认证码
    private static String PNAME_EPG_eccode = null;//获取企业编码
    private static String PNAME_EPG_copyrightid = null;//获取区域编码
    private static String PNAME_EPG_eccoporationcode = null;//获取企业代码
    private static String PNAME_EPG_CpCode = null;//获取栏目代码
    private static String PNAME_EPG_CityCode = null;//获取城市代码
    private static String PNAME_EPG_UserGroup = null;//获取UserGroup
    private static String PNAME_EPG_AccountIdentity = null;//获取accountidentity
    private static String PNAME_SECURE_EPG_BUSINESS_PARAM=null;//获取epg businessparam
    private static String PNAME_FRAME_WORK_VERSION=null;//获取设置的app版本号
    private static String PNAME_FRAME_WORK_VERSION_OLD=null;//旧平台获取设置的app版本号
    private static String PNAME_DEVICE_ID=null;//获取设备唯一标识
    private static String PNAME_EPG_DisasterRecovery=null;//获取是否在灾备模式中
    /**
     * This key goes to Settings.Secure rather than SystemProperties; see getUpgradeMode.
     */
    private static String PNAME_EPG_UPGRADEMODEL=null;//升级模式
    
    /**
     * Description : 获取当前的升级模式upgradeMode,未设置时为stable
     * @return
     */
    public String getUpgradeMode() {
        // Reads the secure settings table through the static Context, so this needs a Context
        // stored by getInstance.
        String upgradeMode = android.provider.Settings.Secure.getString(context.getContentResolver()
                , PNAME_EPG_UPGRADEMODEL);
        // Null and empty both count as unset, so an empty string yields "stable" just as a missing
        // setting does.
        if(TextUtils.isEmpty(upgradeMode)){
            upgradeMode = "stable";
        }
        return upgradeMode;
    }
    

    /**
     * Description : 返回当前的版本号 args: return: string 固件版本号
     */
    public String getFirmwareVersion() {
        // Like the other single-property getters, this returns whatever SystemProperties gives
        // back for the key, or null if the reflective call throws.
        return getSystemProperties(PNAME_FirmwareVersion);
    }

    /**
     * Description : 返回当前的SN码
     * 
     */
    public String getSnNum() {
        return getSystemProperties(PNAME_serialno);
    }

    /**
     * Description : 返回当前的终端类型
     * 
     */
    public String getTerminalType() {
        return getSystemProperties(PNAME_TerminalType);
    }

    /**
     * Description : 返回当前的硬件版本号
     * 
     */
    public String getHardwareVersion() {
        return getSystemProperties(PNAME_HardwareVersion);
    }

    /**
     * Description :返回当前登录用户的epgUserId
     * 
     */
    public String getEpgUserId() {
        return getSystemProperties(PNAME_EPG_USERID);
    }

    /**
     * Description :返回当前的epgLoginStatus
     * 
     */
    public boolean isEpgLogined() {
        // Only the exact string "1" counts as logged in; "0", "true", empty or null all give
        // false. The value is written by SetSysInfo.setEpgLogin.
        return "1".equals(getSystemProperties(PNAME_EPG_LoginStatus));
    }

    /**
     * Description :返回当前的认证码
     * 
     */
    public String getTVID() {
        return getSystemProperties(PNAME_EPG_gd_tvid);
    }

    /**
     * Description :返回EPG的Token码
     * 
     */
    public String getEpgToken() {
        return getSystemProperties(PNAME_EPG_Token);
    }

    /**
     * Description :返回EPG的Mobileuserid
     * 
     */
    public String getEpgMobileUserId() {
        return getSystemProperties(PNAME_EPG_MobileUSERID);
    }

    /**
     * Description :返回EPG的MobileToken码
     * 
     */
    public String getEpgMobileToken() {
        return getSystemProperties(PNAME_EPG_MobileToken);
    }

    /**
     * Description :返回EPG的MobileDeviceId码
     * 
     */
    public String getEpgMobileDeviceId() {
        return getSystemProperties(PNAME_EPG_MobileDeviceId);
    }

    /**
     * Description :返回当前的省份
     * 
     */
    public String getEpgProvince() {
        return getSystemProperties(PNAME_EPG_province);
    }

    /**
     * Description : 获取当前栏目代码
     * 
     * @return 栏目代码
     */
    public String getEpgCpCode() {
        return getSystemProperties(PNAME_EPG_CpCode);
    }

    /**
     * Description : 获取当前城市代码
     * 
     * @return 城市代码
     */
    public String getEpgCityCode() {
        return getSystemProperties(PNAME_EPG_CityCode);
    }
    
    /**
     * Description : 获取index URL
     * 
     * @return index URL
     */
    public String getEpgIndexUrl() {
        // The new key is tried first.
        String url = getSystemProperties(PNAME_EPG_IndexUrl);
        if (!TextUtils.isEmpty(url)) {//新平台获取地址
            return url;
        }
        // Reached only when the new key is null or empty; the old key's value is returned as is,
        // even if it is empty too.
        return getSystemProperties(PNAME_EPG_IndexUrl_old);//旧平台获取地址
    }

    /**
     * Description : 获取cmcchomeurl URL
     * 
     * @return cmcchomeurl URL
     */
    public String getEpgCmccHomeUrl() {
        return getSystemProperties(PNAME_EPG_cmcchomeurl);
    }
    
    /**
     * Description : 获取企业编码
     * 
     * @return
     */   
    public String getEpgEccode() {
        return getSystemProperties(PNAME_EPG_eccode);
    }
    
    /**
     * Description : 获取区域代码
     * 
     * @return
     */
    public String getEpgCopyrightId() {
        return getSystemProperties(PNAME_EPG_copyrightid);
    }
    /**
     * Description : 获取企业代码
     * 
     * @return
     */
    
    public String getEpgEccoporationCode() {
        return getSystemProperties(PNAME_EPG_eccoporationcode);
    }
    /**
     * Description : 获取UserGroup
     * 
     * @return
     */
    
    public String getEpgUserGroup() {
        return getSystemProperties(PNAME_EPG_UserGroup);
    }
    
    /**
     * Description : 获取AccountIdentity
     * 
     * @return
     */

    public String getEpgAccountIdentity() {
        return getSystemProperties(PNAME_EPG_AccountIdentity);
    }
    
    /**
     * Description : 获取businessparam
     * 
     * @return
     */

    public String getEpgBusinessParam() {
        // Reads Settings.Secure rather than system properties, and applies no default, unlike
        // getUpgradeMode.
        return android.provider.Settings.Secure.getString(context.getContentResolver()
                , PNAME_SECURE_EPG_BUSINESS_PARAM);
    }
    /**
     * Description : 获取设置app版本号
     * 
     * @return
     */
    public String getFrameworkVersion(){
        // Every path below assigns this, either to a package's versionName or to the fixed
        // not-found text.
        String frameworkVersion=null;
        PackageInfo pi;
        try {
            PackageManager pm = context.getPackageManager();
            // The older settings package name is tried first, so on a device with both packages
            // installed its version is the one returned.
            pi = pm.getPackageInfo(PNAME_FRAME_WORK_VERSION_OLD, PackageManager.GET_ACTIVITIES);
            frameworkVersion = pi.versionName;
          } catch (PackageManager.NameNotFoundException e) {
              try {
                PackageManager pm = context.getPackageManager();
                // Queried only when the older package is not installed.
                pi = pm.getPackageInfo(PNAME_FRAME_WORK_VERSION, PackageManager.GET_ACTIVITIES);
                frameworkVersion = pi.versionName;
              } catch (PackageManager.NameNotFoundException e1) {
                // A fixed marker string is returned instead of null when neither package is
                // installed.
                frameworkVersion = "unknown,not found SWSettings.";
              }
          }
        return frameworkVersion;
    }
    
    /**
     * Description : 设备唯一标识
     * 
     * @return 设备id
     */
    public String getDeviceId(){
        return getSystemProperties(PNAME_DEVICE_ID);
    }
    
    /**
     * 获取是否在灾备模式中
     * @return
     */
    public String getDisasterRecovery(){
        // Normalizes the flag: any value other than exactly "1", including null or empty, maps to
        // "0".
        if("1".equals(getSystemProperties(PNAME_EPG_DisasterRecovery))){
            return "1";
        }else{
            return "0";
        }
    }
    
    /**
     * Description : 获取player版本号,属性为空时从播放器服务获取。
     * 
     * @return player版本号
     */
    public String getPlayerVersion(){
        String version;
        // This property is read by its literal name rather than through a static field set in
        // getInstance.
        version = getSystemProperties("ro.cmccplayer.version");
        // The binder query runs only when the property is null or empty; any non-empty property
        // value is returned without contacting the service.
        if (version == null || version.equals("")){
            // ServiceManager.getService returns null when no service is registered under that
            // name, and then the null or empty property value is returned.
            IBinder b = ServiceManager.getService("CMCCPlayerService");   
            if(b!= null){
                ICMCCPlayerService cmccplayer = ICMCCPlayerService.Stub.asInterface(b);
                if(cmccplayer != null){
                    try {
                        version = cmccplayer.getVersion();
                    }catch(RemoteException e) {
                        e.printStackTrace();
                    }       
                } 
            } 
        }
        return version;
    }
    
    /**
     * Holds the android.os.SystemProperties class loaded by getInstance; getSystemProperties uses
     * it on every call.
     */
    private static Class<?> systemPropertiesClass = null;

    private String getSystemProperties(String aKey) {
        String result = null;
        try {
            // The static get(String) method is looked up on each call. Passing the Class object as
            // the receiver has no effect, because a static method ignores its receiver.
            Method getMethod = systemPropertiesClass.getMethod("get",
                    new Class[] { String.class });
            result = (String) getMethod.invoke(systemPropertiesClass,
                    new Object[] { aKey });
        } catch (Exception e) {
            Log.e("GetSysInfo", e.getMessage());
        }
        return result;
    }

    /**
     * Shared instance; stays null until getInstance succeeds once.
     */
    private static GetSysInfo mInstance = null;
    /**
     * Last Context passed to an accepted getInstance call; replaced on every accepted call.
     */
    private static Context context = null;

    /**
     * 取得实例,获得实例对象要调用的方法
     * 
     * @param aKey
     * @param aValue
     * @return
     */
    public static GetSysInfo getInstance(String aKey, String aValue,
            Context aContext) {
        // Every rejection, whether a wrong key or a null Context, is thrown locally, logged, and
        // turned into a null return.
        try {
            // aKey must equal this literal; aValue is never read.
            if ("10086".equals(aKey)) {
                if (aContext == null) {
                    throw new Exception(
                            "invalid context,context cannot be null!");
                }
                // Initialisation runs once; the instance, the reflected class and all property
                // names are set together in this block.
                if (mInstance == null) {
                    mInstance = new GetSysInfo();
                    systemPropertiesClass = Class
                            .forName("android.os.SystemProperties");
                    context = aContext;
                    PNAME_serialno = "ro.serialno";
                    PNAME_FirmwareVersion = "ro.build.fingerprint";
                    PNAME_TerminalType = "ro.product.model";
                    PNAME_HardwareVersion = "ro.build.version.incremental";
                    PNAME_EPG_USERID = "epg.userid";
                    PNAME_EPG_province = "epg.province";
                    PNAME_EPG_LoginStatus = "epg.login";
                    PNAME_EPG_Token = "epg.token";
                    PNAME_EPG_MobileUSERID = "epg.mobile.userid";
                    PNAME_EPG_MobileToken = "epg.mobile.token";
                    PNAME_EPG_MobileDeviceId = "epg.mobile.deviceid";
                    PNAME_EPG_IndexUrl = "epg.indexurl";
                    PNAME_EPG_IndexUrl_old = "epg.indexwsurl";
                    PNAME_EPG_cmcchomeurl = "epg.cmcchomeurl";
                    PNAME_EPG_gd_tvid = "epg.authcode";
                    PNAME_EPG_eccode="epg.eccode";
                    PNAME_EPG_copyrightid="epg.copyrightid";
                    PNAME_EPG_eccoporationcode="epg.eccoporationcode";
                    PNAME_EPG_CpCode = "epg.cpcode";
                    PNAME_EPG_CityCode = "epg.citycode";
                    PNAME_EPG_UserGroup="epg.usergroup";
                    PNAME_EPG_AccountIdentity="epg.accountidentity";
                    PNAME_SECURE_EPG_BUSINESS_PARAM="epg.businessparam";
                    PNAME_FRAME_WORK_VERSION="com.welvazo.setting";
                    PNAME_FRAME_WORK_VERSION_OLD="net.sunniwell.app.swsettings.chinamobile";
                    PNAME_DEVICE_ID="ro.deviceid";
                    PNAME_EPG_DisasterRecovery="epg.disasterrecovery";
                    // Used with Settings.Secure in getUpgradeMode, not with SystemProperties.
                    PNAME_EPG_UPGRADEMODEL = "upgradeMode";
                    
                } else {
                    // An existing instance keeps its names and class; only the Context is swapped.
                    context = aContext;
                }
                return mInstance;
            } else {
                throw new Exception("invalid key!");
            }
        } catch (Exception e) {
            Log.e("GetSysInfo", e.getMessage());
        }
        // Reached only after an exception has been caught and logged.
        return null;
    }

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private GetSysInfo() {

    }
}
