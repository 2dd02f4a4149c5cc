/*
 * Builds a list widget from string properties and supports two kinds of view. If a refreshType
 * property is present it uses a pull-to-refresh list inside a container. Otherwise it uses an
 * EmpListView wrapped in a snapshot layout. creatUi picks the view and creates it. render then
 * applies the properties in a set order, installs a ListViewAdapter over the items array and
 * attaches listeners. Later calls such as appendItems or updateItem change that array, and reLoad
 * asks the adapter to redraw. Clicks, long clicks, scrolls and refreshes are reported to
 * EventManager under the model id followed by an event name.
 */
package com.peldelia.emp.client.core.nativemodel.mydefined.listview;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.adapter.ListViewAdapter;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.core.nativemodel.interf.IModel;
import com.peldelia.emp.client.core.nativemodel.interf.INativeUIModel;
import com.peldelia.emp.client.core.pulltorefresh.library.ILoadingLayout;
import com.peldelia.emp.client.core.pulltorefresh.library.PullToRefreshBase;
import com.peldelia.emp.client.core.pulltorefresh.library.PullToRefreshListView;
import com.peldelia.emp.client.core.result.ResultUtil;
import com.peldelia.emp.client.core.slider.CharacterParser;
import com.peldelia.emp.client.core.slider.PinyinComparator;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.DateStyle;
import com.peldelia.emp.client.uitl.DateUtil;
import com.peldelia.emp.client.uitl.FileUtil;
import com.peldelia.emp.client.uitl.ImageUtil;
import com.peldelia.emp.client.uitl.JsonUtil;
import com.peldelia.emp.client.uitl.ResourceUtil;
import com.peldelia.emp.client.uitl.Tools;
import com.peldelia.emp.client.uitl.debug.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The listview native model
 *
 */
public class NativeListView extends BaseWidgetModel {

    private static final long serialVersionUID = 2486164157786101883L;
    /**
     * Row objects shown by the list. Click callbacks index into this array, and setItems(String)
     * and appendItems refill it in place.
     */
    private JSONArray items = new JSONArray();
    private JSONObject templates = null;
    /**
     * Added to the list position before a row is looked up in items. It keeps its initial 0, since
     * nothing here assigns it.
     */
    private int rowIndexOffset = 0;
    private ListViewContainer container = null;
    /**
     * Rebuilt by render, addTemplate and addOnClickTags. It stays null until a template has been
     * set, so reLoad needs a template first.
     */
    ListViewAdapter adapter = null;
    /**
     * Set only when no refreshType was given. Otherwise newNativeView and mPullRefreshListView are
     * used, and this field stays null.
     */
    EmpListView nativeView = null;
    ListView newNativeView = null;

    PullToRefreshListView mPullRefreshListView = null;

    private boolean enableSideBar = false;
    /**
     * Maps a sort letter to the index, as a string, of the first sorted row with that letter. It
     * is filled only by dealDataForSideBar and is null before then.
     */
    private HashMap<String, String> firstPositionLetter;

    private boolean isDividerVisible = false;
    /**
     * Applied only while isDividerVisible is true, so a color set before visibility is switched on
     * waits until then.
     */
    private String dividerColor = "#000000";

    /**
     * Used as a set of tag names: setOnClickTags(String) and addOnClickTags store each tag with an
     * empty value.
     */
    private Map<String, String> onClickTags = new HashMap<String, String>();

    /**
     * Row-index boundaries parsed by setScrollTriggerPoints. When set, render uses
     * OnNativeListViewScrollListener instead of the plain scroll listener.
     */
    private int[] scrollTriggerPoints = null;

    /** true: 下拉刷新控件（有 refreshType），false: EmpListView */
    private boolean isNewListViewFresh = false;

    /**
     * The constructor
     * 
     * @param context
     *            the activity
     */
    public NativeListView(BaseActivity context) {
        super(context);
        // The type string that identifies this model to the framework.
        this.setType("emp-listView");
    }

