/*
 * Handles the document editor's close broadcast and decides whether the edited file must be copied
 * elsewhere. It then sends an onWPSClose broadcast whose isOriginal extra tells the app whether
 * the original file is still in place. It reads isEdit and the path flags from SettingPreference,
 * where SaveReceiver sets isEdit. Afterwards it stores the viewing progress, scale, scroll
 * position, closed file name and package there.
 */
package com.peldelia.emp.client.core.nativeAbility.wps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.peldelia.emp.client.uitl.FileUtil;

import java.io.File;
import java.io.IOException;

public class CloseReceiver extends BroadcastReceiver {

	SettingPreference settingPreference;

	@Override
	public void onReceive(Context context, Intent intent) {

		Intent wpsIntet = new Intent("com.peldelia.mobile.onWPSClose");

		settingPreference = new SettingPreference(context);

		// Defaults to false when no save was recorded, which routes to the unedited branch that
		// drops the temporary copy.
		boolean isEdit = settingPreference.getSettingParam("isEdit", false);

		if (isEdit) {

			boolean sourcePathEqualsDestinationPath = settingPreference.getSettingParam("sourcePathEqualsDestinationPath", false);

			if (sourcePathEqualsDestinationPath) {
				// 文件已修改，并且目标文件与原文件路径相同， 不需要将文件拷回原路径

				wpsIntet.putExtra("isOriginal", "true");
			} else {
				// 文件已修改，并且目标文件与原文件路径不相同， 需要将文件拷回原路径
				// 1：将原先文件拷贝回原路径
				// 2：将临时文件去掉状态，重命名为原文件名字。
				// copy file

				try {
					// Copies the edited file at CurrentPath to destinationPath, then renames the
					// temporary copy back onto CurrentPath, so the source location again holds its
					// earlier content.
					FileUtil.copyFile(intent.getExtras().getString("CurrentPath"), settingPreference.getSettingParam("destinationPath", ""));
					// 将临时文件去掉释放状态，重命名为原来的文件
					String tempSrcFile = tempName(intent.getExtras().getString("CurrentPath"));
					
					File tempFile = new File(tempSrcFile);
					File currentFile = new File(intent.getExtras().getString("CurrentPath"));
					 
					tempFile.renameTo(currentFile);

					wpsIntet.putExtra("isOriginal", "false");

				} catch (IOException e) {
					// If the copy fails, the original is reported as still in place.
					wpsIntet.putExtra("isOriginal", "true");
					
					e.printStackTrace();
					
					Log.e("file", "文件copy失败!");
				}
			}
		} else {
			// 如果文件没有被修改

			String tempSrcFile = tempName(intent.getExtras().getString("CurrentPath"));
			// In the unedited case the temporary copy has no use, so it is deleted; a failed
			// delete is only logged.
			if (FileUtil.isExist(tempSrcFile)) {
				try {
					FileUtil.deleteFile(tempSrcFile);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			wpsIntet.putExtra("isOriginal", "true");
		}

		// The broadcast goes out before the viewing state below is saved.
		context.sendBroadcast(wpsIntet);

		String name = intent.getExtras().getString("CurrentPath");
		String packageName = intent.getExtras().getString("ThirdPartyPackage");

		float ViewProgress = intent.getExtras().getFloat("ViewProgress");
		float ViewScale = intent.getExtras().getFloat("ViewScale");

		int ViewScrollX = intent.getExtras().getInt("ViewScrollX");
		int ViewScrollY = intent.getExtras().getInt("ViewScrollY");

		// 保存浏览进度
		settingPreference.setSettingParam("ViewProgress", ViewProgress);
		settingPreference.setSettingParam("ViewScale", ViewScale);
		settingPreference.setSettingParam("ViewScrollX", ViewScrollX);
		settingPreference.setSettingParam("ViewScrollY", ViewScrollY);

		settingPreference.setSettingParam("CloseFile", name);
		settingPreference.setSettingParam("ThirdPackage", packageName);

	}

	/** a/b.c/x.doc 的临时文件 a/b.c/xpeldelia_wps_temp.doc */
	private static String tempName(String path) {
		// The path must contain a dot; taking the last dot skips any dots in directory names, as
		// in the example above.
		int dot = path.lastIndexOf('.');
		return path.substring(0, dot) + "peldelia_wps_temp" + path.substring(dot);
	}
}
