/*
 * Writes EPG login data into system properties and announces login results by broadcast. It acts
 * only for callers that pass the expected key and either run as the system user or are signed with
 * one allowed certificate. getInstance checks the key, the Context and checkCallApp, then creates
 * the shared instance once, loading android.os.SystemProperties and filling the property names.
 * Each setter logs the call, skips null or empty values, and writes through setSystemProperties,
 * which calls SystemProperties.set by reflection. loginSuccess broadcasts the user id and token,
 * then sets the login property to "1", which GetSysInfo.isEpgLogined reads back.
 */
package com.welvazo.tools;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;
import android.util.Log;

import com.chinamobile.common.tools.Md5Utils;

import java.lang.reflect.Method;

public class SetSysInfo {

    /**
     * Actions of the broadcasts sent by loginSuccess and loginFailure.
     */
    private static final String BROADCAST_OUT_LOGIN_SUCESS = "cn.cmvideo.action.LOGIN_SUCESS";// 登录成功
    private static final String BROADCAST_OUT_LOGIN_FAILURE = "cn.cmvideo.action.LOGIN_FAILURE";// 登录失败
    /**
     * Expected MD5 of the caller's first signing certificate; checkCallApp compares it ignoring
     * case.
     */
    private static final String APP_SIGNATURES_MD5 = "ddd7e84c2418b68bdc02686a955875a0";
    /**
     * These names stay null until getInstance succeeds. They are the same keys GetSysInfo reads,
     * for example epg.login and epg.userid.
     */
    private static String PNAME_EPG_LoginStatus = null;
    private static String PNAME_EPG_USERID = null;
    private static String PNAME_EPG_province = null;
    private static String PNAME_EPG_Token = null;
    private static String PNAME_EPG_eccode = null;
    private static String PNAME_EPG_copyrightid = null;
    private static String PNAME_EPG_eccoporationcode = null;
    private static String PNAME_EPG_CpCode = null;
    private static String PNAME_EPG_CityCode = null;
    private static String PNAME_EPG_AccountIdentity = null;
    private static String PNAME_EPG_IndexUrl = null;
    private static String PNAME_EPG_UserGroup = null;
    private static String PNAME_EPG_gd_tvid = null;

    /**
     * Shared instance; created once by the first accepted caller.
     */
    private static SetSysInfo mInstance = null;
    /**
     * Context of the most recently accepted caller. It is used to log the caller's package name
     * and to send the login broadcasts.
     */
    private static Context mContext = null;

    /**
     * 取得实例,获得实例对象要调用的方法
     * 
     * @param aKey 验证码
     * @param aValue 值
     * @param aContext 调用该方法的应用程序上下文
     * @return
     */
    public static SetSysInfo getInstance(Context aContext, String aKey,
            String aValue) {
        // Every rejection is thrown here, logged, and turned into a null return, so callers must
        // check the result for null.
        try {
            // aKey must equal this literal; aValue is never read.
            if ("10086".equals(aKey)) {
                if (aContext == null) {
                    throw new Exception(
                            "invalid context,context cannot be null!");
                }
                // The caller check runs on every call, not only the first. A later caller without
                // permission gets null even though the instance already exists.
                if (checkCallApp(aContext)) {
                    String callAppPN = aContext.getApplicationInfo().packageName;
                    Log.d("SetSysInfo", "application " + callAppPN
                            + " calling SetSysInfo");
                    // The reflected class and the names are set only once; later accepted callers
                    // reuse them.
                    if (mInstance == null) {
                        mInstance = new SetSysInfo();
                        systemPropertiesClass = Class.
                                forName("android.os.SystemProperties");

                        PNAME_EPG_LoginStatus = "epg.login";
                        PNAME_EPG_USERID = "epg.userid";
                        PNAME_EPG_province = "epg.province";
                        PNAME_EPG_Token = "epg.token";
                        PNAME_EPG_eccode = "epg.eccode";
                        PNAME_EPG_copyrightid = "epg.copyrightid";
                        PNAME_EPG_eccoporationcode = "epg.eccoporationcode";
                        PNAME_EPG_CpCode = "epg.cpcode";
                        PNAME_EPG_CityCode = "epg.citycode";
                        PNAME_EPG_AccountIdentity = "epg.accountidentity";
                        PNAME_EPG_IndexUrl = "epg.indexurl";
                        PNAME_EPG_UserGroup = "epg.usergroup";
                        PNAME_EPG_gd_tvid = "epg.authcode";
                    }
                    // Set on every accepted call, so the setters' logs and the broadcasts use the
                    // latest caller's Context.
                    mContext = aContext;
                } else {
                    throw new Exception(
                            "No permission to perform the operation!");
                }
            } else {
                throw new Exception("invalid key!");
            }
        } catch (Exception e) {
            Log.e("SetSysInfo", e.getMessage());
            return null;
        }
        return mInstance;
    }

