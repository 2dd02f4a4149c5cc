/*
 * Holds application-wide constants: server endpoint paths, request parameter names, encryption
 * algorithm names, initialisation and handler result codes, drawable folder names, licence
 * messages, and small enums that pair a name with a fixed value. Most fields are final.
 * DATABASE_NAME, ECNTYPE and DPI_CODE are plain statics, so any code can reassign them at runtime.
 */
package com.peldelia.emp.client.core;

public class Constants {
    public static final String UTF8 = "UTF8";
    /**
     * 数据库名称
     */
    public static String DATABASE_NAME = "emp.db";
    /**
     * 默认ecn编码类型
     */
    public static String ECNTYPE = "utf-8";
    /**
     * EMP安装的根目录
     */
    public static final String EMP_INSTALL_ROOT = "empInstallRoot";
    /**
     * Scheme prefixes meant to be prepended to a host; the server paths below start with "/" so
     * they can be appended after the host.
     */
    public static final String PROTOCAL_HTTP = "http://";
    public static final String PROTOCAL_HTTPS = "https://";
    /**
     * 应用列表上报路径
     */
    public final static String APPLIST_SERVER_PATH = "/mobile/appList";

    /**
     * 模板加解密方式
     */
    public static final String ENCRYPT_ALGORITHM_AES = "AES";
    public static final String ENCRYPT_ALGORITHM_DES = "DES";
    /**
     * 初始化成功
     */
    public static final int INIT_MESSAGE_SELF_CHECK_COMPLETED = 1100;
    public static final int INIT_MESSAGE_CHANNEL_COMPLETED = 1110;

    public static final int INIT_MESSAGE_UPDATE_SINGLE_COMPLETED = 1150;
    public static final int INIT_MESSAGE_UPDATE_ALL_COMPLETED = 1151;
    public static final int HANDLE_MESSAGE_COMPLETED = 1001;
    public static final int HANDLE_MESSAGE_ERROR = 9999;
    /**
     * 应用更新地址
     */
    public final static String CLIENT_UPDATE_SERVER_PATH = "/mobile/clientUpdate";
    /**
     * 设备信息上报地址
     */
    public final static String DEVICE_INFO_URL = "/mobile/device";
    /**
     * 通道协议上报地址
     */
    public final static String CHANNEL_AGREEMENT_PATH = "/mobile/shake";

    /**
     * 模板数据存放地址
     */
    public final static String ASSETS_TEMPLATE_DIR = "systemTemplate/template";
    /**
     * 本地模板地址
     */
    public final static String ASSETS_APPS_DIR = "systemTemplate/apps";
    /**
     * debug提交的请求参数名称
     */
    public final static String DEBUG_POST_VAR_NAME = "data";
    public final static String DEBUG_REQUEST_SUCCESS = "success";
    /**
     * 加密请求参数名称
     */
    public static final String ENCRYPT_POST_PARAM = "data";

    /**
     * HTTP请求方式
     */
    public final static String HTTP_METHOD_POST = "post";
    public final static String HTTP_METHOD_GET = "get";

    public final static int HTTP_STATUS_OK = 200;

    public final static String DPI_MDPI = "drawable-mhdpi";
    public final static String DPI_LDPI = "drawable-lhdpi";
    public final static String DPI_HDPI = "drawable-hdpi";
    public final static String DPI_XHDPI = "drawable-xhdpi";
    /**
     * Starts at 0 and is a mutable static, so whatever code sets it defines its meaning for the
     * rest of the process.
     */
    public static int DPI_CODE = 0;

    /**
     * 错误码
     */
    public final static int CHANNEL_RESULT_ERROR = 2999;

    /**
     * 处理状态
     */
    public enum PROGRESS_STATUS {
        /**
         * 正在运行
         */
        RUNNING(1),
        /**
         * 已结束
         */
        COMPLETED(2),
        /**
         * 失败
         */
        FAILURE(3);
        /**
         * Numeric code returned by value(): RUNNING is 1, COMPLETED 2 and FAILURE 3.
         */
        private int status;

        private PROGRESS_STATUS(int status) {
            this.status = status;
        }

        public int value() {
            return this.status;
        }
    }

    /**
     * Boolean
     */
    public enum BOOLEAN {
        /**
         * true
         */
        TRUE(true),
        /**
         * false
         */
        FALSE(false);
        /**
         * Wraps a primitive boolean so callers can pass an enum and read it back with value().
         */
        private boolean flag;

        private BOOLEAN(boolean flag) {
            this.flag = flag;
        }

        public boolean value() {
            return this.flag;
        }
    }

    /**
     * 系统应用名称
     */
    public final static String SYSTEM_APP_NAME = "示例DEV客户端";
    /**
     * 系统包名
     */
    public final static String SYSTEM_PACHAGE_NAME = "com.peldelia.emp.client.core";
    /**
     * 系统证书路径
     */
    public final static String SYSTEM_LICENSE_PATH = "license/license";

    public final static String SYSTEM_LICENSE_EXPIRED_INFO = "您的程序授权已过期,请联系开发商";
    public final static String SYSTEM_LICENSE_ERR_INFO = "您的程序未经过合法授权,请联系开发商";

    public enum UPDATE_TIGGER {
        INIT("INIT"), PORTAL("PORTAL");
        /**
         * Each constant's value() returns the same text as its enum name, for example INIT.value()
         * gives "INIT".
         */
        private String trigger;

        private UPDATE_TIGGER(String trigger) {
            this.trigger = trigger;
        }

        public String value() {
            return this.trigger;
        }
    }

    public static final String ACTION_LOGIN_WX = "action_login_wx";
    /**
     * Format string with three %s placeholders, filled in order with app id, secret and
     * authorization code by String.format.
     */
    public static final String URL_TOKEN = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code";
    /**
     * Two %s placeholders, filled in order with the access token and the open id.
     */
    public static final String URL_USER = "https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s";
    public static final String STATE_LOGIN_WX = "demoapp_login_wx";
}
