// Entry page of the bundled app "portal" (/index.html).
var nav = new Emp.Nav({
	id : 'nav',
	title : 'Portal'
});
Emp.page.add(nav);
var body = new Emp.Panel({
	id : 'body',
	layout : 'VBox',
	width : Emp.ViewSize.FillParent,
	height : Emp.ViewSize.FillParent,
	hAlign : 'center',
	vAlign : 'middle'
});
body.add(new Emp.Label({
	id : 'welcome',
	value : 'Welcome',
	fontSize : '20'
}));
Emp.page.add(body);
Emp.page.render();
