<%@ page contentType="text/html;charset=UTF-8" isErrorPage="true" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Error</title></head>
<body>
<h1>Error</h1>
<p id="message"><%= exception == null ? "" : exception.getMessage() %></p>
</body>
</html>
