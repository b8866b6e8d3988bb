package com.valvizo.webtags;

import com.valvizo.cache.CacheManager;
import com.valvizo.databean.PayPointDataBean;
import com.valvizo.dispatch.WebDispatchSession;
import com.valvizo.dispatch.action.Action;
import com.valvizo.dispatch.action.InitialAction;
import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.paypoint.WebClientCookieAccessor;
import com.valvizo.util.StrUtil;
import com.valvizo.value.ClientBranding;
import com.valvizo.value.ClientSettings;
import com.valvizo.value.PayPoint;
import com.valvizo.webaction.user.UserLogoutAction;

import java.io.Serializable;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

/**
 * Tag for the user page header
 */
public class UserHeaderTag extends ValviZoBaseTag implements Serializable
{
   private static final long serialVersionUID = -1689589710548345510L;

   private String helpId = "";
   private boolean showLoggedInElements = true;
   private String title = "";
   private int userAreaWidth = 250;
   private int bulletinBoardWidth = 325;
   private int bulletinBoardHeight = 72;
   private int bulletinBoardPayPointKey = -1;
   private int rightMargin = 8;
   private boolean liveButtons = true;
   private ClientBranding clientBranding = null;

   /**
    * Defaults are set here and again on every setPageContext, so a reused instance starts clean.
    * liveButtons is not reset and keeps the last value set.
    */
   public UserHeaderTag()
   {
      init();
   }

   @Override
   public void setPageContext(PageContext pageContext)
   {
      // The base class resets its shared attributes first. init then resets this class's own
      // fields, including its own title.
      super.setPageContext(pageContext);
      init();
   }

   /**
    * Initialize the internal member properties
    */
   private void init()
   {
      title = "";
      helpId = "";
      showLoggedInElements = true;
      userAreaWidth = 250;
      bulletinBoardWidth = 325;
      bulletinBoardHeight = 72;
      bulletinBoardPayPointKey = -1;
      rightMargin = 0;
      clientBranding = null;
   }

