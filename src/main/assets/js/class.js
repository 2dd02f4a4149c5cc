/*
 * Emp runtime, part 3 of 3: one class per ModelFactory model name, Emp.Nav and Emp.DownLoadManager.
 * Every class: new Emp.X(config), plus the base methods (core.js) and the native methods listed here.
 */
Emp.Label = Emp.define('NativeLabel', Emp.Widget,
		'setMaxLines setLineSpace setText setSingleLine setMaxWidth setFontSize setColor setFontStyle setFontFamily setFontBold setFontWeight setDisabled setReadonly setTextLine');
Emp.Button = Emp.define('NativeButton', Emp.Label);
Emp.InputText = Emp.define('NativeInputText', Emp.Label,
		'setReturnType setInputType selectAll setEmptyText setEmptyTextColor setLength setRequestFocus');
Emp.WebView = Emp.define('NativeWebView', Emp.Widget,
		'setUrl getUrl getTitle setHttpUrl setDebuggingEnabled setAllowUniversalAccess execute setLocalUrl setLoadData stop refresh goBack goForward canGoBack getDomain clearAllCookie');
Emp.CordovaWebView = Emp.define('NativeCordovaWebView', Emp.WebView);
Emp.ZXPayView = Emp.define('NativeZXPayView', Emp.Widget);
Emp.ImageGraffiti = Emp.define('NativeImageGraffiti', Emp.Widget,
		'setSrc getSrc setLineWidth getLineWidth setLineColor getLineColor save');
Emp.ListView = Emp.define('NativeListView', Emp.Widget,
		'setItems getItems updateItem appendItems reLoad resetScroller addTemplate setTemplate addOnClickTags setSelection setScrollTriggerPoints setEnablePullUp setEnablePullDown setDividerHeight setDividerColor setDividerImage setDividerVisible setHeader setFooter isScrollBottom isScrollTop setScollorOffset scrollTo getModelByTag setScrollBarStyle setContentLabelValueStyle setReleaseLabelValueStyle getEnableSideBar getFirstPositionLetter');
Emp.DragGridView = Emp.define('NativeDragGridView', Emp.Widget,
		'setEnableDragGrid setTemplate setItems getItems addItem removeItem getPageSize setPageSize getRow setRow');
Emp.NestScrollView = Emp.define('NestScrollView', Emp.Widget, 'resetMidContentHeight');
Emp.Tab = Emp.define('NativeTab', Emp.Widget,
		'switchPage switchItem switchItemLine setTabPage setTabBarPosition setEnableScroll getSelectTabId setSelectTabId setTipText');
Emp.Dialog = Emp.define('NativeDialog', Emp.Model,
		'show close setView setCanceledOnTouchOutside setCanceledOnBackkeyPress');
Emp.Ajax = Emp.define('NativeAjax', Emp.Model,
		'setSecured setPostXml setPostXmlRoot setPostXmlPrefix setPostData setTimeout setEnableRedirect addParam addParams addHeader addFile addFiles setAction submit getResponseText getResult getCookies');
Emp.Ajax.prototype.submit = function(params) {
	return this.call('submit', params || {});
};
Emp.DownLoadTask = Emp.define('DownLoadTask', Emp.Model,
		'start stop reStart setPro setRemoteUrl getUrl getFillName');

