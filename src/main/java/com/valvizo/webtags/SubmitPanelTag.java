package com.valvizo.webtags;

import com.valvizo.dispatch.action.Action;
import com.valvizo.dispatch.data.Parameter;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletRequest;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dynamically configure panel selection
 */
public class SubmitPanelTag extends TagSupport implements Serializable
{
   /**
    * The form name below embeds the title, and every panel's submit button shares the name
    * TITLE_KEY, so a request carries at most the title of the one button pressed.
    */
   private static final long serialVersionUID = -2622848710530107606L;

   /**
    * Standard <code>Log</code> instance for the class.
    */
   private static Logger log = LoggerFactory.getLogger(SubmitPanelTag.class);

   /**
    * The title parameter name
    */
   public static final String TITLE_KEY = "_titleKey";

   /**
    * Title displayed on button
    */
   private String title = null;

   /**
    * The <code>Action</code> generated form execute URI
    */
   private Class<?> actionClass = null;

   /**
    * The optional parameters to pass back to the page
    */
   private List<Parameter> params = null;

   /**
    * Process the tag start
    */
   @Override
   public int doStartTag() throws JspTagException
   {
      // A null, empty or whitespace-only title writes a message in place of the form and skips the
      // body.
      if ((title == null) || (title.trim().length() == 0))
      {
         writeContentToPage(
            "Failed to display component because no title was specified\n");
         return SKIP_BODY;
      }

      if (actionClass == null)
      {
         writeContentToPage(
            "Failed to display component because no action was specified\n");
         return SKIP_BODY;
      }

      // A null list is replaced by an empty one on this instance, so the loop below writes no
      // hidden fields.
      if (params == null)
      {
         params = new ArrayList<>(0);
      }

      StringBuilder output = new StringBuilder();

      // The form name is "submitForm" followed by the title, for example "submitFormOrders" for
      // the title "Orders".
      output.append("\n<form name='submitForm");
      output.append(title);
      output.append("' method='post' action='");
      output.append(Action.getActionURI(actionClass));
      output.append("'>\n");

      output.append("<input type='submit' ");

      output.append("class='");
      // The selected style applies only when the submitted TITLE_KEY value equals this title
      // exactly, including case and spaces.
      output.append(isSubmitComponentPressed(title,
         pageContext.getRequest()) ? "panelSelectedButton" : "panelDeselectedButton");
      output.append("' ");

      output.append("name='");
      output.append(TITLE_KEY);
      output.append("' ");

      output.append("value='");
      output.append(title);
      output.append("' />\n");

      Iterator<Parameter> paramsIterator = params.iterator();
      Parameter nextParam = null;
      while (paramsIterator.hasNext())
      {
         nextParam = paramsIterator.next();

         // String.valueOf turns a null key into the text "null" before escaping.
         output.append("<input type='hidden' name='");
         output.append(UserHeaderTag.escapeHtml(String.valueOf(nextParam.getKey())));
         output.append("' value='");
         output.append(UserHeaderTag.escapeHtml(String.valueOf(nextParam.getValueNonNull())));
         output.append("'>\n");
      }

      writeContentToPage(output.toString());

      // The body is included so its content lands inside the form, before doEndTag writes the
      // closing tag.
      return EVAL_BODY_INCLUDE;
   }

   /**
    * Process the tag end
    */
   @Override
   public int doEndTag() throws JspTagException
   {
      // Closes the form opened in doStartTag.
      writeContentToPage("</form>");
      return EVAL_PAGE;
   }

   /**
    * Writes content to the page
    *
    * @param output the content to write
    */
   private void writeContentToPage(String output)
   {
      // A write failure is logged and not rethrown, so page rendering continues. println adds a
      // line separator after the content.
      try
      {
         JspWriter writer = pageContext.getOut();

         writer.println(output);
      }
      catch (IOException ex)
      {
         log.error("Error in " + getClass() + ": "
            + ex.getMessage(), ex);
      }
   }

   /**
    * Determine whether a submit panel is pressed
    */
   public static boolean isSubmitComponentPressed(ServletRequest request)
   {
      // True when any panel was pressed, whichever title it carried. A whitespace-only value
      // counts as not pressed.
      String titleValue = request.getParameter(TITLE_KEY);
      return ((titleValue != null)
         && (titleValue.trim().length() != 0));
   }

   /**
    * Determine whether the specified submit panel is pressed
    */
   public static boolean isSubmitComponentPressed(String title, ServletRequest request)
   {
      String titleValue = request.getParameter(TITLE_KEY);
      // A null title never matches, because the parameter is compared with equals.
      return ((titleValue != null) && (titleValue.equals(title)));
   }

   /**
    * Return the title of the submit panel is pressed
    */
   public static String getSubmitComponentPressedTitle(ServletRequest request)
   {
      String titleValue = request.getParameter(TITLE_KEY);
      // A missing parameter yields "" rather than null.
      titleValue = (titleValue == null ? "" : titleValue);
      return titleValue;
   }

   /**
    * Reformat a URI to force it to say it's pressed
    */
   public static String reformatUriToForcePressed(String title, String uri)
   {
      // On blank input the result is a message string, not a URI.
      if ((title == null) || (title.trim().length() == 0))
      {
         return "Failed to reformat URI because no title was specified\n";
      }

      if ((uri == null) || (uri.trim().length() == 0))
      {
         return "Failed to reformat URI because no URI was specified\n";
      }

      String finalUri = uri;
      String nameValue = TITLE_KEY + "=" + title;

      // The separator depends on whether a query is already present. For example, "/a" with "Main"
      // gives "/a?_titleKey=Main", and "/a?x=1" gives "/a?x=1&_titleKey=Main".
      if (!uri.contains("?"))
      {
         finalUri += '?' + nameValue;
      }
      else
      {
         finalUri += '&' + nameValue;
      }

      return finalUri;
   }

   /**
    * Generate the hidden input field to force it to say it's pressed
    */
   public static String generateHiddenFieldToForcePressed(String title)
   {
      if ((title == null) || (title.trim().length() == 0))
      {
         return "Failed to generate hidden input because no title was specified\n";
      }

      StringBuilder output = new StringBuilder();

      // The field uses the button's name, so a form posted without pressing the button still reads
      // as pressed for this title.
      output.append("<input type='hidden' name='");
      output.append(TITLE_KEY);
      output.append("' value='");
      output.append(title);
      output.append("'>\n");

      return output.toString();
   }

   /**
    * Returns the title.
    *
    * @return the title.
    */
   public String getTitle() { return title; }

   /**
    * Sets the title.
    *
    * @param title the title to set.
    */
   public void setTitle(String title) { this.title = title; }

   /**
    * Returns the actionClass.
    *
    * @return the actionClass.
    */
   public Class<?> getActionClass() { return actionClass; }

   /**
    * Sets the actionClass.
    *
    * @param actionClass the actionClass to set.
    */
   public void setActionClass(Class<?> actionClass) { this.actionClass = actionClass; }

   /**
    * Returns the params.
    *
    * @return the params.
    */
   public List<Parameter> getParams() { return params; }

   /**
    * Sets the params.
    *
    * @param params the params to set.
    */
   public void setParams(List<Parameter> params) { this.params = params; }

}
