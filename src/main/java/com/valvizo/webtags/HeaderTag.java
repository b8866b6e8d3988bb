/*
 * Renders the page header as a custom tag that skips its body: a title bar that can link to the
 * logo action, then, when a dispatch session with a logged-in user exists, a message area, home,
 * help and logout buttons, a link to the user's account and a return-to selector of remembered
 * views. Markup is gathered in the inherited tag buffer and passed to writeTag in stages, first
 * the title bar and later the rest. The live flags turn navigation off by swapping targets for
 * "#", dropping the title click and leaving the return-to selector hidden.
 */
package com.valvizo.webtags;

import com.valvizo.dispatch.WebDispatchSession;
import com.valvizo.dispatch.action.AccountEditAction;
import com.valvizo.dispatch.action.Action;
import com.valvizo.dispatch.action.AdminHomeAction;
import com.valvizo.dispatch.action.HelpViewAction;
import com.valvizo.dispatch.action.LogoutAction;
import com.valvizo.dispatch.data.ActionMessage;
import com.valvizo.dispatch.data.WebViewHistory;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.system.SystemProperties;
import com.valvizo.types.ACLCode;
import com.valvizo.util.BrandingUtil;
import com.valvizo.util.StrUtil;
import com.valvizo.value.ControlCenterBranding;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.List;

import javax.servlet.jsp.tagext.TagSupport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each private field is a tag attribute set through its setter before doStartTag runs.
 */
public class HeaderTag extends ValviZoBaseTag implements Serializable
{
   private static final long serialVersionUID = -4845020590598997756L;

   private static final Logger log = LoggerFactory.getLogger(HeaderTag.class);

   private String pageName = "";
   
   private boolean showMessages = true;
   private boolean showNavAndUserData = true;
   /**
    * An empty value means the admin home action URI, which doStartTag stores back into this field
    * on first render.
    */
   private String logoAction = "";
   private String helpId = "";
   /**
    * liveButtons controls the home, help and logout targets, liveLinks the account link, and both
    * together the title click.
    */
   private boolean liveButtons = true;
   private boolean liveLinks = true;
   /**
    * Controls whether the return-to selector gets an onchange handler and is revealed by script.
    */
   private boolean liveReturnToMe = true;
   private ControlCenterBranding controlCenterBranding = null;

   ActionMessage actionMessage = null;

