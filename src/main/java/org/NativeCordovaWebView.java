/*
 * Wraps a Cordova-engine WebView as a widget model. creatUi builds the engine from config.xml
 * preferences and plugins, then attaches its own client, a download listener and a script bridge
 * named Emp. render reads widget properties and routes them to setters that load a remote URL, a
 * local file or inline HTML. Cookies move both ways: the app's cookie store is pushed into the
 * WebView before each remote load, and the WebView's cookies are copied back after every finished
 * page. Downloads ask the user first, resolve a file name over a separate connection on a
 * background thread, save into the download directory, report through EventManager callbacks keyed
 * by the model id and then open the file.
 */
package org;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.http.SslError;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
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
import java.util.ArrayList;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.PluginEntry;
import org.apache.http.client.CookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;

/**
 * 基于Cordova引擎的webview控件
 */

public class NativeCordovaWebView  extends BaseWidgetModel implements Serializable {
    /**
     * Null until creatUi assigns it; every loading and navigation method dereferences it, so
     * creatUi must run before render or any setter.
     */
    private WebView nativeView = null;

    public NativeCordovaWebView(BaseActivity context) {
        super(context);
    }

    /**
     * 序列化id
     */
    private static final long serialVersionUID = 1L;


    @SuppressLint({ "JavascriptInterface", "NewApi" })

    @Override
    public void creatUi() {
        // Preferences and plugin entries are both read from this parsed config, so parse must come
        // before getPreferences and getPluginEntries.
        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(context);
        CordovaPreferences preferences = parser.getPreferences();

        /**初始化webview引擎**/
        CordovaWebViewImpl cordovaWebviewImpl = new CordovaWebViewImpl(CordovaWebViewImpl.createEngine(context, preferences));

        ArrayList<PluginEntry> pluginEntries = parser.getPluginEntries();

        nativeView = cordovaWebviewImpl.getWebView();

        CordovaInterfaceImpl cordovaInterface = new CordovaInterfaceImpl(context);

        // The engine is initialised with the interface, plugins and preferences before any
        // listener is attached, and the same interface is then stored in the activity's cordova
        // field.
        cordovaWebviewImpl.init(cordovaInterface, pluginEntries, preferences);
        context.cordova = cordovaInterface;
        setNativeWidget(nativeView);
        // From here on, navigation, certificate errors and page-finished cookie copying go through
        // MyWebViewClient.
        nativeView.setWebViewClient(new MyWebViewClient());
        nativeView.setDownloadListener(new MyWebViewDownLoadListener());

        // Page scripts reach JavascriptHandler as the global object Emp, for example
        // Emp.execute(code).
        nativeView.addJavascriptInterface(new JavascriptHandler(), "Emp");
    }

    /**
     * Bridge object exposed to page scripts; its one method forwards script text to the activity's
     * JavaScript engine.
     */
    public class JavascriptHandler{
        @JavascriptInterface
        public void execute(final String js){
            // 来自页面的调用不在UI线程，回到UI线程检查页面地址并执行
            context.runOnUiThread(new Runnable() {
                public void run() {
                    // 只有应用自己的本地页面（file:）可以执行脚本，远程页面不可以
                    String url = nativeView.getUrl();
                    // A null URL, as before any page has loaded, or any other scheme such as http:
                    // or https: drops the script without running it.
                    if (url == null || !url.startsWith("file:")) {
                        return;
                    }
                    IJavascriptEngine jsContext = null;
                    if (context instanceof BaseActivity) {
                        jsContext = context.getJavascriptEngine();
                    }
                    // The text is evaluated by the activity's JavaScript engine, not inside the
                    // web page that sent it.
                    jsContext.evaluate(js);
                }
            });
        }
    }

