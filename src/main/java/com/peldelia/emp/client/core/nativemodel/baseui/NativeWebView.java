/*
 * Wraps an Android WebView as a widget model: creatUi builds and configures the view, and render
 * applies the widget's properties to load a remote URL, local file, inline HTML or value. Client
 * callbacks report page finish, load failure, progress and download stages to script through
 * EventManager, using event names made of the model id plus a suffix. Before loading http(s)
 * pages, the cookie store for that URL is synced into the WebView, and again after each page
 * finishes. Pages can call back into the app through the "Emp" JavaScript object. creatUi must run
 * before any other method, because all of them use nativeView.
 */
package com.peldelia.emp.client.core.nativemodel.baseui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.component.bridge.BaseCapacityBridge;
import com.peldelia.emp.client.core.component.downfile.DownFile;
import com.peldelia.emp.client.core.component.downfile.DownFileProcess;
import com.peldelia.emp.client.core.component.net.ConnCookie;
import com.peldelia.emp.client.core.component.net.imple.CookieStoreManager;
import com.peldelia.emp.client.core.javascriptEngine.IJavascriptEngine;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.FileUtil;
import com.peldelia.emp.client.uitl.ImageUtil;
import com.peldelia.emp.client.uitl.Log4j;
import com.peldelia.emp.client.uitl.Tools;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.CookieStore;

/**
 * webview
 * 
 */