   @Override
   public int doStartTag()
   {
      // Only an empty string triggers the default; calling setLogoAction with "" again restores it
      // for the next render.
      if (logoAction.length() == 0)
      {
         logoAction = Action.getActionURI(AdminHomeAction.class);
      }
      
      // With both flags on and a logo action of /x the title div gets
      // onclick='location.href="/x";'; if either flag is off it has no click handler.
      String onClick = (liveButtons && liveLinks) ? "onclick='location.href=\"" + logoAction + "\";'" : "";
      
      //START tag
      tag.append("\n");
      tag.append("\t<div id='pageHeaderContainer'>\n");
      tag.append("\t<div id='pageHeaderTopLeftCorner'></div>\n");
      tag.append("\t\t<div id='headerTitle' " + onClick +"><span style='position: absolute; bottom: 0; margin-bottom: 4px;'>" + pageName + "</span></div>\n");
      writeTag();

      //check login
      WebDispatchSession webDispatchSession = getWebContext().getSession();
      // Without a dispatch session a warning is logged, the message is placed inside the header
      // container, which is then closed, and the body is skipped; under cloud printing writeTag is
      // not called on this path.
      if (webDispatchSession == null)
      {
         String msg = "Failed to display header: No dispatch session could be found";
         log.warn(msg);
         tag.append("\t\t<span>" + msg + "</span>\n");
         tag.append("\t</div>\n");
         tag.append(tag.toString());
         if (!SystemProperties.getInstance().isCloudPrinting())
         {
            writeTag();
         }
         return TagSupport.SKIP_BODY;
      }
      
      ValviZoUserToken gpUserToken = webDispatchSession.getLoggedInUserToken();
      // Same handling as above when the session has no logged-in user.
      if (gpUserToken == null)
      {
         String msg = "Failed to display header: No logged in user could be found";
         log.warn(msg);
         tag.append("\t\t<span>" + msg + "</span>\n");
         tag.append("\t</div>\n");
         tag.append(tag.toString());
         if (!SystemProperties.getInstance().isCloudPrinting())
         {
            writeTag();
         }
         return TagSupport.SKIP_BODY;
      } 

      SimpleDateFormat sdf = new SimpleDateFormat("h:mma EEE M/d");
      GregorianCalendar now = new GregorianCalendar();

      // The message area tag is driven through both phases by hand, with this tag's page context
      // and writer, so its output falls between the two writeTag calls.
      if (showMessages)
      {
         //show messages
         MessageAreaTag msgAreaTag = new MessageAreaTag(pageContext, getJspWriter());
         msgAreaTag.setStyleOverrideString("position: absolute; top: 3px; left: 360px;");
         msgAreaTag.doStartTag();
         msgAreaTag.doEndTag();
      }

      if (showNavAndUserData)
      {
         //Action generated uris or inert if not live
         String homeUri = (liveButtons) ? Action.getActionURI(AdminHomeAction.class): "#";
         String logoutUri = (liveButtons) ? Action.getActionURI(LogoutAction.class): "#";
         String helpUri = "#";
         if (liveButtons)
         {
            helpUri = Action.getActionURI(HelpViewAction.class);
            // A helpId of billing appends ?topicId=billing; an empty helpId leaves the plain help
            // URI.
            if (!StrUtil.isEmpty(helpId))
            {
               helpUri += "?topicId=" + helpId;
            }
         }
         // The account edit URI carries the logged-in user's key as accountKey.
         String userUri = (liveLinks) ? Action.getActionURI(AccountEditAction.class, "accountKey=" + gpUserToken.getValviZoUser().getKey()): "#";
         
         String homeImgUri = "/images/button?width=70&height=24&image=home.png&text=home&fontSize=12";
         homeImgUri = controlCenterBranding == null ? homeImgUri : BrandingUtil.brandButton(homeImgUri, controlCenterBranding);
         String helpImgUri = "/images/button?width=70&height=24&image=help.png&text=help&fontSize=12";
         helpImgUri = controlCenterBranding == null ? helpImgUri : BrandingUtil.brandButton(helpImgUri, controlCenterBranding);
         String logoutImgUri = "/images/button?width=70&height=24&image=logout.png&text=log+out&fontSize=12";
         logoutImgUri = controlCenterBranding == null ? logoutImgUri : BrandingUtil.brandButton(logoutImgUri, controlCenterBranding);

         tag.append("\t\t<div id='headerNavAndUserData'>\n");
         tag.append("<div class='button-header-brand' onclick='location.href=\"").append(homeUri).append("\"'>");
         tag.append("<img");
         tag.addQuoteSafeAttribute("src", "/images/button/home.png");
         tag.append("/>");
         tag.append("Home");
         tag.append("</div>");
         // Help opens in a new window, while home and logout navigate the current one.
         tag.append("<div class='button-header-brand' onclick='window.open(\"").append(helpUri).append("\", \"_blank\")'>");
         tag.append("<img");
         tag.addQuoteSafeAttribute("src", "/images/button/help.png");
         tag.append("/>");
         tag.append("Help");
         tag.append("</div>");
         tag.append("<div class='button-header-brand' onclick='location.href=\"").append(logoutUri).append("\"'>");
         tag.append("<img");
         tag.addQuoteSafeAttribute("src", "/images/button/logout.png");
         tag.append("/>");
         tag.append("Logout");
         tag.append("</div>");
         tag.append("\n");
         
         //user data
         if (gpUserToken.getMembership().hasReadAccess(ACLCode.VALVIZO_USERS))
         {
            tag.append("<a class='headerLink user-link-header' href='").append(userUri).append("'>");
         }
         else
         {
            tag.append("<a class='headerLink user-link-header' href='#'>");
         }
            tag.append("<img ");
            tag.addQuoteSafeAttribute("src", "/images/littleuser.png"); 
            tag.append(" width=15 height=15>"); 
            
            //account ID
            tag.append("<span>").append(escapeHtml(gpUserToken.getValviZoUser().getAccountID())).append("</span>");
         tag.append("</a>");
         tag.append("\t\t\t</table>\n");

         //return to uris
         String requestUri = getWebContext().getRequestURI();

         // The selector is only built when the session remembers at least one view for this URI.
         if (webDispatchSession.getRememberedViewCount(requestUri) > 0)
         {
            // Starts hidden; the script below reveals it only when liveReturnToMe is set, so a
            // non-live header has neither a visible selector nor a change handler.
            tag.append("\t\t\t\t<div id='returnToSelector' style='display: none; padding-top: 1px;'>\n");
            tag.append("<select");
            if (liveReturnToMe)
            {
               tag.append(" onchange='location.href=this.options[this.selectedIndex].value'");
            }
            tag.append(" style='width: 210px; color: #222222; background-color: #efefef; border: 1px solid #7f7f7f; opacity: 0.6;'");
            tag.append(">");
            // The empty first option is selected initially, so picking any remembered view is a
            // change that fires onchange.
            tag.append("<option value=''>Return to ...</option>");

            //list of return-to-me uris
            List<WebViewHistory> rememberedViews = webDispatchSession.getRememberedViews(requestUri);
            for (WebViewHistory wvh: rememberedViews)
            {
               // Both the URI and description are escaped, since the URI sits in a single-quoted
               // value attribute and the description in option text.
               String uri = escapeHtml(wvh.getUri());
               tag.append("<option value='").append(uri).append("'>").append(escapeHtml(wvh.getDescription())).append("</option>");
            }
            tag.append("</select>");

            if (liveReturnToMe)
            {
               //reveal the return-to selector
               tag.append("<script type=\"text/javascript\">\n");
               tag.append("document.getElementById('returnToSelector').style.display = '';\n");
               tag.append("</script>\n");
            }
            tag.append("</div>");
         }

         // Closes headerNavAndUserData; the following line closes pageHeaderContainer in every
         // successful path.
         tag.append("\t\t</div>\n");
      }
      tag.append("\t</div>\n");
      writeTag();

      // Skip the tag body
      return TagSupport.SKIP_BODY;
   }