    /**
     * 通过HttpURLConnection获取下载文件的真实文件名
     * @param url 下载地址，可以是会被重定向的地址
     * @return Content-Disposition头中的filename，若没有则为重定向后地址的文件部分；url为空时返回null，连接失败时返回空串
     */
    private String getReallyFileName(String url){
        // Stays empty when opening or reading the connection throws, because both catch blocks
        // fall through to the final return.
        String filename = "";
        HttpURLConnection conn = null;
        try{
            if(url == null || url.length() < 1){
                return null;
            }else{
                URL myURL = new URL(url);
                conn = (HttpURLConnection) myURL.openConnection();
                conn.connect();
                // Reading the response code completes the request, including any redirects
                // followed by HttpURLConnection, so getURL below reports the final address.
                conn.getResponseCode();
                URL absUrl = conn.getURL();   /*getURL得到的是重定向之后的url*/

                filename = conn.getHeaderField("Content-Disposition");
                // A missing header gives -1, so the name falls back to the final URL.
                int at = filename == null ? -1 : filename.indexOf("filename=");
                if(at < 0){
                    //不直接是文件下载的网页地址，则取url地址后面的文件名
                    filename = absUrl.getFile();
                }else{
                    //取filename=之后到下一个分号之前的部分
                    filename = filename.substring(at + 9).split(";")[0];
                }
            }
        }catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }finally{
            if(conn != null){
                // Runs on every path, including the early null return, where conn is still null
                // and nothing is released.
                conn.disconnect();
            }
        }
        return filename;
    }


    /**
     * 同步cookie
     */
    private void dealCookie(String url) {
        // Copies the WebView's cookies for this URL into the app's store for the same URL, the
        // reverse of the push done in setHttpUrl.
        CookieStore cookieStore = CookieStoreManager.getCookieStore(url);
        //取服务器返回的cookie
        String cookies = CookieManager.getInstance().getCookie(url);
        Log.i("cookie", "webview加载完成后同步 cookie:" + cookies);
        if(cookies!=null){
            try {
                //收集url的host
                String host = new URL(url).getHost();
                // The cookie string is name=value pairs joined by semicolons; for example "a=1;
                // b=x=y" gives the pairs "a=1" and " b=x=y".
                String[] pair = cookies.split(";");
                for (int i = 0; i < pair.length; i++) {
                    String[] kv = pair[i].split("=");
                    // Pairs that do not split into exactly two parts, such as " b=x=y" or an empty
                    // value "c=", are skipped.
                    if(kv.length==2){
                        BasicClientCookie ck =  new BasicClientCookie(kv[0], kv[1]);
                        ck.setDomain(host);
                        String temp =new URL(url).getPath();
                        if(temp!=null){
                            if(temp.indexOf("/")!=-1){
                                temp = temp.substring(0,temp.indexOf("/"));
                            }else{
                                temp = "";
                            }
                        }
                        ck.setPath("/"+temp);
                        //同步到cookieStore
                        cookieStore.addCookie(ck);
                    }
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void render() {
        // Properties apply in the order background, url, loadData, value, then zoom; url, loadData
        // and value each start a load when present, so a later one replaces the page an earlier
        // one began.
        super.render();
        setBackgroundImage(this.getProperty("backgroundImage"));
        this.setUrl(this.getProperty("url"));
        setLoadData(this.getProperty("loadData"));
        setValue(this.getProperty("value"));
        setScaleEnable(this.getProperty("enableScale"));
    }

    /**
     * 设置是否支持缩放功能
     * @param enableScale
     */
    private void setScaleEnable(String enableScale) {
        if(!Tools.isStrEmpty(enableScale)){
            // parseBoolean treats anything but "true" in any case as false, so "yes" turns the
            // zoom controls off; an empty property leaves the setting unchanged.
            boolean temp = Boolean.parseBoolean(enableScale);
            nativeView.getSettings().setBuiltInZoomControls(temp);
        }
    }




    /**
     * 设置url
     * @param url 页面地址
     */

    public void setUrl(String url) {
        if(!Tools.isStrEmpty(url)){
            // http, https and root-relative paths such as /page.html are resolved by getRemoteSrc
            // and loaded remotely; anything else is treated as a local resource.
            if(url.startsWith("http")||url.startsWith("/")){
                setHttpUrl(ResourceManager.getRemoteSrc(url));
            }else{
                String resourcePathFromSrcForWebview = ResourceManager.getResourcePathFromSrcForWebview(url);
                // The file: scheme is stripped so the existence check runs on a plain filesystem
                // path; only when that file is absent is the asset location used instead.
                if(!FileUtil.isFileExist(resourcePathFromSrcForWebview.replace("file:", ""))){//如果本地化的文件不存在
                    resourcePathFromSrcForWebview = ResourceManager.convertWebviewHtmlToAssetPath(resourcePathFromSrcForWebview);
                }
                setLocalUrl(resourcePathFromSrcForWebview);
            }
        }
    }
    @Override
    public void setBackgroundImage(String value) {
        if(!Tools.isStrEmpty(value)){
            // The source is recorded as the property, then the colour is cleared before the
            // drawable decoded from that source is applied.
            this.setProperty("backgroundImage", value);
            nativeView.setBackgroundColor(Color.TRANSPARENT);
            nativeView.setBackgroundDrawable(ImageUtil.bitmap2Drawable(ImageUtil.getBitmapFromSrc(value)));
        }
    }

    /**
     * 设置(http/https url)路径
     * @param url
     */
    public void setHttpUrl(String url) {
        if(url != null){
            // Cookies are pushed into the WebView before loadUrl so the first request already
            // carries them.
            ConnCookie.syncToWebview(context, CookieStoreManager.getCookieStore(url), url);	//同步cookie到webview
            nativeView.loadUrl(url);
            this.setProperty("httpUrl", url);
        }
    }

    /**
     * 执行js
     * @param script
     */
    public void execute(String script) {
        // Runs the script in the current page through a javascript: URL; unlike
        // JavascriptHandler.execute there is no file: check and no result is returned.
        nativeView.loadUrl("javascript:"+script);
    }

    /**
     * 设置本地路径
     */
    public void setLocalUrl(String url){
        if(url != null){
            // The property is updated only after the load has started; a null URL changes neither
            // the page nor the property.
            nativeView.loadUrl(url);
            this.setProperty("localUrl", url);
        }
    }

    /**
     * 加载内容字符串
     * @param data
     */
    public void setLoadData(String data){
        // An empty string is ignored the same way as null, leaving the current page in place.
        if (data != null && !"".equals(data)) {
            nativeView.loadData(data, "text/html; charset=UTF-8", null);
            nativeView.reload();
        }
    }




    public void stop(){
        nativeView.stopLoading();
    }


    public void refresh() {
        nativeView.reload();
    }

    public void goBack(){
        nativeView.goBack();
    }

    public void goForward() {
        nativeView.goForward();
    }
    /**
     * 获取已加载地址
     * @return
     */

    @Override
    public String getValue(){
        // Returns null whatever was loaded; the addresses are kept in the httpUrl and localUrl
        // properties instead.
        return null;
    }

    /**
     * 设置已加载地址
     * @param value
     */

    @Override
    public void setValue(String value){
        if (value != null) {
            // A value starting with http loads as a URL and anything else as inline HTML, so
            // "<p>hi</p>" goes to setLoadData; unlike setUrl, relative paths are not resolved
            // here.
            if(value.startsWith("http")){
                setHttpUrl(value);
            }else{
                setLoadData(value);
            }
            // The base value is stored only after the load has been started, and a null value
            // leaves both untouched.
            super.setValue(value);
        }
    }


    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link is loaded in this same WebView, and returning true cancels the default
            // handling of the original request.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels the load, so a page with an invalid certificate is not
            // shown.
            handler.cancel();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Cookies are copied after each finished page, using that page's URL to pick the
            // store, host and path.
            dealCookie(url);
        }
    };


    /**
     * 设置下载事件监听
     *
     */
    private class MyWebViewDownLoadListener implements DownloadListener {

        /**
         * @url - 下载地址地址
         * @userAgent - 浏览器版本信息
         * @contentDisposition - 内容描述，可以从中获取文件名。
         * （比如一个zip，这个参数就是【attachment; filename="lib2.zip"】）
         * */
        @Override
        public void onDownloadStart(final String url, String userAgent,
                String contentDisposition, String mimetype, long contentLength) {
            final String remoteUrl = url;
            // Nothing is fetched until the user confirms; the negative button only closes the
            // dialog.
            new AlertDialog.Builder(context)
            .setTitle("正在准备下载并打开文件")
            .setMessage("确定吗？")
            .setPositiveButton("是",
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog,
                            int which) {
                        dialog.dismiss();
                        // Resolving the name and downloading both do network I/O, so they run on a
                        // new thread rather than the UI thread that delivers the click.
                        new Thread(new Runnable() {
                            public void run() {
                                String remoteFilePath = getReallyFileName(remoteUrl);
                                // Keeps the text after the last slash and drops quotes and
                                // semicolons: "lib2.zip" with quotes becomes lib2.zip, and
                                // /files/report.pdf becomes report.pdf.
                                String fileName = remoteFilePath.substring(remoteFilePath.lastIndexOf("/")+1).replace("\"", "").replace(";", "");
                                final String localPath = ResourceManager.getDownLoadDir() + fileName;
                                DownFile downFile = new DownFile(context, remoteUrl, localPath, new DownFileProcess() {

                                    @Override
                                    public void onSuccess(File t) {
                                        // Callback names are the model id plus the event, so a
                                        // model with id w1 fires w1onSuccess with the file name
                                        // before the saved file is opened through
                                        // BaseCapacityBridge.
                                        EventManager.callBack(context, getModelId() + "onSuccess", EventManager.getArgs(t.getName()));
                                        BaseCapacityBridge baseCapacityBridge = new BaseCapacityBridge(context);
                                        baseCapacityBridge.openFile(new JSONObject().fluentPut("file", new JSONObject().fluentPut("filename", localPath)));
                                    }

                                    @Override
                                    public void onFailure(int errorNo, String strMsg) {
                                        EventManager.callBack(context, getModelId() + "onFailure", strMsg, errorNo);
                                    }

                                    @Override
                                    public void loading(int totalSize, int currentSize) {
                                        Log4j.debug("正在下载："+totalSize+" "+currentSize);
                                        // Progress is reported as w1loading with the total size
                                        // and the current size, in that order.
                                        EventManager.callBack(context, getModelId() + "loading", totalSize ,currentSize);
                                    }
                                });
                                downFile.start();
                            }
                        }).start();
                        // The toast appears as soon as the thread starts, without waiting for the
                        // name lookup or the download.
                        Toast.makeText(context, "正在下载文件，请稍后", Toast.LENGTH_SHORT).show();
                    }
                })
            .setNegativeButton("否", null).show();
        }

    }
}
