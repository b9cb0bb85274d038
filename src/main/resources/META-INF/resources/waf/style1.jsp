<%@ page contentType="text/html; charset=UTF-8" %>
<style type="text/css">
table { border-collapse: collapse; font-size: 12px; }
td { border: 1px solid #A9B592; padding: 2px 4px; }
tr.waf_over { background: #E8EEDC; }
tr.waf_click { background: #FFF4C0; }
</style>
<script type="text/javascript">
function OnTrMouseOver(tr) { if (tr.className != "waf_click") tr.className = "waf_over"; }
function OnTrMouseOut(tr) { if (tr.className != "waf_click") tr.className = ""; }
var waf_clicked = null;
function OnTrClick(tr) {
	if (waf_clicked != null) waf_clicked.className = "";
	tr.className = "waf_click";
	waf_clicked = tr;
}
function OnEdit(formName) {
	var form = document.forms[formName];
	if (form != null && form.waf_commit_update3 != null) form.waf_commit_update3.click();
}
function OnInsert(tr) {
	var url = location.search.replace(/[?&]waf_view=[^&]*/g, "");
	location.search = (url.length > 0 ? url + "&" : "?") + "waf_view=create";
}
function waf_showDiv(text) {
	var div = document.getElementById("waf_div");
	div.innerText = text;
	div.style.left = (event.clientX + 10) + "px";
	div.style.top = (event.clientY + 10) + "px";
	div.style.display = "";
}
function showPreviewTxtMoreInfo(id) { waf_showDiv(document.getElementById(id).value); }
function showSelectMoreInfo(select) { waf_showDiv(select.options[select.selectedIndex].text); }
function getSelectText(select, value) {
	for (var i = 0; select != null && i < select.options.length; i++) {
		if (select.options[i].value == value) return select.options[i].text;
	}
	return value;
}
</script>
