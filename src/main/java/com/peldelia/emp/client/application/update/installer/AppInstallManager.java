/*
 * Installs an app from a zip package into the install directory under its app id, then stamps the
 * app's saved config with the install time. Each path checks the id first. It then unzips into a
 * working folder under the update directory, deletes the zip, copies the unpacked tree into the
 * app's folder and removes the working folder; only after that does it reload and save the config.
 * The full install empties the app's folder before copying, while the patch install copies over
 * what is already there. Failures are rethrown as EmpException, except in the validating entry
 * point, which reports them as false.
 */
package com.peldelia.emp.client.application.update.installer;

import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.manager.config.AppConfig;
import com.peldelia.emp.client.uitl.ConfigUtil;
import com.peldelia.emp.client.uitl.DateUtil;
import com.peldelia.emp.client.uitl.EmpException;
import com.peldelia.emp.client.uitl.FileUtil;
import com.peldelia.emp.client.uitl.ZipUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipException;

public class AppInstallManager {
    /**
     * 应用安装
     */
    public static void installApp(String appId, String fromZipFile) {

        try {
            // The id becomes a directory name below, so it is checked before any file is touched.
            checkAppId(appId);

            String dir = ResourceManager.getUpdateDir();

            String unzipDir = dir + appId + "_dir";
            ZipUtil.unzip(fromZipFile, unzipDir);
            FileUtil.deleteFile(fromZipFile);

            String appDir = ResourceManager.getInstAppDir() + appId;

            // Removing the old folder first means files dropped from the new package do not
            // survive, unlike in installAppPatch.
            FileUtil.deleteFile(appDir);
            FileUtil.copyFile(unzipDir, appDir);
            FileUtil.deleteFile(unzipDir);

            // The config is reloaded only after the copy, so the time stamp is written onto the
            // newly installed config.
            AppConfig config = ConfigManager.reloadAppConfig(appId);
            config.setUpdateTime(DateUtil.getSysTime());
            ConfigManager.saveAppConfig(config);
        } catch (Exception e) {
            throw new EmpException("", "应用更新失败appId:" + appId, e);
        }

    }

    /**
     * 
     * @Title installApp
     * @Description 合法性校验，应用安装
     * @param formZipFile
     * @return boolean
     */
    public static boolean installApp(String formZipFile) {
        boolean boolResult = true;
        InputStream ins = null;
        boolean validZipFlasg = true;//判断是否合法安装包

        try {
            // The app id is read from config/appConfig.xml inside the package itself, and any
            // exception from here on, including one thrown by installAppPatch, ends in false
            // rather than propagating.
            ins = ZipUtil.getStreamFromZipFile(formZipFile, "config/appConfig.xml");
            AppConfig appConfig = (AppConfig) ConfigUtil.parse(ins, AppConfig.class);
            installAppPatch(appConfig.getAppId(), formZipFile);
        } catch (ZipException e2) {
            validZipFlasg = false;
            Log.e("appUpdate", "非法的安装包！");
        } catch (Exception e) {
            validZipFlasg = false;
            Log.e("appUpdate", "非法的安装包！");
        } finally {
            if (ins != null) {
                try {
                    ins.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (validZipFlasg != true) {
            boolResult = false;
            return boolResult;
        }

        return boolResult;

    }

    public static void installAppPatch(String appId, String fileName) {

        try {
            checkAppId(appId);

            String dir = ResourceManager.getUpdateDir();
            String unzipDir = dir + appId;
            ZipUtil.unzip(fileName, unzipDir);
            FileUtil.deleteFile(fileName);

            String appDir = ResourceManager.getInstAppDir() + appId;

            FileUtil.copyFile(unzipDir, appDir);
            FileUtil.deleteFile(unzipDir);

            AppConfig config = ConfigManager.reloadAppConfig(appId);
            config.setPatchUpdateTime(DateUtil.getSysTime());
            ConfigManager.saveAppConfig(config);
        } catch (Exception e) {
            throw new EmpException("", "应用更新失败", e);
        }

    }

    private static void checkAppId(String appId) throws IOException {
        // getName keeps only the last path element, so an id such as "a/b" yields "b" and is
        // rejected; with the "." and ".." checks, the id must be a single folder name.
        if (appId == null || appId.length() == 0 || ".".equals(appId) || "..".equals(appId)
                || !new File(appId).getName().equals(appId)) {
            throw new IOException("Invalid appId: " + appId);
        }
    }

}