    /**
     * Description : 验证调用程序
     */
    private static boolean checkCallApp(Context aContext) {
        // An application that runs as the system user passes without any signature check.
        int mid = android.os.Process.SYSTEM_UID;
        // The UID comes from aContext's own application info, so it identifies the app that owns
        // the Context passed in.
        int callingUid = aContext.getApplicationInfo().uid;
        if (mid == callingUid) {
            return true;
        }
        ApplicationInfo ai = aContext.getApplicationInfo();
        if (ai != null) {
            String callingPkgName = ai.packageName;
            // 获取调用者的包名
            PackageManager pm = aContext.getPackageManager();
            try {
                // GET_SIGNATURES makes PackageInfo.signatures filled in for this package.
                PackageInfo packageInfo = pm.getPackageInfo(callingPkgName,
                        PackageManager.GET_SIGNATURES);
                if (null == packageInfo) {
                    Log.e("SetSysInfo", "packageInfo is null");
                    return false;
                }
                // 获取该包名对应的签名
                Signature sign = packageInfo.signatures[0];
                // Only the first signature is hashed. The string from Md5Utils is then compared
                // with the constant, ignoring case.
                String md5 = Md5Utils.getMD5String(sign.toByteArray());

                if (md5.equalsIgnoreCase(APP_SIGNATURES_MD5)) {
                    return true;
                } else {
                    Log.e("SetSysInfo", "app is not allowed.");
                    return false;
                }
            } catch (PackageManager.NameNotFoundException e) {
                // A missing package and any other exception, such as a hashing failure, both fall
                // through to the false return below.
                Log.e("SetSysInfo", "package not found.");
            } catch (Exception e) {
                Log.e("SetSysInfo", "encrypt failed");
            }
        }
        // Reached when the application info is null or when an exception was caught.
        return false;
    }

    /**
     * The android.os.SystemProperties class, loaded by getInstance; this field is separate from
     * the one GetSysInfo holds.
     */
    private static Class<?> systemPropertiesClass = null;

    private void setSystemProperties(String aKey, String aValue) {
        try {
            // Looks up the static set(String, String) method on each call; the Class passed as the
            // receiver is ignored for a static method.
            Method setMethod = systemPropertiesClass.getMethod("set",
                    new Class[] { String.class, String.class });
            setMethod.invoke(systemPropertiesClass, new Object[] {
                    aKey, aValue });
        } catch (Exception e) {
            // A failed write is logged with its key and not rethrown, so setters give the caller
            // no sign of success or failure.
            Log.e("SetSysInfo", "set " + aKey + " failed", e);
        }
    }

    /**
     * Logs the caller's package and the value, then writes only a non-empty value. As a result,
     * null or "" never clears an existing property. The other setters follow the same pattern.
     */
    public void setEpgUserId(String userId) {
        if (null != mContext) {
            String callAppPN = mContext.getApplicationInfo().packageName;
            Log.d("SetSysInfo", "application " + callAppPN
                    + " calling method : " + "setEpgUserId,set value is "
                    + userId);
        }
        if (!TextUtils.isEmpty(userId)) {
            setSystemProperties(PNAME_EPG_USERID, userId);
        }
    }

