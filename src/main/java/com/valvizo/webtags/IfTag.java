package com.valvizo.webtags;

import java.io.Serializable;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Conditional tag: the body is included only when the condition is true.
 * After the end tag, the condition is stored in the request attribute
 * {@link #ANSWER}.
 */
public class IfTag extends TagSupport implements Serializable
{
	

   private static final long serialVersionUID = 4873042544979097616L;
	public static final String ANSWER = "IfTag.ANSWER";
	
	private boolean condition = true;
	
	public IfTag()
	{
		super();
	}

	/**
	 * Includes the body only if the condition is true.
	 */
	@Override
   public int doStartTag()
	{
		// A false condition hides the body, but doEndTag still runs and records the answer.
		if (!condition)
			return SKIP_BODY;
		else
			return EVAL_BODY_INCLUDE;
	}
	
	/**
	 * Stores the condition in the request attribute {@link #ANSWER}.
	 */
	@Override
   public int doEndTag() throws JspException
	{
		// Each IfTag overwrites this attribute, so later code on the same request sees only the
		// outcome of the last IfTag.
		pageContext.getRequest().setAttribute(ANSWER, condition);
		return EVAL_PAGE;
	}

	/**
	 * @return Returns the condition.
	 */
	public boolean isCondition()
	{
		return condition;
	}

	/**
	 * @param hasPermission The condition to set.
	 */
	public void setCondition(boolean hasPermission)
	{
		condition = hasPermission;
	}
	
	/**
	 * @param hasPermission The condition to set.
	 */
	public void setCondition(Boolean hasPermission)
	{
		// Unboxing a null Boolean here throws NullPointerException.
		condition = hasPermission;
	}
}
