<%-- privcontrole: title:页面权限示例; modulecode:pcmc; --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%-- A page whose items roles may be granted or refused: the first line names the page, sc:priv its
     namespace, and each item of a configured type (pcmc-sysconfig.xml, pagepriv) has privid and privdesc. --%>
<html>
<body>
<sc:priv namespace="pcmc.pagepriv.sample"/>
<sc:text id="custName" name="custName" privid="custName" privdesc="客户名称"/>
<sc:button id="btnAdd" name="btnAdd" privid="btnAdd" privdesc="新增"/>
<sc:button id="btnDel" name="btnDel" privid="btnDel" privdesc="删除"/>
</body>
</html>