   @Override
   public int doStartTag() throws JspException
   {
      // Anything left in the buffer is discarded. The opening container is then flushed before the
      // bulletin board writes straight to the writer, which keeps the board inside the container.
      clearTag();
      tag.append("<div id='pageHeaderContainer'>");
      tag.append("<div id='headerTitle'></div>");
      writeTag();

      ValviZoUserToken loggedInUserToken = getWebContext().getLoggedInUserToken();
      // With no settings for the cookie's location, payPoint stays null.
      String locationId = WebClientCookieAccessor.findLocation(getWebContext().getWebRequestData().getRequest());
      ClientSettings clientSettings = CacheManager.getClientSettingsCache().getClientSettingsForLocationId(locationId);
      PayPoint payPoint = null;
      // A DataAccessException leaves payPoint null, which the account check below treats as
      // allowing the name to show.
      try
      {
         if (clientSettings != null)
            payPoint = new PayPointDataBean().getPayPointByKey(clientSettings.getPayPointKey());
      }
      catch(DataAccessException ex)
      {
      }

      // -1 means no key was given, so the logged-in user's purse pay point is used. The value
      // stays on the field until init runs again.
      if (bulletinBoardPayPointKey == -1 && loggedInUserToken != null)
      {
         bulletinBoardPayPointKey = loggedInUserToken.getPurseBalances().getPayPointKey();
      }

      if (showLoggedInElements)
      {
         // render bulletin board to response [this writes to the response from within the start tag]
         BulletinBoardTag bulletinBoardTag = new BulletinBoardTag(getJspWriter());
         bulletinBoardTag.setPageContext(pageContext);
         bulletinBoardTag.setDeferToActionMessage(true);
         bulletinBoardTag.setPayPointKey(bulletinBoardPayPointKey);
         bulletinBoardTag.setWidth(bulletinBoardWidth);
         bulletinBoardTag.setHeight(bulletinBoardHeight);
         bulletinBoardTag.setRightMargin(rightMargin);
         if (loggedInUserToken != null)
         {
            // With a user logged in, the board leaves room for the user area. For example, a
            // margin of 8 and a width of 250 give 274.
            bulletinBoardTag.setRightMargin(rightMargin * 2 + userAreaWidth);
         }
         bulletinBoardTag.doStartTag();
         bulletinBoardTag.doEndTag();
      }

      WebDispatchSession webSession = getWebContext().getSession();
      // The presence of the deviceIDParam session attribute switches logout to InitialAction
      // carrying the device parameters.
      boolean showUpload = webSession.hasSessionAttribute("deviceIDParam");
      String logoutRef = "";
      if (showUpload)
      {
         String deviceIDParam = (String) webSession.getSessionAttribute("deviceIDParam");
         String customerIDParam = (String) webSession.getSessionAttribute("customerIDParam");
         String siteCodeParam = (String) webSession.getSessionAttribute("siteCodeParam");
         String allCustomers = (String) webSession.getSessionAttribute("allCustomers");

         String parameters = "";
         // Parameters are added only when allCustomers is empty, and each ends with "&". For
         // example, D1 and S2 give "deviceID=D1&siteCode=S2&".
         if(allCustomers.isEmpty())
         {
            if (deviceIDParam != null && !deviceIDParam.isEmpty())
               parameters += "deviceID=" + deviceIDParam + "&";

            if (siteCodeParam != null && !siteCodeParam.isEmpty())
               parameters += "siteCode=" + siteCodeParam + "&";

            if (customerIDParam != null && !customerIDParam.isEmpty())
               parameters += "customerID=" + customerIDParam + "&";
         }

         // With liveButtons off, the link is "#", so the button does not navigate.
         logoutRef = liveButtons ? Action.getActionURI(InitialAction.class) + "?" + parameters : "#";
      }
      else
      {
         logoutRef = liveButtons ? Action.getActionURI(UserLogoutAction.class) : "#";
      }

      if (showLoggedInElements && loggedInUserToken != null)
      {
         // add user login area
         tag.append("<div id='headerNavAndUserDataWebClient'>");

         tag.append("<button class='button-header-brand button-logout' style='float: right;' onclick='location.href=\"").append(logoutRef).append("\"' tabindex='3'>");
         tag.append("<img alt='logout' ");
         tag.addQuoteSafeAttribute("src", "/images/button/logout.png");
         tag.append("/>");
         tag.append("Logout");
         tag.append("</button>");
         tag.append("\n");
         tag.append("</div>\n");

         // The user name is shown unless the pay point hides the account ID. A null pay point
         // shows it.
         if(payPoint == null || !payPoint.isHideAccountID())
         {
            String signedInAs = "";
            if (loggedInUserToken.getValviZoUser() != null)
            {
               // The first name is preferred, and the account ID is used when it is empty. Without
               // a user object, the request attribute "signedInAs" is used.
               if (StrUtil.isEmpty(loggedInUserToken.getValviZoUser().getFirstName()))
               {
                  signedInAs = loggedInUserToken.getValviZoUser().getAccountID();
               }
               else
               {
                  signedInAs = loggedInUserToken.getValviZoUser().getFirstName();
               }
            }
            else
            {
               signedInAs = (String) getWebContext().getWebRequestData().getAttribute("signedInAs");
            }

            tag.append("<div class='user-name'>");
            tag.append("<img alt='user'");
            tag.addQuoteSafeAttribute("src", "/images/littleuser.png");
            tag.append(" width=15 height=15>");
            tag.append("<span style='font-size: 13pt; margin-left: 8px;'>").append(escapeHtml(signedInAs)).append("</span>");
            tag.append("</a>");
            tag.append("</div>");
         }
      }

      // Closes pageHeaderContainer, opened at the start of this method.
      tag.append("</div>\n");
      writeTag();

      if (bulletinBoardPayPointKey == -1 && loggedInUserToken != null)
      {
         bulletinBoardPayPointKey = loggedInUserToken.getPurseBalances().getPayPointKey();
      }

      // Mobile View
      if (showLoggedInElements)
      {
         // render mobile bulletin board to response [this writes to the response from within the start tag]
         BulletinBoardTagMobile bulletinBoardTagMobile = new BulletinBoardTagMobile(getJspWriter());
         bulletinBoardTagMobile.setPageContext(pageContext);
         bulletinBoardTagMobile.setDeferToActionMessage(true);
         bulletinBoardTagMobile.setPayPointKey(bulletinBoardPayPointKey);
         bulletinBoardTagMobile.setWidth(bulletinBoardWidth);
         bulletinBoardTagMobile.setHeight(bulletinBoardHeight);
         bulletinBoardTagMobile.setRightMargin(rightMargin);
         bulletinBoardTagMobile.setDisplayHere(true);

         if (loggedInUserToken != null)
         {
            // Uses the same widened margin as the desktop board, for example 8 * 2 + 250 = 274.
            bulletinBoardTagMobile.setRightMargin(rightMargin * 2 + userAreaWidth);
         }

         bulletinBoardTagMobile.doStartTag();
         bulletinBoardTagMobile.doEndTag();
      }

      // Any body content of this tag is never rendered.
      return SKIP_BODY;
   }

