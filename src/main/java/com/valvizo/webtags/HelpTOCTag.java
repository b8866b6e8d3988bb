/*
 * Renders an HTML table of contents for the help menu structure named by the menuStructureKey
 * attribute. doStartTag picks the admin or client structure, reads the logged-in user token from
 * the dispatch session and the key from the license data cache, then writes the output of
 * buildTOC. buildTOC walks the top-level items and passes each to the recursive buildHelpTree,
 * which drops items not available to the user, nests children in an indented div and labels each
 * item through buildMenuName. The context, structure, token and key fields are filled in
 * doStartTag and read by the builders, so buildTOC depends on doStartTag having run first. A
 * missing or unrecognised key produces a logged warning and an inline span instead of the tree.
 */
package com.valvizo.webtags;

import com.valvizo.cache.CacheManager;
import com.valvizo.dispatch.WebDispatchSession;
import com.valvizo.dispatch.action.Action;
import com.valvizo.dispatch.data.WebActionContext;
import com.valvizo.dispatch.view.AdminHelpMenuStructure;
import com.valvizo.dispatch.view.BaseMenuStructure;
import com.valvizo.dispatch.view.ClientHelpMenuStructure;
import com.valvizo.dispatch.view.HelpMenuItem;
import com.valvizo.dispatch.view.MenuItem;
import com.valvizo.extended.ValviZoMembership;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.key.ValviZoKey;
import com.valvizo.types.MenuStructureType;

import java.io.IOException;
import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Custom tag that renders the table of contents of a help menu structure.
 */
public class HelpTOCTag extends TagSupport implements Serializable
{
   private static final long serialVersionUID = 4742277303840456196L;
   private static final Logger log = LoggerFactory.getLogger(HelpTOCTag.class);
   /**
    * Set from the tag attribute and looked up with MenuStructureType.findByKey in doStartTag.
    */
   private String menuStructureKey = null;
   private BaseMenuStructure menuStructure = null;
   private ValviZoUserToken loggedInUserToken = null;
   private WebActionContext context = null;
   private ValviZoKey valviZoKey = null;

   public HelpTOCTag()
   {
   }

   public String getMenuStructureKey()
   {
      return menuStructureKey;
   }

   public void setMenuStructureKey(String menuStructureKey)
   {
      this.menuStructureKey = menuStructureKey;
   }

   /**
    * Items without a parent are wrapped in a groupHeader div. Items with a help view become a link
    * to their action class, and the others are plain text. Every label ends with a <br>.
    */
   private String buildMenuName(HelpMenuItem helpMenu)
   {
      StringBuilder menuTitle = new StringBuilder();

      if (helpMenu.getParentMenuItem() == null)
      {
         menuTitle.append("<div class='groupHeader'>");
      }

      if (helpMenu.getHelpView() != null)
      {
         menuTitle.append("<a href=\"");
         // The query passed to getActionURI is the structure's action parameter key, '=', then the
         // item key; a parameter key k and item key x give "k=x".
         menuTitle.append(Action.getActionURI(helpMenu.getActionClass(), menuStructure.getActionParameterKey() + '=' + helpMenu.getKey()));
         menuTitle.append("\">");
         menuTitle.append(helpMenu.getName());
         menuTitle.append("</a>");

      }
      else
      {
         menuTitle.append(helpMenu.getName());
      }

      menuTitle.append("<br>");

      if (helpMenu.getParentMenuItem() == null)
      {
         menuTitle.append("</div>");
      }

      return menuTitle.toString();
   }

