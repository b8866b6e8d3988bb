/*
 * Renders the HTML head element for a JSP page as a custom tag: doStartTag writes the opening
 * head, a title, stylesheet and favicon links and script includes chosen by the tag's attributes,
 * then lets the tag body be included, and doEndTag closes the head. While the head is built, a
 * second buffer collects an inline script whose wrapper is either a jQuery document-ready handler
 * or a function assigned to window.onload, so calls such as the panel selection can be placed
 * inside it before it is appended last. The chosen stylesheet also records in the HTTP session
 * whether the page belongs to the client side or the control center.
 */
package com.valvizo.webtags;

import com.valvizo.dispatch.view.WebView;
import com.valvizo.system.Version;

import java.io.IOException;
import java.io.Serializable;

import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each private field is a tag attribute; the JSP container sets it through the matching setter
 * before doStartTag reads it.
 */
public class HeadTag extends ValviZoBaseTag implements Serializable
{
   private static final long serialVersionUID = -4480044450011533694L;

   private static final Logger log = LoggerFactory.getLogger(HeadTag.class);

   //client css, used to set client images
   public static final String CSS_SHEET_CLIENT = "client css";

   //control center css, used to set control center images
   public static final String CSS_SHEET_CTRL_CENTER = "ctrl center css";

   /**
    * The versions are built into the asset paths, so jQUERY_JS_PATH resolves to
    * /common/cloudUploadjs/jquery-3.3.1.min.js and the theme stylesheet path at render time
    * includes 1.10.0.
    */
   public static final String jQUERY_VERSION = "3.3.1";
   public static final String jQUERY_UI_VERSION = "1.10.0";

   public static final String CLOUD_JS_BASE_PATH = "/common/cloudUploadjs/";
   public static final String CLOUD_CSS_BASE_PATH = "/common/cloudUploadcss/";
   public static final String jQUERY_BASE_PATH = "/common/jQuery/";
   public static final String jQUERY_JS_PATH = CLOUD_JS_BASE_PATH + "jquery-" + jQUERY_VERSION + ".min.js";
   public static final String jQUERY_UI_PATH = CLOUD_JS_BASE_PATH + "jquery-ui.min.js";
   public static final String jQUERY_UI_CSS_PATH = jQUERY_BASE_PATH + "css/jquery-ui-" + jQUERY_UI_VERSION + ".custom.min.css";
   public static final String DEFAULT_jQUERY_CSS = "ui-lightness";

   public static final String QUILL_JS_PATH = CLOUD_JS_BASE_PATH + "quill.min.js";
   public static final String QUILL_CSS_PATH = CLOUD_CSS_BASE_PATH + "quill.snow.css";
   public static final String QUILL_CORE_CSS_PATH = CLOUD_CSS_BASE_PATH + "quill.core.css";

   public static final String BOOTSTRAP_JS_PATH = CLOUD_JS_BASE_PATH + "bootstrap.min.js";
   public static final String BOOTSTRAP_CSS_PATH = CLOUD_CSS_BASE_PATH + "bootstrap.min.css";

   private String title = "";
   /**
    * Defaults to the control center sheet, and a null value is treated the same way for both the
    * stylesheet and the favicon.
    */
   private String cssSheet = CSS_SHEET_CTRL_CENTER;
   private boolean includePanelScript = false;
   private boolean includeCalendarScript = false;
   private boolean includePopupWindowScript = false;
   /**
    * On by default, so the title carries the version and build number unless a page turns it off.
    */
   private boolean includeVersionInTitle = true;

   private boolean usesjQuery = false;
   private boolean usesQuillTextArea = false;
   private boolean usesBootstrap = false;

   /**
    * Names the jQuery UI theme folder placed into the stylesheet path when usesjQuery is set.
    */
   private String jQueryCss = DEFAULT_jQUERY_CSS;

