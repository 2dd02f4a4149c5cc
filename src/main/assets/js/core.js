/*
 * Emp runtime, part 2 of 3: the widget base, non-UI models, Emp.Panel and Emp.Page.
 * A widget is {id, content, children}: content holds constructionInfo.model and the properties the
 * native model reads; events is a JSON-array string of event names.
 */

/** A widget of any model name (a ModelFactory name or a WidgetModel class name). */
Emp.Widget = function(model, config) {
	this.id = String(++Emp.objectIndex);
	this.content = {
		constructionInfo : {
			model : model
		}
	};
	this.children = [];
	this.isNative = false; // true once the native model exists
	this.pending = []; // setter calls made on a non-UI model before it exists
	for (var k in config) {
		if (k == 'widgetType' || k == 'dialogType' || k == 'barType') {
			this.content.constructionInfo[k] = config[k];
		} else {
			this.content[k] = config[k];
		}
	}
	Emp.objects[this.id] = this;
};

Emp.Widget.prototype = {
	constructor : Emp.Widget,
	nonUI : false,

	setId : function(id) {
		this.content.id = id;
	},

	add : function(child) {
		this.children.push(child);
		return child;
	},

	/** fn runs when Java fires modelId + name. */
	addEvent : function(name, fn) {
		Emp.events[this.id + name] = {
			Function : fn
		};
		var list = this.content.events ? JSON.parse(this.content.events) : [];
		if (list.indexOf(name) < 0) {
			list.push(name);
			this.content.events = JSON.stringify(list);
			if (this.isNative && !this.nonUI) {
				this.call('addEvent', name);
			}
		}
	},

	/** Stores the property; once the native model exists also calls its setter set<Name>(value). */
	set : function(name, value) {
		var method = 'set' + name.charAt(0).toUpperCase() + name.substring(1);
		this.content[name] = value;
		if (this.isNative) {
			return this.call(method, value);
		}
		if (this.nonUI) {
			this.pending.push([ method, value ]);
		}
	},

	/** Calls a public method of the native model: method(String) with a value, method() without. */
	call : function(method, value) {
		if (this.nonUI && !this.isNative) {
			this.create();
		}
		return EmpBridge.fireModelMethod(this.id, Emp.args(method, value, !/Template$/.test(method)));
	},

	/** Non-UI models are made on their first method call, then get the setter calls made before. */
	create : function() {
		EmpBridge.createNativeObject(JSON.stringify(this.tree(true)));
		this.isNative = true;
		var p = this.pending;
		this.pending = [];
		for (var i = 0; i < p.length; i++) {
			this.call(p[i][0], p[i][1]);
		}
	},

	/** The createPage tree {modelId, content, children}; mark: the tree goes to Java now. */
	tree : function(mark) {
		if (mark) {
			this.isNative = true;
		}
		var node = {
			modelId : this.id,
			content : Emp.toNative(this.content, mark)
		};
		if (this.children.length) {
			node.children = [];
			for (var i = 0; i < this.children.length; i++) {
				node.children.push(this.children[i].tree(mark));
			}
		}
		return node;
	}
};

/** A method of the native model: setX stores property x, getX reads it until the model exists. */
Emp.method = function(m) {
	var p = m.charAt(3).toLowerCase() + m.substring(4);
	if (/^set[A-Z]/.test(m)) {
		return function(v) {
			return this.set(p, v);
		};
	}
	if (/^get[A-Z]/.test(m)) {
		return function(v) {
			return this.isNative ? this.call(m, v) : this.content[p];
		};
	}
	return function(v) {
		return this.call(m, v);
	};
};

/** A class for one model name: base's methods plus the space-separated native methods. */
Emp.define = function(model, base, methods) {
	var C = function(config) {
		Emp.Widget.call(this, model, config);
	};
	C.prototype = Object.create(base.prototype);
	C.prototype.constructor = C;
	var list = methods ? methods.split(' ') : [];
	for (var i = 0; i < list.length; i++) {
		C.prototype[list[i]] = Emp.method(list[i]);
	}
	return C;
};

/* methods every widget model has */
(function() {
	var list = 'getValue setValue scrollToY setVisibility setDisplay setOpacity setMinHeight setMinWidth setLeft setTop setWeight setBorderWidth setBorderColor setCornerRadius setBackgroundColor setBackgroundImage getWidth getHeight'
			.split(' ');
	for (var i = 0; i < list.length; i++) {
		Emp.Widget.prototype[list[i]] = Emp.method(list[i]);
	}
})();

/** A non-UI model of any name (NativeAjax, DownLoadTask, ability classes by class name, ...). */
Emp.Model = function(model, config) {
	Emp.Widget.call(this, model, config);
};
Emp.Model.prototype = Object.create(Emp.Widget.prototype);
Emp.Model.prototype.constructor = Emp.Model;
Emp.Model.prototype.nonUI = true;

Emp.Panel = Emp.define('NativePanel', Emp.Widget,
		'setLayout setBounces setHAlign setVAlign moveTo moveToX moveToY scrollToX scrollTo setOffSetX setScrollBarStyle setShakeMode setPageOrientation getPageOrientation setForbitScreenShot');

/** The page (a VBox panel, modelId "1"); made by BaseActivity as Emp.page. */
Emp.Page = Emp.define('NativePanel', Emp.Panel);
Emp.Page.prototype.isRender = false; // set by EmpBridge.includeFile around an included file

Emp.Page.prototype.render = function() {
	if (!this.isRender) {
		EmpBridge.createPage(JSON.stringify(this.tree(true)));
	}
};

/** options: isDestroySelf, animation, orientation, immersiveStatusBar. */
Emp.Page.prototype.goTo = function(url, params, options) {
	var o = Emp.navArgs(params, options);
	o.url = url;
	EmpBridge.goTo(JSON.stringify(o));
};

/** options: url (an earlier page to return to), animation. */
Emp.Page.prototype.goBack = function(params, options) {
	EmpBridge.goBack(JSON.stringify(Emp.navArgs(params, options)));
};

/** params: an object (the next page gets it as an object) or a string. */
Emp.navArgs = function(params, options) {
	var o = {};
	for (var k in options) {
		o[k] = options[k];
	}
	if (params != null) {
		o.paramIsObject = typeof params == 'object';
		o.params = o.paramIsObject ? JSON.stringify(params) : String(params);
	}
	return o;
};
