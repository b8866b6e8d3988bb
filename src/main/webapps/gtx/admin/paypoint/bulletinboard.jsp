<%-- One bulletin board from BulletinBoardEditAction, posted to BulletinBoardSaveAction: name, content,
     the dates it shows between, and for each PayPoint whether and where (Web Client, station or both) it shows. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<c:set var="df" value="<%= new java.text.SimpleDateFormat(\"MM/dd/yyyy hh:mm a\") %>"/>
<html>
<vz:head title="Bulletin Board" usesjQuery="true"/>
<body>
<vz:header pageName="Bulletin Board"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
<vz:form name="bulletinBoardForm" action="/action/paypoint/BulletinBoardSaveAction">
  <c:set var="bb" value="${bulletinBoard}"/>
  <vz:contentHeader title="Bulletin Board" includeSave="${allowSave}" includeDelete="${allowDelete}"/>
  <vz:input type="hidden" name="bbKey" value="${bb.persistent ? bb.key : -1}"/>
  <table class="formLayout">
    <tr><td>Name</td><td><vz:input name="name" value="${bb.name}"/> <label><input type="checkbox" name="active" value="Y" ${bb.active ? 'checked' : ''}> active</label></td></tr>
    <tr><td>From</td><td><c:set var="start" value="${empty bb.startDateTime ? '' : df.format(bb.startDateTime)}"/><vz:input name="startTime" value="${start}"/>
      to <c:set var="end" value="${empty bb.endDateTime ? '' : df.format(bb.endDateTime)}"/><vz:input name="endTime" value="${end}"/> (MM/dd/yyyy hh:mm AM)</td></tr>
    <tr><td>Content</td><td><vz:textArea name="content" value="${bb.content}" rows="8" cols="70"/></td></tr>
  </table>
  <h2>PayPoints</h2>
  <table class="tableDataListing">
    <tr><th>PayPoint</th><th>Show</th><th>Where</th></tr>
    <c:forEach var="pp" items="${sortedPayPointList}"><c:set var="ppb" value="${payPointToPayPointBulletinMap[pp]}"/>
    <tr><td><c:out value="${pp.name}"/><input type="hidden" name="payPointKey" value="${pp.key}"></td>
      <td><input type="checkbox" name="payPointActive" value="${pp.key}" ${ppb.persistent ? 'checked' : ''}></td>
      <td><select name="payPointOption"><c:forEach var="o" items="${['Both', 'Web Client', 'Work Station']}">
        <option value="${o}" ${(o == 'Web Client' && !ppb.allowedAtStation) || (o == 'Work Station' && !ppb.allowedAtWebClient) ? 'selected' : ''}>${o}</option></c:forEach></select></td></tr>
    </c:forEach>
  </table>
</vz:form>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
