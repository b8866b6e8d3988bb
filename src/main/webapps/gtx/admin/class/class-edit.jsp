<%-- One class from ValviZoClassEditAction, saved or deleted by ValviZoClassSaveAction: its name and LDAP
     group mapping; a user class also has one purse per licensed pay method, an admin class one permission
     per ACL code. --%>
<%@ page contentType="text/html; charset=UTF-8" import="com.valvizo.types.ACLCode, com.valvizo.types.ACLPermission" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<% request.setAttribute("aclCodes", ACLCode.asList()); request.setAttribute("aclPermissions", ACLPermission.asList()); %>
<c:set var="cls" value="${valviZoClass}"/>
<html>
<vz:head title="Class Definition" usesjQuery="true"/>
<body>
<vz:header pageName="Class Definition"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="${cls.persistent ? 'Class Definition' : 'New Class'}"/>
  <vz:form action="/action/ValviZoClassSaveAction">
    <vz:input type="hidden" name="classKey" value="${cls.persistent ? cls.key : -1}"/>
    <vz:input type="hidden" name="classType" value="${cls.classType.id}"/>
    <table class="formLayout">
      <tr><td>Name</td><td><vz:input name="name" value="${cls.className}"/></td></tr>
      <c:forEach var="i" begin="1" end="5">
      <tr><td>LDAP group DN ${i}</td><td><vz:input name="ldapGroupDN${i}" value="${cls['ldapGroupDN' += i]}" size="60"/></td></tr>
      </c:forEach>
      <tr><td>LDAP filter</td><td><vz:input name="ldapFilter" value="${cls.ldapFilter}" size="60"/></td></tr>
    </table>
    <c:if test="${cls.classType.id == 'U'}">
    <h2>Purses</h2>
    <table class="tableDataListing">
      <tr><th>Active</th><th>Pay method</th><th>Purse name</th><th>Credit limit</th></tr>
      <c:forEach var="purse" items="${purseList}">
      <tr><td><input type="checkbox" name="active" value="${purse.payMethod.methodID}" ${purse.active ? 'checked' : ''}/>
          <c:if test="${purse.active}"><input type="hidden" name="previouslyActive" value="${purse.payMethod.methodID}"/></c:if>
          <input type="hidden" name="payMethodId" value="${purse.payMethod.methodID}"/></td>
        <td><c:out value="${purse.payMethod.methodDesc}"/></td>
        <td><input type="text" name="purseName" value="<c:out value='${purse.purseName}'/>"/></td>
        <td><input type="text" name="creditLimit" value="${purse.creditLimit}" size="8"/></td></tr>
      </c:forEach>
    </table>
    </c:if>
    <c:if test="${cls.classType.id == 'A'}">
    <h2>Permissions</h2>
    <table class="tableDataListing">
      <tr><th>Area</th><th>Permission</th></tr>
      <c:forEach var="code" items="${aclCodes}">
      <tr><td><c:out value="${code.name}"/><input type="hidden" name="aclCode" value="${code.id}"/></td>
        <td><select name="permission"><option value="">(not set)</option>
          <c:forEach var="perm" items="${aclPermissions}"><option value="${perm.id}" ${permissionMap.getPermission(code).level == perm.id ? 'selected' : ''}>${perm.name}</option></c:forEach>
        </select></td></tr>
      </c:forEach>
    </table>
    </c:if>
    <c:if test="${allowSave}"><vz:saveButton includeDelete="${allowDelete}"/></c:if>
  </vz:form>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