   @Override
   public int doEndTag() throws JspException
   {
      return EVAL_PAGE;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public String getTitle()
   {
      return title;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void setTitle(String title)
   {
      this.title = title;
   }

   /**
    * Returns the userAreaWidth.
    * @return the userAreaWidth.
    */
   public int getUserAreaWidth() { return userAreaWidth; }

   /**
    * Sets the userAreaWidth.
    * @param userAreaWidth the userAreaWidth to set.
    */
   public void setUserAreaWidth(int userAreaWidth) { this.userAreaWidth = userAreaWidth; }

   /**
    * Returns the bulletinBoardWidth.
    * @return the bulletinBoardWidth.
    */
   public int getBulletinBoardWidth() { return bulletinBoardWidth; }

   /**
    * Sets the bulletinBoardWidth.
    * @param bulletinBoardWidth the bulletinBoardWidth to set.
    */
   public void setBulletinBoardWidth(int bulletinBoardWidth) { this.bulletinBoardWidth = bulletinBoardWidth; }

   /**
    * Returns the bulletinBoardHeight.
    * @return the bulletinBoardHeight.
    */
   public int getBulletinBoardHeight() { return bulletinBoardHeight; }

   /**
    * Sets the bulletinBoardHeight.
    * @param bulletinBoardHeight the bulletinBoardHeight to set.
    */
   public void setBulletinBoardHeight(int bulletinBoardHeight) { this.bulletinBoardHeight = bulletinBoardHeight; }

   /**
    * Returns the bulletinBoardPayPointKey.
    * @return the bulletinBoardPayPointKey.
    */
   public int getBulletinBoardPayPointKey() { return bulletinBoardPayPointKey; }

   /**
    * Sets the bulletinBoardPayPointKey.
    * @param bulletinBoardPayPointKey the bulletinBoardPayPointKey to set.
    */
   public void setBulletinBoardPayPointKey(int bulletinBoardPayPointKey) { this.bulletinBoardPayPointKey = bulletinBoardPayPointKey; }

   /**
    * Returns the rightMargin.
    * @return the rightMargin.
    */
   public int getRightMargin() { return rightMargin; }

   /**
    * Sets the rightMargin.
    * @param rightMargin the rightMargin to set.
    */
   public void setRightMargin(int rightMargin) { this.rightMargin = rightMargin; }

   /**
    * Returns the liveButtons.
    * @return the liveButtons.
    */
   public boolean isLiveButtons() { return liveButtons; }

   /**
    * Sets the liveButtons.
    * @param liveButtons the liveButtons to set.
    */
   public void setLiveButtons(boolean liveButtons) { this.liveButtons = liveButtons; }

   /**
    * Returns the client's branding settings
    * @return the clientBranding the client's branding settings
    */
   public ClientBranding getClientBranding() { return clientBranding; }

   /**
    * Sets the client's branding settings
    * @param clientBranding the client's branding settings to set
    */
   public void setClientBranding(ClientBranding clientBranding) { this.clientBranding = clientBranding; }

   /**
    * Returns the ID for the help icon
    * @return the ID for the help icon
    */
   public String getHelpId() { return helpId; }

   /**
    * Set the ID
    * @param helpId the ID to set for the help
    */
   public void setHelpId(String helpId) { this.helpId = helpId; }

   /**
    * whether to show logged in user elements
    * @return true if to show user elements
    */
   public boolean isShowLoggedInElements() { return showLoggedInElements; }

   /**
    * Set whether to show logged in user elements
    * @param showLoggedInElements true if to show user elements
    */
   public void setShowLoggedInElements(boolean showLoggedInElements) { this.showLoggedInElements = showLoggedInElements; }

   /**
    * Escapes text for use in HTML content or inside an attribute value (SubmitPanelTag uses it too)
    */
   static String escapeHtml(String s)
   {
      // Null in gives null out.
      if (s == null)
         return null;
      StringBuilder sb = new StringBuilder(s.length());
      for (char c : s.toCharArray())
      {
         switch (c)
         {
            case '&': sb.append("&amp;"); break;
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '"': sb.append("&quot;"); break;
            // Single quotes are escaped because these tags delimit attribute values with them. For
            // example, "O'Neil <b>" becomes "O&#39;Neil &lt;b&gt;".
            case '\'': sb.append("&#39;"); break;
            default: sb.append(c);
         }
      }
      return sb.toString();
   }
}
