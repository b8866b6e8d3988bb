/*
 * Writes an <a> element around the tag body, using the tag buffer and attribute helpers of
 * ValviZoBaseTag. doStartTag emits the opening tag with href, an optional title, target, the base
 * attributes and an optional tabindex, and doEndTag writes the matching close. When permission is
 * false, both steps are skipped and the body appears as plain text. setPageContext resets every
 * attribute, so an instance reused for another tag does not carry over earlier values.
 */
package com.valvizo.webtags;

import com.valvizo.dispatch.action.Action;

import java.io.Serializable;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

/**
 * Custom tag to render a simple href link.
 *
 */
public class LinkTag extends ValviZoBaseTag implements Serializable
{

   private static final long serialVersionUID = -2930753331423058634L;
   private String href = null;
   private String alt = null;
   private boolean hasPermission = true;
   private String target = null;
   private int tabindex;
   
   public LinkTag()
   {
      super();
   }

   /**
    * Builds a "key=pressed" query fragment; for example, "save" gives "save=pressed".
    */
   public static final String getAsPressed(String actionKey)
   {
      return new StringBuilder().append(actionKey).append('=').append("pressed").toString();
   }

   public LinkTag(JspWriter jspWriter)
   {
      super(jspWriter);
   }

   @Override
   public void setPageContext(PageContext pageContext)
   {
      super.setPageContext(pageContext);
      this.href = null;
      this.alt = null;
      this.hasPermission = true;
      this.target = null;
      // -1 means no tabindex; only values of 0 or more are written.
      this.tabindex = -1;
   }

   @Override
   public String getTagName()
   {
      return "a";
   }

   @Override
   public int doStartTag()
   {
      // Without permission the body is still shown, just not as a link
      if (!hasPermission)
      {
         return EVAL_BODY_INCLUDE;
      }

      startTag();
      this.addQuoteSafeAttribute("href", this.href);
      // A null or empty alt sets no title.
      if ((alt != null) && (alt.length() > 0))
      {
         this.setTitle(alt);
      }
      this.addAttribute("target", target);
      this.addBaseAttributes();
      if (this.tabindex > -1)
      {
         // For example, tabindex 3 appends " tabindex='3'" just before the closing '>'.
         tag.append(" tabindex='").append(tabindex).append('\'');
      }
      tag.append(">");
      writeTag();

      return EVAL_BODY_INCLUDE;
   }

   @Override
   public int doEndTag() throws JspException
   {
      if (hasPermission)
      {
         writeClosingTag();
      }

      return EVAL_PAGE;
   }

   public String getHref()
   {
      return href;
   }

   public void setHref(String href)
   {
      this.href = href;
   }

   /**
    * Resolves the link from an action class through Action.getActionURI.
    */
   public void setHref(Class<?> actionClass)
   {
      this.href = Action.getActionURI(actionClass);
   }

   public String getAlt()
   {
      return alt;
   }

   public void setAlt(String alt)
   {
      this.alt = alt;
   }

   public boolean isPermission()
   {
      return hasPermission;
   }

   public void setPermission(boolean hasPermission)
   {
      this.hasPermission = hasPermission;
   }

   /**
    * Unboxing a null Boolean here throws NullPointerException.
    */
   public void setPermission(Boolean hasPermission)
   {
      this.hasPermission = hasPermission;
   }

   public String getTarget()
   {
      return target;
   }

   public void setTarget(String target)
   {
      this.target = target;
   }

   public int getTabindex()
   {
      return tabindex;
   }

   public void setTabindex(int tabindex)
   {
      this.tabindex = tabindex;
   }
}