   /**
    * HTML-escapes the five markup characters, so the result is safe inside both single- and
    * double-quoted attributes. Null gives "", and for example a&'b gives a&amp;&#39;b.
    */
   private static String escapeHtml(String value)
   {
      if (value == null)
      {
         return "";
      }
      // Sized to the input length; the builder grows when characters expand into entities.
      StringBuilder sb = new StringBuilder(value.length());
      for (int i = 0; i < value.length(); i++)
      {
         char c = value.charAt(i);
         switch (c)
         {
            case '&': sb.append("&amp;"); break;
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '"': sb.append("&quot;"); break;
            // The numeric reference is used for the apostrophe so that single-quoted attributes
            // stay closed.
            case '\'': sb.append("&#39;"); break;
            default: sb.append(c);
         }
      }
      return sb.toString();
   }

   public String getPageName()
   {
      return pageName;
   }

   public void setPageName(String pageName)
   {
      this.pageName = pageName;
   }

   public boolean isShowNavAndUserData()
   {
      return showNavAndUserData;
   }

   public void setShowNavAndUserData(boolean showNavAndUserData)
   {
      this.showNavAndUserData = showNavAndUserData;
   }

   public boolean isShowMessages()
   {
      return showMessages;
   }

   public void setShowMessages(boolean showMessages)
   {
      this.showMessages = showMessages;
   }

   public String getLogoAction()
   {
      return logoAction;
   }

   public void setLogoAction(String action)
   {
      this.logoAction = action;
   }

   /**
    * Resolves the action class to its URI at once, so the empty-value default in doStartTag does
    * not apply.
    */
   public void setLogoAction(Class<?> actionClass)
   {
      this.logoAction = Action.getActionURI(actionClass);
   }

   public boolean isLiveButtons()
   {
      return liveButtons;
   }

   public void setLiveButtons(boolean live)
   {
      this.liveButtons = live;
   }

   public boolean isLiveLinks()
   {
      return liveLinks;
   }

   public void setLiveLinks(boolean live)
   {
      this.liveLinks = live;
   }

   public boolean isLiveReturnToMe()
   {
      return liveReturnToMe;
   }

   public void setLiveReturnToMe(boolean live)
   {
      this.liveReturnToMe = live;
   }

   public ControlCenterBranding getControlCenterBranding()
   {
      return controlCenterBranding;
   }

   public void setControlCenterBranding(ControlCenterBranding controlCenterBranding)
   {
      this.controlCenterBranding = controlCenterBranding;
   }

   public String getHelpId()
   {
      return helpId;
   }

   public void setHelpId(String helpId)
   {
      this.helpId = helpId;
   }
}
