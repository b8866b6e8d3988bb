/*
 * Builds the HTML navigation menu. doStartTag opens a container div whose CSS class depends on the
 * system policy's menu mode and on whether the browser is Internet Explorer. If a structure key is
 * given, it picks one of four menu structures and checks its login and admin requirements. It then
 * appends a nested ul/li tree, built recursively from the structure's root, with related help
 * topics placed first. The structure, current help topic, request context and license key are
 * stored in fields by doStartTag and read by the helpers, so createMenu and the builders depend on
 * doStartTag having run first. doEndTag writes the closing div.
 */
package com.valvizo.webtags;

import com.valvizo.cache.CacheManager;
import com.valvizo.dispatch.WebDispatchSession;
import com.valvizo.dispatch.action.Action;
import com.valvizo.dispatch.data.WebActionContext;
import com.valvizo.dispatch.data.WebRequestData;
import com.valvizo.dispatch.view.AdminHelpMenuStructure;
import com.valvizo.dispatch.view.AdminMenuStructure;
import com.valvizo.dispatch.view.BaseMenuStructure;
import com.valvizo.dispatch.view.ClientHelpMenuStructure;
import com.valvizo.dispatch.view.FakeMenuStructure;
import com.valvizo.dispatch.view.HelpMenuItem;
import com.valvizo.dispatch.view.MenuItem;
import com.valvizo.dispatch.view.TopLevelMenuSeparator;
import com.valvizo.extended.ValviZoMembership;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.key.ValviZoKey;
import com.valvizo.types.MenuMode;
import com.valvizo.types.MenuStructureType;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NavMenuTag
    extends TagSupport
    implements Serializable
{
    private static final long serialVersionUID = 4097286247507468475L;
    final private static Logger log = LoggerFactory.getLogger(NavMenuTag.class);

    /**
     * Tag attribute. When it is null, only the background div and an empty, open container are
     * written.
     */
    private String menuStructureKey = null;
    /**
     * Optional key of the help topic being shown. It is looked up in the chosen structure so that
     * its related topics can head the menu.
     */
    private String currentTopicKey = null;
    /**
     * Chosen in doStartTag and read by buildMenuEntry and buildMenuContainer for the action
     * parameter settings and for child lookups.
     */
    private BaseMenuStructure menuStructure = null;
    /**
     * When this is set, createMenu adds a Related Topics entry before the main tree.
     */
    private HelpMenuItem currentHelpTopic = null;
    /**
     * Built once per render from the request and passed to every item's availability check.
     */
    private WebActionContext context = null;
    /**
     * Read once per render from the license cache and passed to every item's availability check.
     */
    private ValviZoKey valvizoKey = null;
    
    public String getMenuStructureKey() {
        return menuStructureKey;
    }

    public void setMenuStructureKey(String menuStructureKey) {
        this.menuStructureKey = menuStructureKey;
    }
    public String getCurrentTopicKey() {
        return currentTopicKey;
    }

    public void setCurrentTopicKey(String currentTopicKey) {
        this.currentTopicKey = currentTopicKey;
    }
    
    //Logs msg, appends it to menu container then print menu container to browser.
    public int createError(JspWriter writer,StringBuilder menuContainer,String msg) throws IOException
    {
        // The message is written both to the log and into the page, in place of the menu.
        log.warn(msg);
        menuContainer.append("\t\t<span>");
        menuContainer.append(msg);
        menuContainer.append("</span>\n");
        // Closes the container div that doStartTag opened, so the error output forms a complete
        // block.
        menuContainer.append("\t</div>\n");
        
        //Prints the content of menu container.
        writer.println(menuContainer.toString());
        // Returns SKIP_BODY so that doStartTag can return this call's result directly.
        return SKIP_BODY;
    }

    @Override
    public int doStartTag()
    {
       // Only IOException from writing is caught and logged; in that case the method still returns
       // SKIP_BODY.
       try{
            // Both values are looked up once here and then reused for every menu item's
            // availability check.
            context = WebActionContext.createFromRequest(pageContext.getRequest());
            valvizoKey = CacheManager.getLicenseDataCache().getLicenseData().getValviZoKey();
            
            // Markup is collected in a buffer and written with a single println at the end, or by
            // createError if access is refused.
            JspWriter writer = pageContext.getOut();
            StringBuilder menuContainer = new StringBuilder();
            // is this browser internet explorer?
            boolean isIE = WebRequestData.isUserAgentMSIE((HttpServletRequest)pageContext.getRequest());
             
            menuContainer.append('\n');
            // The background div is closed at once; the container div is left open for doEndTag or
            // createError to close.
            menuContainer.append("<div id='navMenuBackground'></div>");
            menuContainer.append("\t<div id='navMenuContainer' class='").append(getMenuModeCSSClassName(isIE)).append("'>\n");

            if(menuStructureKey != null){
                //gets the menu structure type that corresponds to menuStructureKey
                MenuStructureType menuType = MenuStructureType.findByKey(menuStructureKey);

                //Adds the appropriate menu structure type to the menu-structure private field.
                if(menuType.equals(MenuStructureType.adminMenu)){
                    // Each branch stores the shared instance returned by that structure's
                    // getInstance.
                    menuStructure = AdminMenuStructure.getInstance();
                }
                else if(menuType.equals(MenuStructureType.adminHelpMenu)){
                    menuStructure = AdminHelpMenuStructure.getInstance();
                }
                else if(menuType.equals(MenuStructureType.fakeMenu)){
                    menuStructure = FakeMenuStructure.getInstance();
                }
                else if(menuType.equals(MenuStructureType.clientHelpMenu)){
                    menuStructure = ClientHelpMenuStructure.getInstance();
                }
                
                if(currentTopicKey != null){
                    // The item found for the topic key is cast to HelpMenuItem, so the key must
                    // name a help item in the chosen structure.
                    currentHelpTopic = (HelpMenuItem)(menuStructure.getMenuItemByKey(currentTopicKey));
                }

                WebDispatchSession webSession = WebDispatchSession.getFromRequest(pageContext.getRequest());
                ValviZoUserToken userToken = (webSession == null ? null : webSession.getLoggedInUserToken());
                // isAdmin is false both when there is no session and when no user is logged in.
                boolean isAdmin = (userToken == null ? false : userToken.getMembership().isAdmin());

                // are we allowed to run here?
                if(menuStructure.isRequiresAnyone() && userToken == null)
                {
                    // A structure that requires anyone needs a logged-in user; otherwise the error
                    // text replaces the whole menu.
                    return createError(writer,menuContainer,"Failed to display menu: No user is logged in!");
                }
                else if(menuStructure.isRequiresAdmin() && !isAdmin)
                {
                    // An admin-only structure refuses plain members as well as anonymous visitors.
                    return createError(writer,menuContainer,"Failed to display menu: No admin is logged in!");
                }

                //creates the menu.
                menuContainer.append(createMenu(userToken, isIE));
            }
            
            //Prints the content of menu container.
            writer.println(menuContainer.toString());
        }
        catch(IOException ex){
            // A write failure is logged, and the page goes on without the menu.
            log.error("Error in " + getClass() + ": " + ex.getMessage(), ex);
        }
        return SKIP_BODY;
    }
    
    @Override
    public int doEndTag()
        throws JspException
    {
        try{
            // Closes the navMenuContainer div opened in doStartTag.
            pageContext.getOut().println("\t</div>\n");
        }
        catch(IOException ex){
            log.error("Error in " + getClass() + ": " + ex.getMessage(), ex);
        }
        return EVAL_PAGE;
    }
 
    private void buildRelatedTopic(StringBuilder menuHtmlBuffer, HelpMenuItem currentMenuItem, ValviZoUserToken loggedInUserToken, boolean isIE)
    {
        List<HelpMenuItem> relatedTopics = currentMenuItem.getRelatedTopics();
                
        // are there any related topics?
        if(relatedTopics.size() == 0){
            // With no related topics, neither the entry nor the trailing separator is written.
            return; // no, then do nothing
        }

        // start the related topics menu entry
        menuHtmlBuffer.append("<li><a href='#' title='");
        // The header links to '#', so it only serves as the parent of the related-topics sub-list.
        menuHtmlBuffer.append("Help Topics Related to the Current Topic");
        menuHtmlBuffer.append("'>");
        menuHtmlBuffer.append("Related Topics");
        menuHtmlBuffer.append("</a>");

        menuHtmlBuffer.append("<ul>");
        
        // add the menu entries:
        for(HelpMenuItem relatedMenuItem : relatedTopics){
            // buildMenuEntry leaves its li open on success, so it is closed here. Topics hidden
            // from this user add nothing, but the header stays even if every one of them is
            // hidden.
            if(buildMenuEntry(menuHtmlBuffer, relatedMenuItem, loggedInUserToken, isIE)) {
                menuHtmlBuffer.append("</li>");
            }
        }
        
        // finish the related topics menu:
        menuHtmlBuffer.append("</ul>");
        // Closes the Related Topics header li, after its nested ul.
        menuHtmlBuffer.append("</li>");
        
        // add a separator after the related topics:
        buildSeparator(menuHtmlBuffer);
    }
     
    public String createMenu(ValviZoUserToken loggedInUserToken, boolean isIE)
    {
        // Result is one ul: related topics first when a current help topic is set, then the full
        // tree from the structure's root.
        StringBuilder menuBuffer = new StringBuilder();

        menuBuffer.append("<ul>");
         
        // if there is a related topic, add it now:
        if(currentHelpTopic != null){
            buildRelatedTopic(menuBuffer, currentHelpTopic, loggedInUserToken, isIE);
        }
        // A null item stands for the root, so buildMenuContainer writes only the top-level
        // children, with no li or ul of its own.
        buildMenuContainer(menuBuffer, null, loggedInUserToken, isIE);

        menuBuffer.append("</ul>");

        return menuBuffer.toString();
    }
                
    private String getMenuModeCSSClassName(boolean isIE){
        // The menu mode id comes from the cached system policy.
        int menuModeId = CacheManager.getSystemPolicyCache().getSystemPolicy().getMenuModeId();
        String menuModeCssClassName;
        // internet explorer only gets the configured mode for menu mode 4, otherwise expand-right
        if(!isIE || menuModeId == 4) {
           try {
               menuModeCssClassName = MenuMode.getMenuModeById(menuModeId).getCssClassName();
           } catch (Exception Ex) {
               // Any exception raised while resolving the configured id falls back to the CSS
               // class of mode id 2.
               menuModeCssClassName = MenuMode.getMenuModeById(2).getCssClassName();
           }
        } else {
            menuModeCssClassName = MenuMode.expandRightMenuMode.getCssClassName();
        }

        return menuModeCssClassName;
    }

    private boolean buildMenuEntry(StringBuilder menuHtmlBuffer, MenuItem menuItem, ValviZoUserToken loggedInUserToken, boolean isIE){
    
        // are we allowed to run here?
        ValviZoMembership membership = null;
        if(loggedInUserToken != null){
            // With no logged-in user, membership stays null and availability is decided on that
            // null.
            membership = loggedInUserToken.getMembership();
        }
        if(!menuItem.isAvailableToUser(membership, valvizoKey, context)){
            // Returns false before writing anything, so callers know not to close an li or visit
            // children.
            return false; // skip the menu entry;
        }

        // For IE, mouse handlers switch the class to forceHover and back so that CSS hover rules
        // take effect. The li is left open for the caller to close.
        menuHtmlBuffer.append("<li")
                .append(isIE ? " onmouseover = 'this.className = \"forceHover\";' " : "")
                .append(isIE ? " onmouseout = 'this.className = \"\";' " : "").append('>');
        
        // menu entry link:
        menuHtmlBuffer.append("<a href='");

        if(menuItem.getActionClass() == null)
        {
            // no action class provided. Add a '#'.
            menuHtmlBuffer.append('#');
        }
        else
        {
            // add the URI of the action class
            menuHtmlBuffer.append(Action.getActionURI(menuItem.getActionClass()));
        }
        // should menu identity be appended?
        if(menuStructure.isUseActionParameterKey()){
            // append the menu item key as a parameter
            menuHtmlBuffer.append('?');
            // With parameter key k and item key x, the href ends in ?k=x, whether the base part
            // was '#' or an action URI.
            menuHtmlBuffer.append(menuStructure.getActionParameterKey());
            menuHtmlBuffer.append('=');
            menuHtmlBuffer.append(menuItem.getKey());
        }
        
        // Closes the href attribute value that was opened with a single quote.
        menuHtmlBuffer.append('\'');
        
        // add the target window attribute, if specified
        if(menuItem.getTargetWindow() != null){
            // The target attribute is written only when the item names a window.
            menuHtmlBuffer.append(" target='").append(menuItem.getTargetWindow()).append('\'');
        }
        
        // complete the menu link:
        menuHtmlBuffer.append('>');
        // The item's name becomes the link text.
        menuHtmlBuffer.append(menuItem.getName());
        menuHtmlBuffer.append("</a>");
        // True tells the caller that an li is now open and must be closed.
        return true;
    }
        
    private void buildSeparator(StringBuilder menuHtmlBuffer){
        // A separator is only a line break, with no li of its own.
        menuHtmlBuffer.append("\n<br>\n");
    }
    
    /**
     * Depth-first recursion: each visible item becomes an li holding its link and, if it has
     * children, a nested ul built by calling this method again for each child. A separator writes
     * a break and stops there, and a hidden item stops before its children are looked up, so its
     * whole branch is left out.
     */
    private void buildMenuContainer(StringBuilder menuHtmlBuffer, MenuItem menuItem, ValviZoUserToken loggedInUserToken, boolean isIE){
        
        // is this a separator?
        if(menuItem instanceof TopLevelMenuSeparator){
            buildSeparator(menuHtmlBuffer);
            return; // nothing to do past this point
        }

        // if there is a menuItem, add the tag:
        if(menuItem != null){
            if(!buildMenuEntry(menuHtmlBuffer, menuItem, loggedInUserToken, isIE)){
                // Children of a hidden item are never visited.
                return; //skip this branch
            }
        }

        // For the root, meaning a null item, this returns the top-level items.
        List<MenuItem> childMenuItems = menuStructure.getSubMenuItems(menuItem);
        
        // are there child menu items?
        if(childMenuItems.size() > 0){
            // if there is a menu item, start a sub-menu
            if(menuItem != null){
                // There is no ul for the root, because its children go straight into the ul that
                // createMenu opened.
                menuHtmlBuffer.append("<ul>");
            }            
            for(MenuItem childMenuItem : childMenuItems){
                buildMenuContainer(menuHtmlBuffer, childMenuItem, loggedInUserToken, isIE);
            }

            // if this a sub-menu, finish the menu:
            if(menuItem != null){
                menuHtmlBuffer.append("</ul>\n");
            }
        }
        // if the menu entry was started, then finish it:
        if(menuItem != null){
            // This closes the li that buildMenuEntry opened, placed after the sub-menu so that the
            // nested ul stays inside its parent li.
            menuHtmlBuffer.append("</li>");
        }
    }
}