    @SuppressLint({ "NewApi", "ResourceAsColor" })
    @Override
    public void creatUi() {
        // Every later method here branches on this flag: a refreshType chooses the pull-to-refresh
        // view, otherwise the EmpListView is used. Each list view keeps its own choice.
        isNewListViewFresh = getProperty("refreshType") != null;
        // The container gets the same flag, and in refresh mode the pull list is looked up inside
        // it by the resource name pull_refresh_list.
        container = new ListViewContainer(context, isNewListViewFresh);
        if (isNewListViewFresh) {
            mPullRefreshListView = (PullToRefreshListView) container.findViewById(ResourceUtil.getId(context, "pull_refresh_list"));
            // Refreshing starts off; render switches it on through setRefreshType only for a
            // recognised refreshType.
            mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
            // If this setup throws, the error is only printed and the container is still installed
            // as the widget.
            try {
                newNativeView = mPullRefreshListView.getRefreshableView();
                newNativeView.setCacheColorHint(android.R.color.transparent);
                String pressBg = getFinalProperty("itemBackgroundPress");
                newNativeView.setSelector(ImageUtil.getDrawableByState(context, null, pressBg, null, 10, 10, 10, 10));
            } catch (Exception e) {
                System.out.println(e.toString());
            }
            setNativeWidget(container);
        } else {
            container.setOrientation(LinearLayout.VERTICAL);

            // EmpListView path: the list goes into a full-size snapshot layout, which is added to
            // the container. The container also gets a direct reference to it as listviewBody.
            nativeView = new EmpListView(context, modelId);
            container.listviewBody = nativeView;
            nativeView.setCacheColorHint(android.R.color.transparent);
            setNativeWidget(container);
            nativeView.setCacheColorHint(Color.TRANSPARENT);
            String pressBg = getFinalProperty("itemBackgroundPress");
            nativeView.setSelector(ImageUtil.getDrawableByState(context, null, pressBg, null, 10, 10, 10, 10));

            container.listviewBody.setDrawingCacheEnabled(true);
            container.snapshot = new LinearLayout(context);
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            container.snapshot.setLayoutParams(p);
            ((LinearLayout) container.snapshot).addView(nativeView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            container.addView(container.snapshot);
            // Back-reference so the list view can reach its container.
            nativeView.container = container;
        }
    }

    @Override
    public void render() {
        // Base properties are applied first, then the settings that depend on which kind of view
        // was built.
        super.render();
        if (isNewListViewFresh) {
            setBackgroundColor(getProperty("backgroundColor"));
            // Each call reads its own JSON property. A null headerSetting or bottomSetting leaves
            // the default loading layouts unchanged.
            setRefreshType(getProperty("refreshType"));
            setHeaderSetting(getProperty("headerSetting"));
            setBottomSetting(getProperty("bottomSetting"));
            // On each refresh the last-updated label is set to the current time, then two
            // callbacks fire. For example, model id "list1" pulled from the top fires
            // "list1onPullDownRefreshing", then "list1onLoadMore" with "pullDown". Any other mode
            // counts as a pull up. The list stays in the refreshing state until resetScroller
            // calls onRefreshComplete.
            mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

                @Override
                public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                    String label = "最后更新: " + DateUtil.DateToString(new Date(), DateStyle.YYYY_MM_DD_HH_MM_CN);
                    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                    PullToRefreshBase.Mode mode = mPullRefreshListView.getCurrentMode();
                    if (mode == PullToRefreshBase.Mode.PULL_FROM_START) {
                        EventManager.callBack(context, getModelId() + "onPullDownRefreshing");
                        EventManager.callBack(context, getModelId() + "onLoadMore", "pullDown", "");
                    } else {
                        EventManager.callBack(context, getModelId() + "onPullUpRefreshing");
                        EventManager.callBack(context, getModelId() + "onLoadMore", "pullUp", "");
                    }

                }
            });

        } else {
            // The pull flags are set first because the header, footer and distance settings below
            // are applied only when the matching flag is enabled.
            setEnablePullDown(getProperty("enablePullDown"));
            setEnablePullUp(getProperty("enablePullUp"));
            if (nativeView.isEnablePullDown()) {// 有下拉刷新则设置header
                setHeader(getProperty("header"));
                // Distances are given in dp and converted to pixels for the list.
                nativeView.setPullDownEndDistance(Tools.dip2px(context, getProperty("pullDownEndDistance")));
                nativeView.setPullDownDistance(Tools.dip2px(context, getProperty("pullDownDistance")));
            }

            if (nativeView.isEnablePullUp()) {// 有上拉加载则设置footer
                nativeView.setPullUpEndDistance(Tools.dip2px(context, getProperty("pullUpEndDistance")));
                nativeView.setPullUpDistance(Tools.dip2px(context, getProperty("pullUpDistance")));
                setFooter(getProperty("footer"));
            }
        }

        // The order matters. setSideBar must come before setItems, because setItems sorts rows
        // only when the side bar is on. setDividerVisible must come before setDividerColor,
        // because a color is applied only to a visible divider. setDividerHeight comes last, so
        // its value overrides the height of 1 the color setters apply.
        setSideBar(getProperty("enableSideBar"));
        setItems(getProperty("items"));
        setTemplate(getProperty("template"));
        setDividerVisible(getProperty("dividerVisible"));
        setDividerColor(getProperty("dividerColor"));
        setDividerHeight(getProperty("dividerHeight"));
        setOnClickTags(getProperty("onClickTags"));

        if (isNewListViewFresh) {
            newNativeView.setCacheColorHint(0);
        } else {
            nativeView.setCacheColorHint(0);
        }
        setScrollTriggerPoints(getProperty("scrollTriggerPoints"));
        if (templates == null) {
            RuntimeException e = new RuntimeException("listView template为null");
        }
        // Builds a new adapter over the final items, templates and tags once every property has
        // been read, and replaces any adapter setTemplate made earlier. Without a template no
        // adapter is installed.
        if (isNewListViewFresh) {
            if (templates != null) {
                adapter = new ListViewAdapter(context, items, templates, this.getModelId(), onClickTags, this);
                newNativeView.setAdapter(adapter);
            }
        } else {
            if (templates != null) {
                adapter = new ListViewAdapter(context, items, templates, this.getModelId(), onClickTags, this);
                nativeView.setAdapter(adapter);
            }
        }
        // Applied after the adapter is attached, so the list has rows to move to.
        setSelection(getProperty("selection"));

        if (isNewListViewFresh) {
            newNativeView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // This view's positions are shifted by one before indexing items. For example,
                    // tapping position 3 reports row 2 with the item at index 2. Positions at or
                    // beyond items.size() fire nothing.
                    position = position - 1 + rowIndexOffset;
                    if (items.size() > position) {
                        EventManager.callBack(context, getModelId() + "onItemClick", position, "LISTVIEWROW", items.get(position));
                    }
                }
            });
        
            newNativeView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // Returns true, consuming the long press, only when a row was reported.
                    // Otherwise the event passes on.
                    position = position - 1 + rowIndexOffset;
                    if (items.size() > position) {
                        EventManager.callBack(context, getModelId() + "onItemLongClick", position, "LISTVIEWROW",
                                items.get(position));
                        return true;
                    }
                    return false;
                }
            });
            // Without trigger points, every scroll-state change fires onScroll with an empty
            // argument, and the per-frame scroll callback does nothing.
            if (scrollTriggerPoints == null) {
                newNativeView.setOnScrollListener(new AbsListView.OnScrollListener() {

                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        Log.d("scroll", "--------scroll");
                        EventManager.callBack(context, getModelId() + "onScroll", "");
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                    }
                });
            } else {
                // With trigger points, the listener also fires onScrollTrigger when the first
                // visible row enters a new interval.
                newNativeView.setOnScrollListener(new OnNativeListViewScrollListener(getScrollTriggerPoints()));
            }
        } else {
            nativeView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The EmpListView positions are used without a shift, so position 3 reports
                    // items index 3.
                    position = position + rowIndexOffset;
                    if (items.size() > position) {
                        EventManager.callBack(context, getModelId() + "onItemClick", position, "LISTVIEWROW", items.get(position));
                    }
                }
            });

            nativeView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    position = position + rowIndexOffset;
                    if (items.size() > position) {
                        EventManager.callBack(context, getModelId() + "onItemLongClick", position, "LISTVIEWROW", items.get(position));
                        return true;
                    }
                    return false;
                }
            });
            if (scrollTriggerPoints == null) {
                nativeView.setOnScrollListener(new AbsListView.OnScrollListener() {

                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        EventManager.callBack(context, getModelId() + "onScroll", "");
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        // Logs every scroll frame with the visible range and the total count.
                        android.util.Log.i("NativeListView", String.format("firstVisibleItem: %d, visibleItemCount: %d, totalItemCount: %d",
                                firstVisibleItem, visibleItemCount, totalItemCount));
                    }
                });
            } else {
                nativeView.setOnScrollListener(new OnNativeListViewScrollListener(getScrollTriggerPoints()));
            }
        }

    }

    /** 处理listview的刷新方式 **/
    private void setRefreshType(String refreshType) {

        // "pullUp", "pullDown" and "all" map to pull from the end, from the start and both. A null
        // value disables refreshing, and any other string leaves the current mode unchanged.
        if (refreshType != null) {
            if (refreshType.equals("pullUp")) {// 上拉加载更多
                mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            } else if (refreshType.equals("pullDown")) {// 下拉刷新
                mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            } else if (refreshType.equals("all")) {// 下拉刷新 或者 上拉加载更多
                mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
            }
        } else {// 关闭刷新
            mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        }
    }

    /* 处理header刷新区 */
    private void setHeaderSetting(String headerSetting) {
        // The flag pair (true, false) selects the start-side loading layouts, and
        // setBottomSetting's (false, true) selects the end-side ones.
        setHeaderAndBottomSeting(headerSetting, mPullRefreshListView.getLoadingLayoutProxy(true, false));
    }

    /* 处理底部刷新区 */
    private void setBottomSetting(String bottomSetting) {
        setHeaderAndBottomSeting(bottomSetting, mPullRefreshListView.getLoadingLayoutProxy(false, true));
    }

    /* 处理header刷新区 bottom刷新区 */
    private void setHeaderAndBottomSeting(String headerAndBottom, ILoadingLayout proxy) {
        // style title img
        if (headerAndBottom != null) {
            // Expects JSON such as
            // {"style":"img|title","title":{"pulling":"..","ready":"..","refreshing":".."},"img":"path"}.
            // The title object is read without a null check, so a setting must include it.
            JSONObject setting = JSONObject.parseObject(headerAndBottom);
            String headerStyle = setting.getString("style");
            JSONObject title = setting.getJSONObject("title");
            String headerPulling = title.getString("pulling");
            String headerReady = title.getString("ready");
            String refreshing = title.getString("refreshing");
            String headerimg = setting.getString("img");
            // "img|title" shows both the label and the image, "img" only the image, and "title"
            // only the label. Other values leave visibility as it was.
            if (headerStyle != null) {
                if (headerStyle.equals("img|title")) {
                    proxy.setLabelShowOrHide(true);
                    proxy.setImageShowOrHide(true);
                } else if (headerStyle.equals("img")) {
                    proxy.setLabelShowOrHide(false);
                    proxy.setImageShowOrHide(true);
                } else if (headerStyle.equals("title")) {
                    proxy.setLabelShowOrHide(true);
                    proxy.setImageShowOrHide(false);
                }
            }
            if (headerPulling != null) {
                proxy.setPullLabel(headerPulling);
            }
            if (refreshing != null) {
                proxy.setRefreshingLabel(refreshing);
            }
            if (headerReady != null) {
                // The "ready" text becomes the release label, shown once the pull has gone far
                // enough to refresh.
                proxy.setReleaseLabel(headerReady);
            }

            if (headerimg != null) {
                // If the icon can't be loaded, the default loading drawable is kept.
                Bitmap bm = getLocalIcon(headerimg);
                if (bm != null) {
                    proxy.setLoadingDrawable(ImageUtil.bitmap2Drawable(bm));
                }

            }
        }
    }

    /**
     * 获取本地的应用程序中图标而非网络路径中的图标
     * 
     * @param path
     *            图标路径
     */
    private Bitmap getLocalIcon(String path) {
        // The path is first mapped to a resource path. If no file exists there, it is converted to
        // an asset path, and either result is then loaded through the image cache.
        String localpath = ResourceManager.getResourcePathFormRes(path);
        if (!FileUtil.isFileExist(localpath)) {
            localpath = ResourceManager.convertToAssetPath(localpath);
        }
        return ImageUtil.getIImageCache().getBitmapFromLocal(localpath, context, true);
    }

    /**
     * Parses a comma-separated list rather than JSON brackets. For example, "10,20" gives {10,
     * 20}. A part that isn't an integer throws NumberFormatException, and null keeps the previous
     * points.
     */
    public void setScrollTriggerPoints(String jsonArray) {
        if (jsonArray != null) {
            String[] points = jsonArray.split(",");
            int size = points.length;
            this.scrollTriggerPoints = new int[size];
            for (int i = 0; i < size; i++) {
                this.scrollTriggerPoints[i] = Integer.parseInt(points[i]);
            }
        }
    }

    public int[] getScrollTriggerPoints() {
        return scrollTriggerPoints;
    }

    /**
     * Only "true" switches the side bar on. Any other value, including "false", leaves it as it
     * was.
     */
    private void setSideBar(String property) {
        if (!Tools.isStrEmpty(property)) {
            if ("true".equals(property)) {
                enableSideBar = true;
            }
        }
    }

    /**
     * 获取enableSideBar属性
     */
    public boolean getEnableSideBar() {
        return this.enableSideBar;
    }

    private void setOnClickTags(String property) {
        if (!Tools.isStrEmpty(property)) {
            // Expects a JSON array of tag strings, such as ["btn","icon"]. Each tag becomes a key
            // in onClickTags.
            JSONArray array = JSONArray.parseArray(property);
            if (array != null) {
                for (int i = 0; i < array.size(); i++) {
                    onClickTags.put(array.getString(i), "");
                }
            }
        }
    }

    /**
     * Unlike setOnClickTags, this also rebuilds and installs the adapter, so the added tags take
     * effect on rows already shown.
     */
    public void addOnClickTags(String property) {
        if (!Tools.isStrEmpty(property)) {
            JSONArray array = JSONArray.parseArray(property);
            if (array != null) {
                for (int i = 0; i < array.size(); i++) {
                    onClickTags.put(array.getString(i), "");
                }
                adapter = new ListViewAdapter(context, items, templates, this.getModelId(), onClickTags, this);
                if (isNewListViewFresh) {
                    newNativeView.setAdapter(adapter);
                } else {
                    nativeView.setAdapter(adapter);
                }
            }
        }
    }

    /**
     * Null leaves the rows untouched. Otherwise the array is cleared and refilled, sorted by
     * letter when the side bar is on.
     */
    public void setItems(String jsonArray) {
        if (jsonArray != null) {
            items.clear();
            if (!enableSideBar) {
                items.addAll(JSONArray.parseArray(jsonArray));
            } else {
                dealDataForSideBar(jsonArray);
            }
        }
    }

    /**
     * Each object's name is run through getSelling, and the first character, in upper case,
     * becomes its _sortLetter, or "#" if it isn't A to Z. The rows are then sorted with
     * PinyinComparator, and firstPositionLetter records where each letter starts. For example,
     * sorted letters A, A, B, # give A→"0", B→"2", #→"3".
     */
    private void dealDataForSideBar(String jsonArray) {
        DebugLog.timestamp("begin sidebar deal");
        List<JSONObject> list = new ArrayList<JSONObject>();

        JSONArray array = JSONArray.parseArray(jsonArray);
        JSONArray temp = new JSONArray();

        CharacterParser characterParser = CharacterParser.getInstance();

        PinyinComparator pinyinComparator = new PinyinComparator();

        for (int i = 0; i < array.size(); i++) {
            String name = array.getJSONObject(i).getString("name");

            String sortString = characterParser.getSelling(name).substring(0, 1).toUpperCase();
            if (!sortString.matches("[A-Z]")) {
                sortString = "#";
            }
            // The parsed objects themselves carry the added _sortLetter, so the rows in items
            // include that key.
            array.getJSONObject(i).put("_sortLetter", sortString);
            list.add(array.getJSONObject(i));
        }

        firstPositionLetter = new HashMap<String, String>();
        String lastSort = "";
        Collections.sort(list, pinyinComparator);
        for (int j = 0; j < list.size(); j++) {
            String sortLetter = list.get(j).getString("_sortLetter");
            // A letter is recorded whenever it differs from the previous row's letter, which marks
            // the first index of each run in sorted order.
            if (!sortLetter.equals(lastSort)) {
                firstPositionLetter.put(sortLetter, j + "");
                lastSort = sortLetter;
            }
            temp.add(list.get(j));
        }

        items.addAll(temp);

        DebugLog.timestamp("end sidebar deal");
    }

    public void updateItem(String value) {
        // Expects {"row":2,"item":{...}}. A missing row reads as 0. The item is replaced in place,
        // and nothing redraws until reLoad.
        JSONObject json = JSONObject.parseObject(value);
        int row = json.getIntValue("row");
        JSONObject item = json.getJSONObject("item");
        items.remove(row);
        items.add(row, item);
    }

    public void appendItems(String jsonArray) {
        if (jsonArray != null) {
            // Expects {"position":"bottom","items":[...]}. "bottom" appends. Any other or missing
            // position prepends: with items [a,b] and new items [x], the result is [x,a,b]. Call
            // reLoad afterwards to redraw.
            JSONObject json = JSONObject.parseObject(jsonArray);
            String position = JsonUtil.getString(json, "position");
            JSONArray tempItems = JSONArray.parseArray(JsonUtil.getString(json, "items"));
            if ("bottom".equals(position)) {
                items.addAll(tempItems);
            } else {
                tempItems.addAll(items);
                items.clear();
                items.addAll(tempItems);
            }
        }
    }

    public void reLoad() {
        // Requires an adapter, which exists only once a template has been set.
        adapter.notifyDataSetChanged();
    }

    /**
     * 结束刷新状态
     * **/
    public void resetScroller() {
        // Ends the pull-to-refresh state started in onRefresh. In EmpListView mode this does
        // nothing.
        if (isNewListViewFresh) {
            mPullRefreshListView.onRefreshComplete();
        }
    }

    /**
     * Unlike setTemplate, this always builds and installs a new adapter with the new template.
     */
    public void addTemplate(String json) {
        if (!Tools.isStrEmpty(json)) {
            templates = JSONObject.parseObject(json);
            adapter = new ListViewAdapter(context, items, templates, this.getModelId(), onClickTags, this);
            if (isNewListViewFresh) {
                newNativeView.setAdapter(adapter);
            } else {
                nativeView.setAdapter(adapter);
            }
        }
    }

    /**
     * Creates an adapter only if none exists yet. Later calls replace the templates field and keep
     * the existing adapter.
     */
    public void setTemplate(String json) {
        if (!Tools.isStrEmpty(json)) {
            templates = JSONObject.parseObject(json);

            if (this.adapter == null) {
                adapter = new ListViewAdapter(this.context, items, templates, this.getModelId(), onClickTags, this);
                if (isNewListViewFresh) {
                    newNativeView.setAdapter(adapter);
                } else {
                    nativeView.setAdapter(adapter);
                }
            }
        }
    }

    @Override
    public String getValue() {
        return null;
    }

    @Override
    public void setValue(String value) {
    }

    public String getItems() {
        // Serialises the current rows to JSON text.
        return this.items.toString();
    }

    /**
     * Replaces the field itself, rather than its contents as setItems(String) does. Adapters
     * created before this call were built with the former array.
     */
    public void setItems(JSONArray items) {
        this.items = items;
    }

    /**
     * Only "true" enables pulling up. The call goes to nativeView, so it applies only to the
     * EmpListView.
     */
    public void setEnablePullUp(String value) {
        if (!Tools.isStrEmpty(value)) {
            if ("true".equals(value)) {
                nativeView.setEnablePullUp(true);
            }
        }
    }

    public String getModelByTag(String value) {
        // Expects {"row":"3","tag":"btn"}. The child model is looked up in the activity under tag
        // plus row, here "btn3", and its type string is returned.
        JSONObject json = JSONObject.parseObject(value);
        String row = json.getString("row");
        String tag = json.getString("tag");
        IModel model = context.getObjectByKey(tag + row);
        return model.getType();
    }

    public void setEnablePullDown(String value) {
        if (!Tools.isStrEmpty(value)) {
            if ("true".equals(value)) {
                nativeView.setEnablePullDown(true);
            }
        }
    }

    @Override
    public void setBackgroundColor(String value) {
        // Uses Color.parseColor, so the value must be a form it accepts, such as "#RRGGBB".
        // Otherwise it throws IllegalArgumentException.
        if (!Tools.isStrEmpty(value)) {
            if (isNewListViewFresh) {
                newNativeView.setBackgroundColor(Color.parseColor(value));
            } else {
                nativeView.setBackgroundColor(Color.parseColor(value));
            }
        }
    }

    public void setDividerHeight(String value) {
        if (!Tools.isStrEmpty(value)) {
            if (isNewListViewFresh) {
                // The value is parsed as a whole number of pixels and applied directly.
                newNativeView.setDividerHeight(Integer.parseInt(value));
            } else {
                nativeView.setDividerHeight(Integer.parseInt(value));
            }
        }
    }

    public void setDividerColor(String value) {
        if (!Tools.isStrEmpty(value)) {
        // The color is stored even while the divider is hidden, so setDividerVisible("true") uses
        // it later. Applying it also resets the height to 1.
        dividerColor = value;
        if (isDividerVisible) {
            if (isNewListViewFresh) {
                newNativeView.setDivider(new ColorDrawable(Color.parseColor(value)));
                newNativeView.setDividerHeight(1);
            } else {
                nativeView.setDivider(new ColorDrawable(Color.parseColor(value)));
                nativeView.setDividerHeight(1);
            }
        }
    }

    }

    public void setDividerImage(String value) {
        if (!Tools.isStrEmpty(value)) {
        // The value is passed to the image cache as given, without the resource-to-asset
        // conversion getLocalIcon does. If no bitmap is loaded, the current divider stays.
        Bitmap bitmap = ImageUtil.getIImageCache().getBitmapFromLocal(value, context, true);
        if (bitmap != null) {
            if (isNewListViewFresh) {
                newNativeView.setDivider(ImageUtil.bitmap2Drawable(bitmap));
            } else {
                nativeView.setDivider(ImageUtil.bitmap2Drawable(bitmap));
            }
        }
    }

    }

    public void setDividerVisible(String value) {
        if (!Tools.isStrEmpty(value)) {
        // "true" draws a 1-pixel divider in the stored color, and "false" removes the divider.
        // Other values leave it as it was.
        if ("true".equals(value)) {
            isDividerVisible = true;
            if (isNewListViewFresh) {
                newNativeView.setDivider(new ColorDrawable(Color.parseColor(dividerColor)));
                newNativeView.setDividerHeight(1);
            } else {
                nativeView.setDivider(new ColorDrawable(Color.parseColor(dividerColor)));
                nativeView.setDividerHeight(1);
            }
        }
        if ("false".equals(value)) {
            isDividerVisible = false;
            if (isNewListViewFresh) {
                newNativeView.setDivider(null);
            } else {
                nativeView.setDivider(null);
            }
        }
    }

    }

    public void setSelection(String position) {
        if (!Tools.isStrEmpty(position)) {
        // With the side bar on, the value is a letter such as "B", looked up in
        // firstPositionLetter. A letter with no rows is ignored. Otherwise the value is parsed as
        // a row index.
        if (enableSideBar) {
            String temp = firstPositionLetter.get(position);
            if (temp != null && !"".equals(temp)) {
                if (isNewListViewFresh) {
                    newNativeView.setSelection(Integer.parseInt(temp));
                } else {
                    nativeView.setSelection(Integer.parseInt(temp));
                }
            }
        } else {
            int pos = Integer.parseInt(position);
            if (isNewListViewFresh) {
                newNativeView.setSelection(pos);
            } else {
                nativeView.setSelection(pos);
            }
        }
    }

    }

    public Map<String, String> getOnClickTags() {
        return onClickTags;
    }

    public void setOnClickTags(Map<String, String> onClickTags) {
        // Replaces the whole tag map. Adapters already built are not rebuilt here.
        this.onClickTags = onClickTags;
    }

    public void setOnClickModelId(String onClickModelId) {

    }

    public void setHeader(String header) {

        if (!Tools.isStrEmpty(header)) {
            JSONObject js = JSONObject.parseObject(header);
            if (js != null) {

                // The header JSON describes a UI model, which the activity creates and renders. It
                // starts with full width and zero height and is then handed to container.addHead.
                INativeUIModel newNative = context.createUIModel(js);
                AbsListView.LayoutParams parames = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0);
                newNative.setLayoutParams(parames);
                newNative.render();
                View headerContent = newNative.getNativeWidget();
                container.addHead(headerContent);
            }
        }
    }

    public void setFooter(String footer) {
        if (!Tools.isStrEmpty(footer)) {
        JSONObject js = JSONObject.parseObject(footer);
        if (js != null) {
            INativeUIModel newNative = context.createUIModel(js);
                AbsListView.LayoutParams parames = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0);
            newNative.setLayoutParams(parames);
            newNative.render();
            // Added as a footer of nativeView, so this applies only to the EmpListView.
            nativeView.addFooterView(newNative.getNativeWidget());
            }
        }
    }

    public String isScrollBottom() {
        if (!isNewListViewFresh) {
            // Compares the last visible position with count minus one. With an empty list both are
            // -1, so the result is "true". The answer is wrapped in a success result string.
            return ResultUtil.getSuccessResult(
                    (nativeView.getLastVisiblePosition() == nativeView.getCount() - 1) ? true + "" : false + "")
                    .toString();
        } else {
            return ResultUtil.getSuccessResult(
                    (newNativeView.getLastVisiblePosition() == newNativeView.getCount() - 1) ? true + "" : false + "")
                    .toString();
        }

    }

    public String isScrollTop() {
        if (!isNewListViewFresh) {
            // True when the first visible position is 0. Like isScrollBottom, this reports
            // positions, not pixel offsets.
            return ResultUtil.getSuccessResult((nativeView.getFirstVisiblePosition() == 0) ? true + "" : false + "")
                    .toString();
        } else {
            return ResultUtil.getSuccessResult((newNativeView.getFirstVisiblePosition() == 0) ? true + "" : false + "")
                    .toString();
        }
    }

    @Override
    public View getNativeWidget() {
        // Returns the container rather than the list, so callers lay out the whole wrapper.
        return container;
    }

    // 按相对偏移量滑动
    public void setScollorOffset(String offset) {
        // The offset is negated before scrollBy, so "50" scrolls by y = -50. A non-numeric offset
        // throws NumberFormatException.
        int y = Integer.parseInt(offset);
        if (!isNewListViewFresh) {
            nativeView.scrollBy(0, -y);
        } else {
            newNativeView.scrollBy(0, -y);
        }
    }

    // y滑动到绝对偏移位置
    public void scrollTo(String offset) {
        // Sets an absolute view scroll offset in pixels, not a row index.
        int y = Integer.parseInt(offset);
        if (!isNewListViewFresh) {
            nativeView.scrollTo(0, y);
        } else {
            newNativeView.scrollTo(0, y);
        }
    }

    public HashMap<String, String> getFirstPositionLetter() {
        return firstPositionLetter;
    }

    @SuppressLint("NewApi")
    public void setScrollBarStyle(String style) {
        // "always" keeps the scroll bars from fading for 600000 ms, which is ten minutes. "auto"
        // enables both bars, and any other non-empty value disables them.
        if (!Tools.isStrEmpty(style)) {
        if ("always".equals(style)) {
            if (!isNewListViewFresh) {
                nativeView.setScrollBarFadeDuration(600000);
            } else {
                newNativeView.setScrollBarFadeDuration(600000);
            }

        } else if ("auto".equals(style)) {
            if (!isNewListViewFresh) {
                nativeView.setHorizontalScrollBarEnabled(true);
                nativeView.setVerticalScrollBarEnabled(true);
            } else {
                newNativeView.setHorizontalScrollBarEnabled(true);
                newNativeView.setVerticalScrollBarEnabled(true);
            }

        } else {
            if (!isNewListViewFresh) {
                nativeView.setHorizontalScrollBarEnabled(false);
                nativeView.setVerticalScrollBarEnabled(false);
            } else {
                newNativeView.setHorizontalScrollBarEnabled(false);
                newNativeView.setVerticalScrollBarEnabled(false);
            }

        }
    }
    }

    /**
     * 提供listview刷新类型文本配置 如： { text:'刷新数据', color:'#000' }
     * 
     * @param value
     */
    public void setContentLabelValueStyle(String value) {
        // The whole JSON object is stored on the activity's listviewLabelStyle rather than on this
        // list.
        JSONObject json = JSONObject.parseObject(value);

        String text = json.getString("text");
        String color = json.getString("color");
        getContext().listviewLabelStyle = json;
    }

    /**
     * 取消listview刷新类型文本配置
     */
    public void setReleaseLabelValueStyle() {
        // Clears the activity-level label style set by setContentLabelValueStyle.
        getContext().listviewLabelStyle = null;
    }

    /**
     * Waits one second on a background thread, then ends the refresh state on the UI thread.
     */
    private class GetDataTask extends AsyncTask<Void, Void, String> {
        private JSONArray items;

        @Override
        protected String doInBackground(Void... params) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            mPullRefreshListView.onRefreshComplete();
        }

    }

    /**
     * Reports scrolling and fires onScrollTrigger when the first visible row moves into a
     * different interval.
     */
    class OnNativeListViewScrollListener implements AbsListView.OnScrollListener {
        /**
         * -1 means no scroll frame has been seen yet, so the first frame only records its
         * interval.
         */
        private int oldInterval = -1;
        private int[] interval;

        /**
         * @param mInterval
         *            the scroll trigger points
         */
        public OnNativeListViewScrollListener(int[] mInterval) {
            this.interval = mInterval;

        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            EventManager.callBack(context, getModelId() + "onScroll", "");
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // 区间
            int curInterval = getInterval(firstVisibleItem);
            // Fires only on a real change after the first frame, and never when there are no
            // trigger points, where the interval is 0. With points {10, 20}, scrolling the first
            // visible row from 9 to 10 fires with 10.
            if (curInterval != 0 && oldInterval != curInterval && oldInterval != -1) {
                EventManager.callBack(context, getModelId() + "onScrollTrigger", firstVisibleItem);
            }
            oldInterval = curInterval;
        }

        /**
         * Intervals are numbered from 1, with each point closing one. With {10, 20}, index 5 gives
         * 1, 10 gives 2 and 25 gives 3. Without points the result is 0.
         */
        private int getInterval(int index) {
            if (interval != null) {
                int size = interval.length;
                int result = 1;
                for (int i = 0; i < size; i++) {
                    int endPoint = interval[i];
                    if (index < endPoint) {
                        return result;
                    }
                    result++;
                }
                return result;

            } else {
                return 0;
            }
        }

    }
}
