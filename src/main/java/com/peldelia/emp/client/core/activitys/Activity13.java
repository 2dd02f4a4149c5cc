package com.peldelia.emp.client.core.activitys;

import com.peldelia.emp.client.core.BaseActivity;

/**
 * 页面槽位之一，由 App 分配给新打开的页面。
 */
public class Activity13 extends BaseActivity {
}