    public void setEpgProvince(String province) {
        if (null != mContext) {
            String callAppPN = mContext.getApplicationInfo().packageName;
            Log.d("SetSysInfo", "application " + callAppPN
                    + " calling method : " + "setEpgProvince,set value is "
                    + province);
        }
        if (!TextUtils.isEmpty(province)) {
            setSystemProperties(PNAME_EPG_province, province);
        }
    }

    /**
     * The token value itself is masked as *** in the log line.
     */
    public void setEpgToken(String token) {
        if (null != mContext) {
            String callAppPN = mContext.getApplicationInfo().packageName;
            Log.d("SetSysInfo", "application " + callAppPN
                    + " calling method : " + "setEpgToken,set value is ***");
        }
        if (!TextUtils.isEmpty(token)) {
            setSystemProperties(PNAME_EPG_Token, token);
        }
    }

    public void setEpgCopyrightId(String copyRightId) {
        if (null != mContext) {
            String callAppPN = mContext.getApplicationInfo().packageName;
            Log.d("SetSysInfo", "application " + callAppPN
                    + " calling method : " + "setEpgCopyrightId,set value is "
                    + copyRightId);
        }
        if (!TextUtils.isEmpty(copyRightId)) {
            setSystemProperties(PNAME_EPG_copyrightid, copyRightId);
        }
    }

    /**
     * Writes epg.eccoporationcode, the key GetSysInfo.getEpgEccoporationCode reads.
     */
    public void setEpgEccoporationCode(String eccoporationCode) {
        if (null != mContext) {
            String callAppPN = mContext.getApplicationInfo().packageName;
            Log.d("SetSysInfo", "application " + callAppPN
                    + " calling method : " + "setEpgEccoporationCode,set value is "
                    + eccoporationCode);
        }
        if (!TextUtils.isEmpty(eccoporationCode)) {
            setSystemProperties(PNAME_EPG_eccoporationcode, eccoporationCode);
        }
    }

    public void setEpgCpCode(String cpCode) {
        if (null != mContext) {
            String callAppPN = mContext.getApplicationInfo().packageName;
            Log.d("SetSysInfo", "application " + callAppPN
                    + " calling method : " + "setEpgCpCode,set value is "
                    + cpCode);
        }
        if (!TextUtils.isEmpty(cpCode)) {
            setSystemProperties(PNAME_EPG_CpCode, cpCode);
        }
    }

    public void setEpgCityCode(String cityCode) {
        if (null != mContext) {
            String callAppPN = mContext.getApplicationInfo().packageName;
            Log.d("SetSysInfo", "application " + callAppPN
                    + " calling method : " + "setEpgCityCode,set value is "
                    + cityCode);
        }
        if (!TextUtils.isEmpty(cityCode)) {
            setSystemProperties(PNAME_EPG_CityCode, cityCode);
        }
    }

    public void setEpgEccode(String eccode) {
        if (null != mContext) {
            String callAppPN = mContext.getApplicationInfo().packageName;
            Log.d("SetSysInfo", "application " + callAppPN
                    + " calling method : " + "setEpgEccode,set value is "
                    + eccode);
        }
        if (!TextUtils.isEmpty(eccode)) {
            setSystemProperties(PNAME_EPG_eccode, eccode);
        }
    }

    public void setEpgAccountIdentity(String accountIdentity) {
        if (null != mContext) {
            String callAppPN = mContext.getApplicationInfo().packageName;
            Log.d("SetSysInfo", "application " + callAppPN
                    + " calling method : " + "setEpgAccountIdentity,set value is "
                    + accountIdentity);
        }
        if (!TextUtils.isEmpty(accountIdentity)) {
            setSystemProperties(PNAME_EPG_AccountIdentity, accountIdentity);
        }
    }

