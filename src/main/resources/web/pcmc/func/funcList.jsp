<%@ page contentType="text/html; charset=UTF-8" %>
<html>
<body>
<sc:text id="qName" name="qName" />
<sc:button id="btnQuery" name="btnQuery" />
</body>
</html>
