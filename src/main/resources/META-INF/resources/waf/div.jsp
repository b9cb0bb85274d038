<%@ page contentType="text/html; charset=UTF-8" %>
<div id="waf_div" style="display:none;position:fixed;background:#FFFFE0;border:1px solid #999;padding:4px;white-space:pre-wrap" onmouseout="this.style.display='none'"></div>
