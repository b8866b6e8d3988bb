/*
 * Collects success and error messages for one action, plus any throwables reported with errors.
 * Text passed to the add methods is trimmed and dropped if blank. It gets a final period unless it
 * ends in '.', '!' or '?', and is skipped if an equal message is already present. The string
 * getters render a list with spaces or HTML line breaks, escaping angle brackets only in error
 * text.
 */
package com.valvizo.dispatch.data;

import com.valvizo.extended.DeleteResult;
import com.valvizo.types.RegExPattern;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ActionMessage implements Serializable
{

	private static final long serialVersionUID = -4835173900852052651L;

	private List<String> positiveContent = new ArrayList<>();
	private List<String> negativeContent = new ArrayList<>();
	/**
	 * Null until a throwable is added or copied in, and set back to null by clearNegativeContent;
	 * the add and copy paths only ever set it to a non-empty list.
	 */
	private List<Throwable> exceptions   = null;

	/**
	 * Allows access to the exception thrown that triggered the last negative content operation.
	 * 
	 * @return the last exception set, set with setNegativeContent or addToNegativeContent operations
	 */
	public Throwable getLastSetThrown()
	{
		if( exceptions == null )
			return null;

		return exceptions.get( exceptions.size() - 1 );
	}

	/**
	 * Appends the other message's texts under the usual add rules, so duplicates are dropped. It
	 * replaces this message's throwables with a copy of the other's list, or null when it has
	 * none.
	 */
	public void copyFrom( ActionMessage actionMessage )
	{
		addToPositiveContent( actionMessage.positiveContent );
		addToNegativeContent( actionMessage.negativeContent );

		exceptions = null;
		if( actionMessage.hasExceptions() ) {
			exceptions = new ArrayList<>();
			exceptions.addAll( actionMessage.exceptions );
		}
	}

	private String getContentWithSeparator( List<String> contentList, String separator )
	{
		StringBuilder allMessages = new StringBuilder();

		if( contentList != null ) {
			for( String msg : contentList ) {
				// Identity check against the field: error text is HTML-escaped, positive text is
				// left as is.
				if( contentList == this.negativeContent ) {
					msg = RegExPattern.LESS_THAN_CHAR.matcher( msg ).replaceAll( "&lt;" );
					msg = RegExPattern.GREATER_THAN_CHAR.matcher( msg ).replaceAll( "&gt;" );
				}

				msg = RegExPattern.NEW_LINE_CHARS.matcher( msg ).replaceAll( separator );

				// Each message ends with the separator and a newline, e.g. ["Saved.", "Sent."]
				// with " " gives "Saved. \nSent. \n".
				allMessages.append( msg ).append( separator ).append( '\n' );
			}
		}

		return allMessages.toString();
	}

	public String getPositiveContent()
	{
		return getContentWithSeparator( positiveContent, " " );
	}

	public String getPositiveContentAsHtml()
	{
		return getContentWithSeparator( positiveContent, "<br>" );
	}

	public String getNegativeContent()
	{
		return getContentWithSeparator( negativeContent, " " );
	}

	public String getNegativeContentAsHtml() 
	{
		return getContentWithSeparator( negativeContent, "<br>" );
	}

	/**
	 * Returns the live list, so caller changes alter this message directly and bypass the add
	 * rules.
	 */
	public List<String> getPositiveContentAsList()
	{
		return positiveContent;
	}

	public List<String> getNegativeContentAsList()
	{
		return negativeContent;
	}

	/**
	 * Unlike the add methods, keeps the trimmed text as is, with no period added.
	 */
	public void setPositiveContent( String positiveContent )
	{
		clearPositiveContent();

		if( positiveContent != null ) {
			if( positiveContent.trim().length() > 0 ) {
				this.positiveContent.add( positiveContent.trim() );
			}
		}
	}

	public void setNegativeContent( String negativeContent )
	{
		setNegativeContent( negativeContent, null );
	}

	public void setNegativeContent( String negativeContent, Throwable thrown )
	{
		clearNegativeContent();
		addToNegativeContent( negativeContent, thrown );
	}

	public void clearPositiveContent()
	{
		positiveContent.clear();
	}

	public void clearNegativeContent()
	{
		negativeContent.clear();
		exceptions = null;
	}

	public void clearAllContent()
	{
		clearPositiveContent();
		clearNegativeContent();
	}

	private void addToContent( List<String> listToAppend, String moreContent )
	{
		if( listToAppend == null || moreContent == null )
			return;

		String trimmed = moreContent.trim();
		if( trimmed.length() > 0 ) {
			// Example: "  Saved " becomes "Saved." and is then ignored if "Saved." is already
			// listed; "Done!" stays unchanged.
			if( !trimmed.endsWith( "." ) && !trimmed.endsWith( "!" ) && !trimmed.endsWith( "?" ) ) {
				trimmed = trimmed + '.';
			}
			
			if (!listToAppend.contains(trimmed))
				listToAppend.add( trimmed );
		}
	}

   public void addToProperContent( DeleteResult deleteResult )
   {
      if( deleteResult.isDeleted() ) {
         addToPositiveContent( deleteResult.hasMessage() ? deleteResult.getMessage(): "Delete succeeded" );
      } else {
         addToNegativeContent( deleteResult.hasMessage() ? deleteResult.getMessage(): "Delete failed" );
      }
   }

	public void addToPositiveContent( String positiveContent )
	{
		addToContent( this.positiveContent, positiveContent );
	}

	public void addToNegativeContent( String negativeContent )
	{
		addToContent( this.negativeContent, negativeContent );
	}

	public void addToPositiveContent( List<String> messages )
	{
		if( messages == null )
			return;

		for( String nextMsg : messages ) {
			addToPositiveContent( nextMsg );
		}
	}

	public void addToNegativeContent( List<String> messages )
	{
		if( messages == null )
			return;

		for( String nextMsg : messages ) {
			addToNegativeContent( nextMsg );
		}
	}

	/**
	 * Adds the text, then an "Error: " line built from the throwable's message, or from its
	 * toString when the message is blank. For example, message "timeout" adds "Error: timeout.".
	 * The throwable is kept for getLastSetThrown.
	 */
	public void addToNegativeContent( String moreContent, Throwable thrown )
	{
		addToNegativeContent( moreContent );

		if( thrown != null ) {
			String msgToAdd = null;
			if( thrown.getMessage() != null && thrown.getMessage().trim().length() > 0 ) {
				msgToAdd = " Error: " + thrown.getMessage() + '.';
			} else {
				msgToAdd = " Error: " + thrown.toString() + '.';
			}
			addToNegativeContent( msgToAdd );
			if( exceptions == null ) {
				exceptions = new ArrayList<Throwable>();
			}

			exceptions.add( thrown );
		}
	}

	public boolean hasPositiveContent()
	{
		return positiveContent.size() > 0;
	}

	public boolean hasNegativeContent()
	{
		// Also true when throwables are recorded but the text list is empty.
		return ( negativeContent.size() > 0 || hasExceptions() );
	}

	public boolean hasAnyContent()
	{
		return hasPositiveContent() || hasNegativeContent();
	}

	public boolean hasPositiveAndNegativeContent()
	{
		return hasPositiveContent() && hasNegativeContent();
	}

	public boolean hasExceptions()
	{
		return ( exceptions != null && exceptions.size() > 0 );
	}

	public List<Throwable> getExceptionList()
	{
		return exceptions;
	}

	public boolean hasNoContent()
	{
		return !hasPositiveContent() && !hasNegativeContent();
	}

	@Override
	public String toString()
	{
		// Each part already ends with its separator and newline; the extra space is added only
		// when both parts are present.
		return getNegativeContent() + ( hasPositiveAndNegativeContent() ? " " : "" )
			+ getPositiveContent();
	}

}