   private String buildHelpTree(HelpMenuItem helpMenu)
   {
      StringBuilder helpContent = new StringBuilder();

      // Membership is passed as null when no user token was found in doStartTag.
      ValviZoMembership membership = null;
      if (loggedInUserToken != null)
      {
         membership = loggedInUserToken.getMembership();
      }
      
      // Returning an empty string here also hides the whole subtree, because recursion stops at
      // this item.
      if (!helpMenu.isAvailableToUser(membership, this.valviZoKey, context))
      {
         return "";
      }

      List<MenuItem> subMenuList = AdminHelpMenuStructure.getInstance().getSubMenuItems(helpMenu);
      // An item with children gets a bold label and a 30px-indented block holding each child's
      // tree. An item without children gets only its label.
      if (subMenuList.size() != 0)
      {
         helpContent.append("<strong>").append(this.buildMenuName(helpMenu)).append("</strong>");
         helpContent.append("<div style='margin-left: 30px'>");
         for (MenuItem subMenuItem : subMenuList)
         {
            // The cast requires every sub item to be a HelpMenuItem; any other MenuItem type
            // throws ClassCastException.
            HelpMenuItem subMenu = (HelpMenuItem) subMenuItem;
            String subMenuContent = this.buildHelpTree(subMenu);

            helpContent.append(subMenuContent);
         }
         helpContent.append("</div>");
      }
      else
      {
         helpContent.append(this.buildMenuName(helpMenu));
      }

      return helpContent.toString();
   }

   /**
    * Builds the table of contents for the selected help menu structure.
    */
   public String buildTOC()
   {
      // Needs menuStructure set by doStartTag; calling this first dereferences null.
      List<MenuItem> topMenuItems = menuStructure.getTopLevelMenuItems();
      Iterator<MenuItem> topMenuIterator = topMenuItems.iterator();
      StringBuilder tableOfContents = new StringBuilder();

      while (topMenuIterator.hasNext())
      {
         HelpMenuItem menuItem = (HelpMenuItem) topMenuIterator.next();
         // The entry equal to AdminHelpMenuStructure.TableOfContents is skipped. Every other
         // top-level item is followed by a <br>, even when its tree comes back empty.
         if (menuItem.equals(AdminHelpMenuStructure.TableOfContents))
         {
            continue;
         }
         tableOfContents.append(this.buildHelpTree(menuItem));
         tableOfContents.append("<br>");
      }

      return tableOfContents.toString();
   }

   /**
    * Logs the message as a warning, writes it inside a span through the writer and returns
    * SKIP_BODY, so doStartTag can return the result directly.
    */
   public int createError(JspWriter writer, StringBuilder menuContainer, String msg) throws IOException
   {
      log.warn(msg);
      menuContainer.append("\t\t<span>");
      menuContainer.append(msg);
      menuContainer.append("</span>\n");
      writer.println(menuContainer.toString());
      return SKIP_BODY;
   }

   @Override
   public int doStartTag()
   {
      try
      {
         // Built first because the availability checks in buildHelpTree read this context.
         context = WebActionContext.createFromRequest(pageContext.getRequest());
         JspWriter writer = pageContext.getOut();
         StringBuilder menuContainer = new StringBuilder();

         // Make sure we have a key for the menu
         if (menuStructureKey == null)
         {
            String msg = "Failed to display table of contents: No menu structure specified";
            return createError(writer, menuContainer, msg);
         }

         // Find the menu structure with specified key
         MenuStructureType menuType = MenuStructureType.findByKey(menuStructureKey);
         // Only the admin and client help types select a structure; any other type leaves
         // menuStructure unchanged, and the null check below reports it.
         if (menuType.equals(MenuStructureType.adminHelpMenu))
         {
            menuStructure = AdminHelpMenuStructure.getInstance();
         }
         else if (menuType.equals(MenuStructureType.clientHelpMenu))
         {
            menuStructure = ClientHelpMenuStructure.getInstance();
         }
         // Make sure we have a menu structure
         if (menuStructure == null)
         {
            String msg = "Failed to display table of contents: Invalid menu structure specified: " + menuStructureKey;
            return createError(writer, menuContainer, msg);
         }


         // When there is no session the token stays null and items are filtered with a null
         // membership.
         WebDispatchSession webSession = WebDispatchSession.getFromRequest(pageContext.getRequest());
         this.loggedInUserToken = (webSession == null ? null : webSession.getLoggedInUserToken());
         this.valviZoKey = CacheManager.getLicenseDataCache().getLicenseData().getValviZoKey();
         menuContainer.append(this.buildTOC());
         writer.println(menuContainer.toString());
      }
      catch (IOException ex)
      {
         // Write failures are logged, and the method still returns SKIP_BODY, so the body is
         // skipped on every path.
         log.error("Error in " + this.getClass() + ": " + ex.getMessage(), ex);
      }

      return SKIP_BODY;
   }

}