   @Override
   public int doStartTag()
   {
      // Holds the head markup in output order; the inline script is kept apart in loadFunction and
      // only joined at the end.
      StringBuilder htmlContent = new StringBuilder();

      //START tag
      htmlContent.append('\n');
      htmlContent.append("<head>\n");

      // Make IE render with its latest engine
      htmlContent.append("\t<meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge\"/>\n");
      htmlContent.append("\t<meta http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\"/>\n");

      // The title element stays open while loadFunction is started, and is closed after the
      // optional version text, so nothing else is written into it.
      htmlContent.append("\t<title>");

      //the title
      htmlContent.append(title.trim());

      // Holds the Quill, jQuery, jQuery UI and Bootstrap includes plus the inline script, so these
      // come after the panel, calendar and popup includes, right at the end of the head markup
      // written here.
      StringBuilder loadFunction = new StringBuilder();
      if (usesQuillTextArea)
      {
         loadFunction.append("\t<script type=\"text/javascript\" src=\"" + QUILL_JS_PATH + "\"></script>\n");
      }
      if (usesjQuery)
      {
         loadFunction.append("\t<script type=\"text/javascript\" src=\"" + jQUERY_JS_PATH + "\"></script>\n");
         loadFunction.append("\t<script type=\"text/javascript\" src=\"" + jQUERY_UI_PATH + "\"></script>\n");
         // The Bootstrap script is only emitted when jQuery is also on, while the Bootstrap
         // stylesheet below depends on usesBootstrap alone.
         if (usesBootstrap)
         {
            loadFunction.append("\t<script type=\"text/javascript\" src=\"" + BOOTSTRAP_JS_PATH + "\"></script>\n");
         }
         loadFunction.append("\t<script type=\"text/javascript\">\n");
         loadFunction.append("\t\t$(document).ready(function(){\n");
      }
      else
      {
         // Without jQuery the startup code is a global initialize function that is later assigned
         // to window.onload.
         loadFunction.append("\t<script type=\"text/javascript\">\n");
         loadFunction.append("\t\tinitialize = function() {\n");
      }

      // A title of Users with this flag set gives "Users - Version V (B)", with V and B taken from
      // Version.
      if (includeVersionInTitle)
      {
         htmlContent.append(" - Version ");
         htmlContent.append(Version.getVersion()).append(" (").append(Version.getBuildNo()).append(')');
      }
      //END of title TAG
      htmlContent.append("</title>\n");

      //COMMON CSS (start)
      htmlContent.append("\t<link rel='stylesheet' type='text/css' href='");
      htmlContent.append(WebView.valvizoCommonCss.getPathName());
      htmlContent.append("' />\n");

      //SPECIFIC CSS (start)
      //default to admin control center CSS
      if (cssSheet != null && !cssSheet.equals(CSS_SHEET_CTRL_CENTER))
      {
         //client css
         htmlContent.append("\t<link rel='stylesheet' type='text/css' href='");
         htmlContent.append(WebView.valvizoClientCss.getPathName());
         htmlContent.append("' />\n");
         // The session marker is only written when the page has a session; otherwise the
         // stylesheet is still emitted without it.
         if (pageContext.getSession() != null)
         {
            pageContext.getSession().setAttribute("_request_from_key", "_request_from_client");
         }
      }
      else
      {
         htmlContent.append("\t<link rel='stylesheet' type='text/css' href='");
         //ctrl center css
         htmlContent.append(WebView.valvizoControlCenterCss.getPathName());
         htmlContent.append("' />\n");
         if (pageContext.getSession() != null)
         {
            pageContext.getSession().setAttribute("_request_from_key", "_request_from_ctrl_ctr");
         }
      }
      //SPECIFIC CSS (end)

      if (usesQuillTextArea)
      {
         htmlContent.append("\t<link rel='stylesheet' type='text/css' href='");
         htmlContent.append(QUILL_CORE_CSS_PATH);
         htmlContent.append("' />\n");
         htmlContent.append("\t<link rel='stylesheet' type='text/css' href='");
         htmlContent.append(QUILL_CSS_PATH);
         htmlContent.append("' />\n");
      }

      if (usesBootstrap)
      {
         htmlContent.append("\t<link rel='stylesheet' type='text/css' href='");
         htmlContent.append(BOOTSTRAP_CSS_PATH);
         htmlContent.append("' />\n");
      }

      //client or admin favicon
      if (cssSheet != null && cssSheet.equals(CSS_SHEET_CLIENT))
      {
            htmlContent.append("\t<link rel='shortcut icon' href='/user/favicon.ico' type='image/x-icon'/>\n");
      }
      else
      {
            htmlContent.append("\t<link rel='shortcut icon' href='/admin/favicon.ico' type='image/x-icon'/>\n");
      }

      if (usesjQuery)
      {
         htmlContent.append("\t<link rel='stylesheet' type='text/css' href='");
         // With the default theme this yields
         // /common/jQuery/css/ui-lightness/jquery-ui-1.10.0.custom.min.css.
         htmlContent.append(jQUERY_BASE_PATH + "css/").append(jQueryCss).append("/jquery-ui-").append(jQUERY_UI_VERSION).append(".custom.min.css");
         htmlContent.append("' />\n");
      }
      //CALENDAR CSS (start)
      if (includeCalendarScript)
      {
         htmlContent.append("\t<link rel='stylesheet' type='text/css' href='");
         htmlContent.append(WebView.valvizoCalendarCss.getPathName());
         htmlContent.append("' />\n");
      }
      //CALENDAR CSS (end)

      //PANEL SCRIPT (start)
      if (includePanelScript)
      {
         htmlContent.append("\t<script type=\"text/javascript\" src=\"");
         htmlContent.append(WebView.panelMenuAssistScript.getPathName());
         htmlContent.append("\"></script>\n");

         //Panel launched based on chosenPanelIndex parameter, or default zero
         String chosenIndex = getWebContext().getWebRequestData().getParameter("_chosenPanelIndex");
         // only a number may be written into the script
         chosenIndex = chosenIndex == null || !chosenIndex.matches("-?\\d+") ? "0" : chosenIndex;
         loadFunction.append("\t\t\tperformPanelSelection(");
         loadFunction.append(chosenIndex);
         loadFunction.append(");\n");
      }
      //PANEL SCRIPT (end)

      //CALENDAR SCRIPT (start)
      if (includeCalendarScript)
      {
         //MainClass required for all calendars
         htmlContent.append("\t<script type=\"text/javascript\" src=\"");
         // Loaded first because the language and setup scripts that follow build on it.
         htmlContent.append(WebView.calendarMainClassScript.getPathName());
         htmlContent.append("\"></script>\n");

         //English language script
         htmlContent.append("\t<script type=\"text/javascript\" src=\"");
         htmlContent.append(WebView.calendarLangEnglishScript.getPathName());
         htmlContent.append("\"></script>\n");

         //SetUp
         htmlContent.append("\t<script type=\"text/javascript\" src=\"");
         htmlContent.append(WebView.calendarSetupScript.getPathName());
         htmlContent.append("\"></script>\n");
      }
      //CALENDAR SCRIPT (end)

      //POPUP WINDOW SCRIPT (start)
      if (includePopupWindowScript)
      {
         htmlContent.append("\t<script type=\"text/javascript\" src=\"");
         htmlContent.append(WebView.popupWindowScript.getPathName());
         htmlContent.append("\"></script>\n");
      }
      //POPUP WINDOW SCRIPT (end)

      //Window Inline Script Start (initialization)
      if (usesjQuery)
      {
         // Closes whichever wrapper was opened near the start; the two branches must stay in step
         // with the ones that opened the script.
         loadFunction.append("\t\t});\n"); // document ready end
      }
      else
      {
         loadFunction.append("\t\t}\n"); // initialize end
         loadFunction.append("\t\twindow.onload = initialize;\n");
      }
      loadFunction.append("\t</script>\n");
      //Window Inline Script End (initialization)

      htmlContent.append(loadFunction.toString());

      //END tag
      try
      {
         JspWriter writer = pageContext.getOut();
         // A write failure is only logged below, so the page carries on without a head section.
         writer.println(htmlContent.toString());
      }
      catch (IOException ex)
      {
         log.error("Error in " + this.getClass() + ": " + ex.getMessage(), ex);
      }
      // The tag body is written between this output and the closing head written by doEndTag.
      return TagSupport.EVAL_BODY_INCLUDE;
   }

