/*
 * Emp runtime, part 1 of 3 (utils.js, core.js, class.js, loaded in this order into every engine).
 * The namespace, the event dispatcher Java calls, timers and calls to Java bridges.
 * The activity's bridge is the global EmpBridge; BaseActivity.clearContextCache resets the state
 * below for each page and makes Emp.page (modelId "1").
 */
var Emp = {
	events : {}, // key (modelId + event name, or a global key) -> {Function : fn}
	objects : {}, // modelId -> widget
	components : {},
	formKeyValue : [],
	SlidePageId : [],
	SlidePageIdOnMsgReceive : [],
	SlidePageSelectedIndex : 0,
	objectIndex : 0, // modelId = String(++Emp.objectIndex)
	timerIndex : 0,
	ViewSize : {
		FillParent : '100%'
	}
};
var $M = Emp;

/** Java runs every event as Emp.callBack("<key>", [args...]). */
Emp.callBack = function(key, args) {
	var e = Emp.events[key];
	if (e && e.Function) {
		return e.Function.apply(null, args || []);
	}
};

/**
 * A value to send to Java: widgets (also inside objects and arrays) become their createPage tree.
 * mark: Java makes their models (a Tab's tabPage, a Dialog's view, ...), so they turn native; a row
 * template gets no model of its own and stays as it is.
 */
Emp.toNative = function(v, mark) {
	if (v instanceof Emp.Widget) {
		return v.tree(mark);
	}
	if (v === null || typeof v != 'object') {
		return v;
	}
	var r = v instanceof Array ? [] : {};
	for (var k in v) {
		r[k] = Emp.toNative(v[k], mark && k != 'template');
	}
	return r;
};

/** The '{"method","value"}' string every fire*Method takes; mark as in toNative. */
Emp.args = function(method, value, mark) {
	return JSON.stringify({
		method : method,
		value : Emp.toNative(value, mark)
	});
};

/** Bridge by name (pageBridge, baseCapacityBridge, ... or a class name): method(JSONObject value) or method(). */
Emp.fireBridgeMethod = function(name, method, value) {
	return EmpBridge.fireBridgeMethod(name, Emp.args(method, value));
};

/** static String method(JSONObject value) of a class. */
Emp.fireStaticMethod = function(className, method, value) {
	return EmpBridge.fireStaticMethod(className, Emp.args(method, value));
};

/** method(JSONObject, BaseActivity) or method(BaseActivity) on the static "instance" of a class. */
Emp.fireMsgMethod = function(className, method, value) {
	return EmpBridge.fireMsgMethod(className, Emp.args(method, value));
};

/* Timers: EmpBridge fires setTimeout<id> once and setInterval<id> each period. */
function setTimeout(fn, time) {
	var id = ++Emp.timerIndex, key = 'setTimeout' + id;
	Emp.events[key] = {
		Function : function() {
			delete Emp.events[key];
			fn();
		}
	};
	EmpBridge.pause(JSON.stringify({
		time : Math.round(time || 0),
		id : id
	}));
	return id;
}

function clearTimeout(id) {
	delete Emp.events['setTimeout' + id];
	EmpBridge.clearTimeout(String(id));
}

function setInterval(fn, time) {
	var id = ++Emp.timerIndex;
	Emp.events['setInterval' + id] = {
		Function : fn
	};
	EmpBridge.setInterval(String(id), String(Math.round(time || 0)));
	return id;
}

function clearInterval(id) {
	delete Emp.events['setInterval' + id];
	EmpBridge.clearInterval(String(id));
}