public class NativeWebView extends BaseWidgetModel implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Created in creatUi; null until then.
     */
    private WebView nativeView = null;
    
    /**
     * Protocol-and-host part of the last http(s) URL this model loaded through link interception;
     * sent as the Referer when the one host special-cased below is opened.
     */
    private String lastUrlDomain = null;

    public NativeWebView(final BaseActivity context) {
        super(context);
    }
    
    @SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
    @Override
    public void creatUi() {
        // The WebView is built from the widget's context, and that same object is later cast to
        // Activity for event callbacks.
        nativeView = new WebView(context);
        setNativeWidget(nativeView);

        WebSettings webSettings = nativeView.getSettings();

        // 设置是否允许访问文件
        webSettings.setAllowFileAccess(true);

        // set web view settings
        webSettings.setDomStorageEnabled(true);
        // JavaScript has to be on for execute(), the "Emp" bridge and page scripts to work.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBlockNetworkImage(false);
        // Lets page script open windows without a user gesture.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setGeolocationEnabled(true);

        //不显示滚动条
        nativeView.setHorizontalScrollBarEnabled(false);
        nativeView.setVerticalScrollBarEnabled(false);

        // 支持https和http混合页面
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // MIXED_CONTENT_COMPATIBILITY_MODE lets an https page load some http subresources;
            // this API exists only from Lollipop.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // handle webview download file
        nativeView.setDownloadListener(new MyWebViewDownLoadListener());

        // addJavaScriptInterface
        nativeView.addJavascriptInterface(new JavascriptHandler(), "Emp");

        // Captured once so the client callbacks below can raise events against the hosting
        // activity.
        final Activity act = (Activity) nativeView.getContext();
        nativeView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                // Inline HTML loaded through loadData reports a data:text/html URL with no cookie
                // domain, so those pages skip the cookie sync.
                super.onPageFinished(view, url);
                //处理Cookie同步问题
                if (url != null && !url.startsWith("data:text/html;")) {
                    dealCookie(url);
                }
                EventManager.callBack(act, getModelId() + "onFinished", "");
            }

            // 证书错误时取消加载
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling stops the page load on any certificate error; onReceivedError then
                // handles the failure.
                handler.cancel();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Script gets the failure description as the onFailured event argument.
                EventManager.callBack(act, getModelId() + "onFailured", EventManager.getArgs(description));
            }

            // Returning true means this method has handled the URL itself; returning false lets
            // the WebView load it as usual.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 本地页面之间的链接由webview自己加载
                if (url.startsWith("file:")) {
                    return false;
                }
                // 处理特殊协议的Url
                // 如果是普通http/https Url直接加载
                if (!url.startsWith("http:") && !url.startsWith("https:")) {
                    // Other schemes go to whatever app is registered for them. If none is
                    // installed, the URL is loaded in the view anyway and a toast asks the user to
                    // install the client.
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        getContext().startActivity(intent);
                    } catch (ActivityNotFoundException ex) {
                        ex.getMessage();
                        view.loadUrl(url);
                        Toast.makeText(getContext(), "请先安装客户端", Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    // For this host, the Referer header is the domain stored by the previous
                    // http(s) navigation. lastUrlDomain is not updated here, so it keeps pointing
                    // at the page that linked to it.
                    if (url.startsWith("https://wx.tenpay.com")) {
                        Map<String, String> extraHeaders = new HashMap<String, String>();
                        extraHeaders.put("Referer", lastUrlDomain);
                        view.loadUrl(url, extraHeaders);
                    } else {
                        // Cookies are synced before loadUrl so the request carries the session
                        // held in CookieStoreManager.
                        lastUrlDomain = getDomain(url);
                        ConnCookie.syncToWebview(context, CookieStoreManager.getCookieStore(url), url);
                        view.loadUrl(url);
                    }
                }
                return true;
            }
        });

        nativeView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, final GeolocationPermissions.Callback callback) {
                //先声明AlertDialog.Buidler对象
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("位置信息");
                builder.setMessage(origin + "想使用您当前位置").setCancelable(true)
                .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        callback.invoke(origin, true, true);
                    }
                }).setNegativeButton("不允许", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        callback.invoke(origin, false, true);
                    }
                });
                //生成AlertDialog
                AlertDialog alert = builder.create();
                alert.show();
            }
            
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The 0–100 progress becomes a fraction; for example, 75 is reported as 0.75.
                Double floatProgress = Double.parseDouble(String.valueOf(newProgress));
                EventManager.callBack(context, getModelId() + "onProgressChanged", floatProgress / 100);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // The callback is stored on the activity, because the picker result comes back to
                // that activity under FILE_CHOOSER_RESULT_CODE. Returning true tells the WebView
                // the chooser is being handled.
                getContext().uploadMessageAboveL = filePathCallback;
                openImageChooserActivity();
                return true;
            }
        });
    }

    /**
     * Opens the system content picker limited to image MIME types and wrapped in a chooser.
     */
    private void openImageChooserActivity() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        getContext().startActivityForResult(Intent.createChooser(i, "Image Chooser"), BaseActivity.FILE_CHOOSER_RESULT_CODE);
    }

    /**
     * Each download is confirmed in a dialog first. Resolving the file name needs a network
     * request, so that step and the DownFile transfer run on a new thread.
     */
    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            final String remoteUrl = url;
            new AlertDialog.Builder(context).setTitle("正在准备下载并打开文件").setMessage("确定吗？").setPositiveButton("是", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            String remoteFilePath = getReallyFileName(remoteUrl);
                            // Only the text after the last "/" is kept, with quotes and semicolons
                            // removed; for example, "\"a.pdf\"" becomes a.pdf and "/dl/x.zip?id=1"
                            // becomes x.zip?id=1.
                            String fileName = remoteFilePath.substring(remoteFilePath.lastIndexOf("/") + 1).replace("\"", "").replace(";", "");
                            final String localPath = ResourceManager.getDownLoadDir() + fileName;
                            DownFile downFile = new DownFile(context, remoteUrl, localPath, new DownFileProcess() {

                                @Override
                                public void onSuccess(File file) {
                                    // On success, script gets the file name in an onSuccess event,
                                    // and the saved file is then opened through the capacity
                                    // bridge using its full local path.
                                    EventManager.callBack(context, getModelId() + "onSuccess", EventManager.getArgs(file.getName()));
                                    BaseCapacityBridge baseCapacityBridge = new BaseCapacityBridge(context);
                                    JSONObject fileArgs = new JSONObject();
                                    fileArgs.put("filename", localPath);
                                    JSONObject openArgs = new JSONObject();
                                    openArgs.put("file", fileArgs);
                                    baseCapacityBridge.openFile(openArgs);
                                }

                                @Override
                                public void onFailure(int errorNo, String strMsg) {
                                    EventManager.callBack(context, getModelId() + "onFailure", strMsg, errorNo);
                                }

                                @Override
                                public void loading(int totalSize, int currentSize) {
                                    Log4j.debug("正在下载：" + totalSize + " " + currentSize);
                                    // Script receives the total size and the downloaded size with
                                    // each progress step.
                                    EventManager.callBack(context, getModelId() + "loading", totalSize, currentSize);
                                }
                            });
                            downFile.start();
                        }
                    }).start();
                    // The toast is shown on the UI thread while the new thread is still resolving
                    // the name.
                    Toast.makeText(context, "正在下载文件，请稍后", Toast.LENGTH_SHORT).show();
                }
            }).setNegativeButton("否", null).show();

        }

    }

    /**
     * Makes a request to the URL and reads the Content-Disposition header. Returns null for a null
     * or empty URL, and "" if connecting fails.
     */
    private String getReallyFileName(String url) {
        if (url == null || url.length() < 1) {
            return null;
        }
        String filename = "";
        HttpURLConnection conn = null;
        try {
            URL myURL = new URL(url);
            conn = (HttpURLConnection) myURL.openConnection();
            conn.connect();
            // Reading the response code forces the request to complete, so getURL returns the
            // final URL after any redirects.
            conn.getResponseCode();
            URL absUrl = conn.getURL();
            filename = conn.getHeaderField("Content-Disposition");
            // 取Content-Disposition中filename=之后到下一个分号之前的部分
            int at = filename == null ? -1 : filename.indexOf("filename=");
            // "filename=" is 9 characters long. For `attachment; filename="a.pdf"; x=1` this gives
            // `"a.pdf"`. Without that header, the path and query of the final URL are used
            // instead.
            filename = at < 0 ? absUrl.getFile() : filename.substring(at + 9).split(";")[0];
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return filename;
    }

    
    /**
     * 处理Cookie同步问题
     *
     * @param url
     */
    private void dealCookie(String url) {
        CookieStore cookieStore = CookieStoreManager.getCookieStore(url);
        ConnCookie.syncToWebview(context, cookieStore, url);
    }

    @Override
    public void render() {
        super.render();
        // Each load below starts a new load in the same view, so when several of url, loadData and
        // value are set, the later load replaces the earlier ones.
        setBackgroundImage(getProperty("backgroundImage"));
        setUrl(getProperty("url"));
        setLoadData(getProperty("loadData"));
        setValue(getProperty("value"));
        
        setScaleEnable(getProperty("enableScale"));
        // Any non-null value clears cookies, including "false".
        String clearCookie = getProperty("clearCookie");
        if (clearCookie != null) {
            clearAllCookie();
        }
    }
    
    /**
     * 设置是否支持Webview双击放大缩小功能
     * @param enableScale true or false
     */
    private void setScaleEnable(String enableScale){
        // One flag drives wide viewport, overview mode and built-in zoom together. Empty input
        // leaves all three unchanged.
        if (!Tools.isStrEmpty(enableScale)) {
            boolean temp = Boolean.parseBoolean(enableScale);
            nativeView.getSettings().setUseWideViewPort(temp);
            nativeView.getSettings().setLoadWithOverviewMode(temp);
            nativeView.getSettings().setBuiltInZoomControls(temp);
        }
    }

    /**
     * Set the web view url.
     * 
     * @param url
     *            use local url or remote url
     */
    public void setUrl(String url) {
        // Values starting with "http" or "/" are treated as remote and resolved by
        // ResourceManager. Anything else is mapped to a file: path. If no file exists there, it is
        // converted to an asset path instead.
        if (!Tools.isStrEmpty(url)) {
            // 远程path，可配置在config中
            if (url.startsWith("http") || url.startsWith("/")) {
                setHttpUrl(ResourceManager.getRemoteSrc(url));
            } else {
                // 使用本地资源路径
                url = ResourceManager.getResourcePathFromSrcForWebview(url);
                if (!FileUtil.isFileExist(url.replace("file:", ""))) {
                    url = ResourceManager.convertWebviewHtmlToAssetPath(url);
                }
                setLocalUrl(url);
            }
        }
    }

    /**
     * Returns the URL of the page the WebView currently has, which can differ from the stored
     * httpUrl or localUrl properties after navigation.
     */
    public String getUrl() {
        return nativeView.getUrl();
    }

    public String getTitle() {
        return nativeView.getTitle();
    }

    /**
     * Set widget background image.
     * 
     * @param value
     *            background image source(url,file path,base64 string,config or
     *            RGB)
     */
    @Override
    public void setBackgroundImage(final String value) {
        // The background is made transparent so the drawable decoded from the source shows through
        // behind the page.
        if (!Tools.isStrEmpty(value)) {
            setProperty("backgroundImage", value);
            nativeView.setBackgroundColor(Color.TRANSPARENT);
            nativeView.setBackgroundDrawable(ImageUtil.bitmap2Drawable(ImageUtil.getBitmapFromSrc(value)));
        }
    }

    /**
     * set the web view load http url
     * 
     * @param url
     */
    public void setHttpUrl(final String url) {
        // Syncing cookies before loadUrl lets the first request carry the stored session. The URL
        // is also kept as the httpUrl property.
        if (url != null) {
            ConnCookie.syncToWebview(context, CookieStoreManager.getCookieStore(url), url);
            nativeView.loadUrl(url);
            setProperty("httpUrl", url);
        }
    }
    
    /**
     * 设置是否开启chrome远程调试webview工具
     */
    @SuppressLint("NewApi")
    public void setDebuggingEnabled(String value) {
        // The flag applies to every WebView in the process, not only this one. Any value other
        // than "true" (ignoring case) turns debugging off.
        boolean flag = Boolean.parseBoolean(value);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(flag);
        }else {
            Log.e("webview", "android version must be higher then KITKAT");
        }
    }
    
    /**
     * 当file格式的css调用js执行的时候	，代码被阻止，这个时候要加
     * @param value
     */
    @SuppressLint("NewApi")
    public void setAllowUniversalAccess(String value){
     	// Lets script in file: pages reach content from any origin; supported only from Jelly Bean
     	// MR1.
     	boolean flag = Boolean.parseBoolean(value);
     	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
     		nativeView.getSettings().setAllowUniversalAccessFromFileURLs(flag);
     	}else {
			Log.e("webview", "android version must be higher then JELLY_BEAN_MR1");
		}
    }

    /**
     * execute the javascript script run in the web view.
     * 
     * @param script
     */
    public void execute(final String script) {
        // Running script through a javascript: URL works on every API level, but gives no return
        // value.
        nativeView.loadUrl("javascript:" + script);
    }

    /**
     * Set the web view load local url.
     * 
     * @param localUrl
     *            file path
     */
    public void setLocalUrl(final String localUrl) {
        if (localUrl != null) {
            // Unlike setHttpUrl, no cookie sync is done for local pages.
            nativeView.loadUrl(localUrl);
            setProperty("localUrl", localUrl);
        }
    }

    public void setLoadData(final String loadData) {
        if (loadData != null && !"".equals(loadData)) {
            // A null base URL here means the page reports a data:text/html URL, which
            // onPageFinished recognises to skip the cookie sync.
            nativeView.loadData(loadData, "text/html; charset=UTF-8", null);
        }
    }

    /**
     * Stop Web View loading url.
     */
    public void stop() {
        nativeView.stopLoading();
    }

    /**
     * Web view refresh.
     */
    public void refresh() {
        nativeView.reload();
    }

    /**
     * Web view go back.
     */
    public void goBack() {
        nativeView.goBack();
    }

    /**
     * Web view go forward.
     */
    public void goForward() {
        nativeView.goForward();
    }

    /**
     * Web view can go back.
     * 
     * @return
     */
    public String canGoBack() {
        // The result is returned as "true" or "false" text rather than a boolean.
        return nativeView.canGoBack() ? "true" : "false";
    }

    @Override
    public String getValue() {
        return null;
    }

    /**
     * When the value changes, call the method to refresh the UI.
     * 
     */
    @Override
    public void setValue(final String value) {
        // Values starting with "http" load as a remote URL; any other non-null value is rendered
        // as inline HTML. In both cases, the value is also stored through the base class.
        if (value != null) {
            if (value.startsWith("http")) {
                // 加载远程值
                setHttpUrl(value);
            } else {
                // 加载本地值
                setLoadData(value);
            }
            super.setValue(value);
        }
    }

    /**
     * Exposed to pages as window.Emp. Its execute method is called on a WebView background thread,
     * so the work is posted to the UI thread.
     */
    public class JavascriptHandler {
        @JavascriptInterface
        public void execute(final String js) {
            // 当前线程不是 UI 线程 ，来自HTML调用
            getContext().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // 只有应用自己的本地页面（file:）可以执行脚本，远程页面不可以
                    String url = nativeView.getUrl();
                    // The URL is checked when the posted task runs, not when the page makes the
                    // call. Script is evaluated only while a file: page is showing.
                    if (url == null || !url.startsWith("file:")) {
                        return;
                    }
                    // 在UI线程执行脚本
                    IJavascriptEngine jsContext = null;
                    if (context instanceof BaseActivity) {
                        jsContext = context.getJavascriptEngine();
                    }
                    jsContext.evaluate(js);
                }
            });
        }
    }
    
    // 返回url中第三个'/'之前的部分（协议和主机）
    public String getDomain(String url){
        int count = 0;
        int index = 0;
        for(int i=0;i<url.length();i++){
            char ch=url.charAt(i);
            if(ch=='/')
                count++;
            if(count == 2){
                continue;
            }
            if(count == 3){
                index = i;
                break;
            }
        }
        return url.substring(0, index);
    }
    
    /**
     * 清除所有cookie
     */
    public void clearAllCookie(){
        // Clears both the app's own cookie store and the WebView cookie jar. Lollipop and later
        // remove cookies asynchronously and flush them to storage; older versions use the legacy
        // remove and sync calls.
        CookieStoreManager.clearAllCookie();
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager  = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            cookieManager.removeAllCookie();
            CookieSyncManager.getInstance().sync();
        }
    }
}
