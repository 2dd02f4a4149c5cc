package com.peldelia.emp.client.core.component.bridge;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.downfile.DownFileManagerBridge;

/**
 * 下载桥：经 DownFileManagerBridge 下载（它登记为页面的 functions["downfile"]，页面销毁时注销）；
 * 暂停、删除、续传见 EmpBridge 的 pauseDownFile/deleteDownFile/reStartDownFile
 */
public class DonwFileBridge extends BaseBridge {

	public DonwFileBridge(BaseActivity context) {
		super(context);
	}

	/** {url, path}：把 url 下载到 path，已有部分时续传 */
	public void downFile(JSONObject json) {
		DownFileManagerBridge.getInstance(context).reStartDownFile(json.getString("path"), json.getString("url"));
	}
}
