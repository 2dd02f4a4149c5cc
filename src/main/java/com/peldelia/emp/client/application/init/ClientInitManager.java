/*
 * Prepares the client's local install area from assets bundled in the APK and checks a bundled
 * license. init first cleans up when the apps directory exists, then copies the directory template
 * and stores the APK's modification time. isEmpClientNeedReInit compares that stored time with the
 * current APK to decide whether init must run again. installInitApp installs each bundled app zip
 * under the app id read from its config. validateLicese starts a repeating toast warning through
 * the shared static context, text and handler when the license is missing, invalid or expired.
 */
package com.peldelia.emp.client.application.init;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.application.update.installer.AppInstallManager;
import com.peldelia.emp.client.core.gesturepwd.AppUtil;
import com.peldelia.emp.client.core.nativeAbility.MD5Encrypt;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.manager.config.AppConfig;
import com.peldelia.emp.client.uitl.Assets;
import com.peldelia.emp.client.uitl.ConfigUtil;
import com.peldelia.emp.client.uitl.DateUtil;
import com.peldelia.emp.client.uitl.FileUtil;
import com.peldelia.emp.client.uitl.Tools;
import com.peldelia.emp.client.uitl.ZipUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipException;

/**
 * 客户端初始化管理类 . <br>
 */
public class ClientInitManager {
    /**
     * Set only by validateLicese; the handler's toast reads it, so a warning can only appear after
     * that call.
     */
    private static Context context = null;
    private static String text = null;