    /**
     * Writes only the new index URL key. The older key that GetSysInfo falls back to is left
     * untouched.
     */
    public void setEpgIndexUrl(String indexUrl) {
        if (null != mContext) {
            String callAppPN = mContext.getApplicationInfo().packageName;
            Log.d("SetSysInfo", "application " + callAppPN
                    + " calling method : " + "setEpgIndexUrl,set value is "
                    + indexUrl);
        }
        if (!TextUtils.isEmpty(indexUrl)) {
            setSystemProperties(PNAME_EPG_IndexUrl, indexUrl);
        }
    }

    public void setEpgUserGroup(String usergroup) {
        if (null != mContext) {
            String callAppPN = mContext.getApplicationInfo().packageName;
            Log.d("SetSysInfo", "application " + callAppPN
                    + " calling method : " + "setEpgUserGroup,set value is "
                    + usergroup);
        }
        if (!TextUtils.isEmpty(usergroup)) {
            setSystemProperties(PNAME_EPG_UserGroup, usergroup);
        }
    }

    /**
     * Writes epg.authcode, which GetSysInfo.getTVID reads back.
     */
    public void setTVID(String gd_tvid) {
        if (null != mContext) {
            String callAppPN = mContext.getApplicationInfo().packageName;
            Log.d("SetSysInfo", "application " + callAppPN
                    + " calling method : " + "setTVID,set value is "
                    + gd_tvid);
        }
        if (!TextUtils.isEmpty(gd_tvid)) {
            setSystemProperties(PNAME_EPG_gd_tvid, gd_tvid);
        }
    }

    /**
     * Description : 发送正确登录广播
     */
    public void loginSuccess(String userId, String token) {
        // The user id is logged in clear, but the token is masked.
        if (null != mContext) {
            String callAppPN = mContext.getApplicationInfo().packageName;
            Log.d("SetSysInfo", "application " + callAppPN
                    + " calling method : " + "loginSuccess,set value is "
                    + userId + " --- ***");
        }
        // Requires a stored Context and both values non-empty; otherwise nothing is broadcast and
        // the login flag is left as it was.
        if (null != mContext && !TextUtils.isEmpty(userId)
                && !TextUtils.isEmpty(token)) {
            // The user id and token travel only as the extras userid and token; they are not
            // written to the epg.userid or epg.token properties here.
            Intent successIntent = new Intent();
            successIntent.setAction(BROADCAST_OUT_LOGIN_SUCESS);
            successIntent.putExtra("userid", userId);
            successIntent.putExtra("token", token);
            mContext.sendBroadcast(successIntent);
            // Sets the login property to "1". Within this class, setEpgLogin is only ever called
            // with true.
            setEpgLogin(true);
        }
    }

    /**
     * Encodes the flag as "1" or "0", the form GetSysInfo.isEpgLogined compares against.
     */
    private void setEpgLogin(boolean flag) {
        setSystemProperties(PNAME_EPG_LoginStatus, flag ? "1" : "0");
    }

    /**
     * Description : 发送错误登录广播
     */
    public void loginFailure(String errorCode, String errorMessage) {
        if (null != mContext) {
            String callAppPN = mContext.getApplicationInfo().packageName;
            Log.d("SetSysInfo", "application " + callAppPN
                    + " calling method : " + "loginFailure,set value is "
                    + errorCode + " --- " + errorMessage);
        }
        // Both the code and the message must be non-empty for the broadcast to go out; no property
        // is changed on failure.
        if (null != mContext && !TextUtils.isEmpty(errorCode)
                && !TextUtils.isEmpty(errorMessage)) {
            Intent failedIntent = new Intent();
            // Extras are named code and desc; receivers must read these names.
            failedIntent.putExtra("code", errorCode);
            failedIntent.putExtra("desc", errorMessage);
            failedIntent.setAction(BROADCAST_OUT_LOGIN_FAILURE);
            mContext.sendBroadcast(failedIntent);
        }
    }

}
