<%-- ZPayModelEditAction: one model of a vendor; posts to ZPayModelSaveAction. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<jsp:useBean id="zPayVendors" class="com.valvizo.databean.ZPayVendorDataBean"/>
<html>
<vz:head title="ValviZo Cloud Model" usesjQuery="true"/>
<body>
<vz:header pageName="ValviZo Cloud Model"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="ValviZo Cloud Model"/>
  <vz:form action="/action/ZPayModelSaveAction">
    <input type="hidden" name="zPayModelKey" value="${zPayModel.key}"/>
    <input type="hidden" name="secondDelete" value="${secondDelete}"/>
    <table class="formLayout">
      <tr><td>Name</td><td><vz:input name="accountID" value="${zPayModel.accountID}"/></td></tr>
      <tr><td>Vendor</td><td><vz:select name="zPayModelVendorKey" selectedValue="${zPayModel.vendorKey}"><vz:option value="" text="None"/><c:forEach var="o" items="${zPayVendors.allZPayVendors}"><vz:option value="${o.key}" text="${o.accountID}"/></c:forEach></vz:select></td></tr>
      <tr><td>Notes</td><td><vz:input name="zPayModelNotes" value="${zPayModel.notes}"/></td></tr>
      <tr><td>Active</td><td><input type="checkbox" name="zPayModelActive" value="on" <c:if test="${zPayModel.active}">checked</c:if>/></td></tr>
    </table>
    <vz:saveButton includeSave="${allowSave}" includeDelete="${allowDelete and zPayModel.key != -1}"/>
  </vz:form>
  <p><a href="/action/ZPayModelSearchAction">Back to the list</a></p>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