	/**
	 * Each message shows the current text and then posts another message 10 seconds later, so once
	 * started the warning repeats and nothing in this class stops it.
	 */
	private static Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Toast.makeText(context, text, 3000).show();
			handler.sendEmptyMessageDelayed(0, 10000);
        };
    };

    /**
     * 初始化 . <br>
     */
    public static void init(Context cxt) {
        // 已安装过时，删除与模板同名的已安装应用及clientConfig.xml
    	if (isInited()) {
    		String tempAppsDir = "systemTemplate/apps";
    		try {
				String[] templateAppNames = cxt.getAssets().list(tempAppsDir);
				String appsDir = ResourceManager.getInstAppDir();;
				File appsFile = new File(appsDir);
				String[] installedAppNames = appsFile.list();
				for (int i = 0; i < installedAppNames.length; i++) {
					for (int j = 0; j < templateAppNames.length; j++) {
						// 设备上 list 给出子目录名；Robolectric 给出其下各文件的相对路径，取第一段即应用目录
						if (installedAppNames[i].equals(templateAppNames[j].split("/")[0])) {
							String dir = appsDir + File.separator
									+ installedAppNames[i];
							FileUtil.deleteFile(dir);
							// After a match the inner loop stops, so each installed folder is
							// deleted at most once.
							break;
						}
					}
				}

				// An IOException while listing the template apps skips this deletion as well as
				// the remaining app deletions.
				String configDir = ResourceManager.getInstallRootPath()
						+ "config/clientConfig.xml";
				FileUtil.deleteFile(configDir);
			} catch (IOException e) {
				// 忽略清理失败
			}
          }

        // A failed copy throws a RuntimeException, so init stops before the modification-time
        // marker is stored and the next check still asks for a re-init.
        copyAppeTemplate(cxt);

        // 记录模板更新标识（安装包的最后修改时间）
        String result = getSystemTemplateLastModifyDate(cxt);
        SharedPreferences sp = cxt
                .getSharedPreferences("_systemInit", Context.MODE_PRIVATE);
        sp.edit().putString("lastmodifydate", result).commit();
        // 完成系统初始化
        ConfigManager.init();
    }

    // 获取安装包文件的最后修改时间
    private static String getSystemTemplateLastModifyDate(Context context) {
        String sourceDir = context.getApplicationInfo().sourceDir;
        File apkFile = new File(sourceDir);
        Date fileLastModifiedDate = new Date(apkFile.lastModified());
        // The stored marker and the later check both come from this method. Changing the format
        // therefore only causes one extra re-init.
        return DateUtil.getDate(fileLastModifiedDate) + " " + DateUtil.getTime(fileLastModifiedDate);
    }

    // 判断是否需要重新初始化客户端
    public static boolean isEmpClientNeedReInit(Context context) {
        SharedPreferences sp = context
                .getSharedPreferences("_systemInit", Context.MODE_PRIVATE);
        String modifyDate = sp.getString("lastmodifydate", "");
        // Any difference from the stored marker, including no marker at all, means init must run
        // again.
        return !getSystemTemplateLastModifyDate(context).equals(modifyDate);
    }

    /**
     * 判断是否已经安装 . <br>
     */
    public static boolean isInited() {
        String appsDir = ResourceManager.getInstAppDir();;
        return FileUtil.isFileExist(appsDir);
    }

    public static void copyAppeTemplate(Context cxt) {
        // 拷贝模板
        try {
            // Copy failures are logged and rethrown unchecked, so callers cannot carry on as if
            // the template were in place.
            Assets.assetsToDataSpace(cxt, "systemTemplate/template",
                    ResourceManager.getInstallRootPath());
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("selfCheck", "启动自检错误：拷贝目录模板错误", e);
            throw new RuntimeException("启动自检错误：拷贝目录模板错误");
        }
    }

    /**
     * 安装模板中的程序 . <br>
     */
    public static void installInitApp(Context cxt) {
        String[] appNames = null;
        try {
            appNames = cxt.getAssets().list("systemTemplate/apps");
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        String zipFile = "";
        Log.i("initClient", "开始安装初始应用......");
        for (int i = 0; i < appNames.length; i++) {
            String appId = null;
            InputStream is = null;
            Log.i("initClient", "程序自带安装文件：" + appNames[i]);
            try {
                // Each bundled app is staged under its loop index, e.g. the third entry becomes
                // 2.zip in the update directory, so asset names never form the file path.
                zipFile = ResourceManager.getUpdateDir() + i + ".zip";
                Log.i("initClient", "临时保存安装文件：" + zipFile);
                Assets.assetsToDataSpace(cxt, "systemTemplate/apps"
                        + File.separator + appNames[i], zipFile);
                is = ZipUtil.getStreamFromZipFile(zipFile,
                        "config/appConfig.xml");
                // The app id comes from config/appConfig.xml inside the zip, not from the asset
                // file name.
                AppConfig appConfig = (AppConfig) ConfigUtil.parse(is, AppConfig.class);
                appId = appConfig.getAppId();
                Log.i("initClient", "安装初始应用[" + i + "]" + appId);
                AppInstallManager.installApp(appId, zipFile);
                Log.i("initClient", "安装初始应用[" + i + "]" + appId + "完成");
            } catch (ZipException exception) {
                // 非zip文件，忽略
                Log.e("initClient", "非zip压缩文件，忽略", exception);
            } catch (Exception e) {
                // Other failures are logged and the loop moves on, so one bad app does not block
                // the rest.
                Log.e("initClient", "安装初始应用错误[" + i + "]" + appId, e);
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        Log.i("initClient", "开始安装初始应用完成......");
    }

    public static void validateLicese(Context context1){
    	context = context1;
    	String packageName = context.getPackageName();
    	String appName  = AppUtil.getProgramNameByPackageName(context, packageName);
    	// The check is skipped only when both the app name and the package match the sample
    	// client; any other build must ship a license asset.
    	if(!"示例DEV客户端".equals(appName) || !"com.peldelia.emp.client.core".equals(packageName)){
    		String license = FileUtil.getStringFromAssetsFile("license/license",context);
    		if(Tools.isStrEmpty(license)){
    			dealLicenseError("您的程序未经过合法授权,请联系开发商");
    		}else{
				try {
					JSONObject json = JSONObject.parseObject(license);
					String expired = json.getString("expired");
					String validate = json.getString("validate");
					// A license passes only when its validate field equals the MD5 digest of this
					// fixed string; expiry is checked only after that match.
					String md5 = MD5Encrypt.MD5("{data:\"LICENSE_SECRET_PLACEHOLDER\"}");
					if(!md5.equals(validate)){
						dealLicenseError("您的程序未经过合法授权,请联系开发商");
					}else{
						if(validateExpired(expired)){
							dealLicenseError("您的程序授权已过期,请联系开发商");
						}
					}

				} catch (Exception e) {
					// Any exception, such as malformed JSON or a non-numeric expiry, is reported
					// as unlicensed rather than expired.
					dealLicenseError("您的程序未经过合法授权,请联系开发商");
				}
			}
		}

	}

	private static boolean validateExpired(String expired){
		boolean expiredFlag = false;
		if(!"unlimited".equals(expired)){
			if(Tools.isStrEmpty(expired)){
				expiredFlag = true;
			}else{
				SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
				int now = Integer.parseInt(format.format(new Date()));
				// Dashes are stripped, so a yyyy-MM-dd value becomes a yyyyMMdd integer comparable
				// with today's. Only a later day counts as expired, so the license still works on
				// its expiry day.
				int expiredInt = Integer.parseInt(expired.replace("-", ""));
				if(now > expiredInt){
					expiredFlag = true;
				}
			}
		}
		return expiredFlag;

	}

	private static void dealLicenseError(String errInfo){
		text = errInfo;
		// The first warning appears after 10 seconds and then repeats; this method only warns and
		// does not stop the client.
		handler.sendEmptyMessageDelayed(0, 10000);
	}
}