Emp.Image = Emp.define('NativeImage', Emp.Widget, 'setSrc getSrc');
Emp.Spinner = Emp.define('NativeSpinner', Emp.Widget, 'setItems');
Emp.Date = Emp.define('NativeDate', Emp.Label, 'showDialog');
Emp.RadioGroup = Emp.define('NativeRadioGroup', Emp.Widget, 'setItems');
Emp.CheckBox = Emp.define('NativeCheckBox', Emp.Widget, 'setText');
Emp.SwitchButton = Emp.define('NativeSwitchButton', Emp.CheckBox);
Emp.Progress = Emp.define('NativeProgress', Emp.Widget, 'setMax');
Emp.SeekBar = Emp.define('NativeSeekBar', Emp.Widget, 'setMax');
Emp.Map = Emp.define('NativeMap', Emp.Widget);
Emp.Video = Emp.define('NativeVideo', Emp.Widget, 'setSrc play pause stop');
Emp.CameraView = Emp.define('NativeCameraView', Emp.Widget, 'startPreview stopPreview takePicture');
Emp.Camera = Emp.define('NativeCamera', Emp.CameraView);
Emp.TabHost = Emp.define('NativeTabHost', Emp.Widget, 'getSelectTabId setSelectTabId');
Emp.ViewPager = Emp.define('NativeViewPager', Emp.Widget, 'setEnableScroll');
Emp.SideMenu = Emp.define('NativeSideMenu', Emp.Widget, 'isMenuOpen openMenu closeMenu toggleMenu');
Emp.ExpandListView = Emp.define('NativeExpandListView', Emp.Widget, 'setTemplate setItems expandGroup collapseGroup');
Emp.DateView = Emp.define('NativeDateView', Emp.Widget);
Emp.YearCalendar = Emp.define('NativeYearCalendar', Emp.Widget, 'setYear getYear');
Emp.Signature = Emp.define('NativeSignature', Emp.Widget, 'setLineWidth setLineColor clear save');
Emp.GesturePassword = Emp.define('NativeGesturePassword', Emp.Widget, 'clear');
Emp.SideBar = Emp.define('NativeSideBar', Emp.Widget);
Emp.Email = Emp.define('NativeEmail', Emp.Model, 'send');
Emp.Init = Emp.define('NativeInit', Emp.Model, 'update');
Emp.Sensor = Emp.define('NativeSensor', Emp.Model, 'start stop');

/**
 * Title bar (no native Nav model): an HBox panel holding a back button (enableLeft 'true', goes
 * back), the title label and a spacer. config: id, title, enableLeft.
 */
Emp.Nav = function(config) {
	Emp.Widget.call(this, 'NativePanel', {
		id : config.id,
		layout : 'HBox',
		vAlign : 'middle',
		width : Emp.ViewSize.FillParent,
		height : '44',
		backgroundColor : '#3F51B5'
	});
	var left;
	if (String(config.enableLeft) == 'true') {
		left = new Emp.Button({
			value : '返回',
			width : '70',
			height : '44'
		});
		left.addEvent('onClick', function() {
			Emp.page.goBack();
		});
	} else {
		left = new Emp.Label({
			width : '70'
		});
	}
	this.titleLabel = new Emp.Label({
		value : config.title,
		width : '220',
		height : '44',
		hAlign : 'center',
		vAlign : 'middle',
		color : '#FFFFFF',
		fontSize : '18'
	});
	this.add(left);
	this.add(this.titleLabel);
	this.add(new Emp.Label({
		width : '70'
	}));
};
Emp.Nav.prototype = Object.create(Emp.Panel.prototype);
Emp.Nav.prototype.constructor = Emp.Nav;
Emp.Nav.prototype.setTitle = function(title) {
	this.titleLabel.setValue(title);
};

/** Downloads through DownLoadTask models, kept in downfiles by local path. */
Emp.DownLoadManager = {
	downfiles : {},

	/** events: {onSuccess, onFailure, onLoading} handlers; returns the started task. */
	downLoad : function(remoteUrl, localPath, events) {
		var task = new Emp.DownLoadTask({
			remoteUrl : remoteUrl,
			localPath : localPath
		});
		for (var k in events) {
			task.addEvent(k, events[k]);
		}
		this.downfiles[localPath] = task;
		task.start();
		return task;
	},

	pause : function(localPath) {
		EmpBridge.pauseDownFile(localPath);
	},

	reStart : function(localPath, remoteUrl) {
		EmpBridge.reStartDownFile(localPath, remoteUrl);
	},

	remove : function(localPath) {
		EmpBridge.deleteDownFile(localPath);
		delete this.downfiles[localPath];
	}
};