   @Override
   public int doEndTag()
   {
      //END tag
      try
      {
         JspWriter writer = pageContext.getOut();
         // Written even if doStartTag failed to write, since the end phase does not check for it.
         writer.println("</head>\n");
      }
      catch (IOException ex)
      {
         log.error("Error in " + this.getClass() + ": " + ex.getMessage(), ex);
      }

      return TagSupport.EVAL_PAGE;
   }

   @Override
   public String getTitle()
   {
      return title;
   }

   @Override
   public void setTitle(String title)
   {
      this.title = title;
   }

   public String getCssSheet()
   {
      return cssSheet;
   }

   public void setCssSheet(String cssSheet)
   {
      this.cssSheet = cssSheet;
   }

   public boolean isIncludePanelScript()
   {
      return includePanelScript;
   }

   public void setIncludePanelScript(boolean includePanelScript)
   {
      this.includePanelScript = includePanelScript;
   }

   public boolean isIncludeCalendarScript()
   {
      return includeCalendarScript;
   }

   public void setIncludeCalendarScript(boolean includeCalendarScript)
   {
      this.includeCalendarScript = includeCalendarScript;
   }

   public boolean isIncludePopupWindowScript()
   {
      return includePopupWindowScript;
   }

   public void setIncludePopupWindowScript(boolean includePopupWindowScript)
   {
      this.includePopupWindowScript = includePopupWindowScript;
   }

   public boolean isIncludeVersionInTitle()
   {
      return includeVersionInTitle;
   }

   public void setIncludeVersionInTitle(boolean includeVersionInTitle)
   {
      this.includeVersionInTitle = includeVersionInTitle;
   }

   public boolean isUsesjQuery()
   {
      return usesjQuery;
   }

   public void setUsesjQuery(boolean usesjQuery)
   {
      this.usesjQuery = usesjQuery;
   }

   public String getjQueryCss()
   {
      return jQueryCss;
   }

   public void setjQueryCss(String jQueryCss)
   {
      this.jQueryCss = jQueryCss;
   }

   public boolean isUsesQuillTextArea()
   {
      return usesQuillTextArea;
   }

   public void setUsesQuillTextArea(boolean usesQuillTextArea)
   {
      this.usesQuillTextArea = usesQuillTextArea;
   }

   public boolean isUsesBootstrap()
   {
      return usesBootstrap;
   }

   public void setUsesBootstrap(boolean usesBootstrap)
   {
      this.usesBootstrap = usesBootstrap;
   }
}
