<%@ page contentType="text/html; charset=UTF-8" %>
<html>
<body>
<sc:form id="funcForm">
	<sc:text id="funcCode" name="funcCode" />
	<sc:text id="funcName" name="funcName" />
	<sc:button id="btnSave" name="btnSave" privid="func_save" privdesc="保存" />
</sc:form>
</body>
</html>
