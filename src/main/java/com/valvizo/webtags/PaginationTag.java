/*
 * Renders a pager for a list: first and previous buttons, a window of numbered page links around
 * the current page, then next and last buttons, all built from a PaginationConfigData that must be
 * set before doStartTag. doStartTag first builds the shared query suffix in additionalParamters
 * (the config's parameters, search=0 and, when nested in a PanelSetTag, the panel selection).
 * buildPageLink and buildButton both append that suffix to every href they build. Markup is
 * collected in the inherited tag buffer between clearTag and writeTag, and the tag's body is
 * skipped.
 */
package com.valvizo.webtags;

import com.valvizo.dispatch.data.PaginationConfigData;

import java.io.Serializable;

import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PaginationTag extends ValviZoBaseTag implements Serializable {

    private static final long serialVersionUID = 6857245005438065813L;

    private static Logger log = LoggerFactory.getLogger(PaginationTag.class);

    /**
     * Width of the numbered-link window; odd values centre the current page, e.g. 5 shows two
     * pages on each side of it.
     */
    private int visiblePages = 5;
    private PaginationConfigData configData;
    /**
     * Query suffix shared by every link and button; it is rebuilt on each doStartTag before any
     * link is built, because both builders read it.
     */
    private String additionalParamters;

    public PaginationTag() {
        super();
        init();
    }

    public PaginationTag(JspWriter jspWriter) {
        super(jspWriter);
        init();
    }

    @Override
    public void setPageContext(PageContext pageContext) {
        super.setPageContext(pageContext);
        init();
    }

    private void init() {
    }

    @Override
    public int doStartTag() {
        // Null when the pager is not inside a PanelSetTag; then no panel parameter is added.
        PanelSetTag parentPanelSetTag = (PanelSetTag)findAncestorWithClass(this, PanelSetTag.class);

        // "search=0" is carried by every page link and button. It is appended here, not added to
        // configData: a page shown again after a validator message renders the same configData.
        additionalParamters = configData.getParametersAsString();
        additionalParamters += (additionalParamters.length() != 0 ? "&" : "") + "search=0";
        if (null != parentPanelSetTag) {
            if (additionalParamters == null) {
                additionalParamters = "";
            } else if (additionalParamters.length() != 0) {
                additionalParamters += "&";
            }
            
            // Adds the index of the panel being rendered, so a pager inside the third panel links
            // with _chosenPanelIndex=2 and the next page reopens that panel.
            additionalParamters += parentPanelSetTag.getCurrentPanelSelectionParameter();
        }
        clearTag();
        
        // With at most one page no buttons or links are appended before writeTag.
        if (configData.getMaxPage() > 1) {

            // Targets outside 0..maxPage-1 are clamped by buildButton, so Previous on page 0 links
            // to 0, and Last, given maxPage, links to maxPage-1.
            buildButton("/images/button/far_back.png", "[First Page]", 0);
            buildButton("/images/button/back.png", "[Previous Page]", configData.getCurrentPage() - 1);
 
            // For visiblePages 5 this gives pagesPerSide 2 and additionalPage 1; for 4 it gives 2
            // and 0, so the window ends one page sooner after the current page.
            int pagesPerSide = (int)Math.floor(visiblePages / 2.0f);
            int additionalPage = (visiblePages % 2) == 0 ? 0 : 1;
            int page = 0;
            tag.append("<span style=\"float: left; line-height: 32px\">");
            // Four cases pick the window; e.g. with visiblePages 5 and maxPage 10: all pages when
            // maxPage is at most 5, pages 0..4 when current is below 2, pages 5..9 when current is
            // 8 or more, otherwise current-2..current+2, such as 3..7 for page 5.
            if (configData.getMaxPage() <= visiblePages) {
                for (page = 0; page < configData.getMaxPage(); page++) {
                    buildPageLink(page);
                }
            } else if (configData.getCurrentPage() < pagesPerSide) {
                for (page = 0; page < visiblePages; page++) {
                    buildPageLink(page);
                }
            } else if (configData.getCurrentPage() >= (configData.getMaxPage() - pagesPerSide)) {
                for (page = configData.getMaxPage() - visiblePages; page < configData.getMaxPage(); page++) {
                    buildPageLink(page);
                }
            } else {
                // The exclusive upper bound yields exactly visiblePages links, e.g. 3..7 for
                // current 5 and visiblePages 5.
                for (page = (configData.getCurrentPage() - pagesPerSide); page < (configData.getCurrentPage() + pagesPerSide + additionalPage); page++) {
                    buildPageLink(page);
                }
            }
            tag.append("</span>");

            buildButton("/images/button/forward.png", "[Next Page]", configData.getCurrentPage() + 1);
            buildButton("/images/button/far_forward.png", "[Last Page]", configData.getMaxPage());

        }
        writeTag();

        return SKIP_BODY;
    }

    /**
     * Page numbers are zero-based both in the query and in the visible text; the current page is
     * shown in bold without a link.
     */
    private void buildPageLink (int pageNumber) {
        if (pageNumber != configData.getCurrentPage()) {
            String href = configData.getAction() + '?' + configData.getCurrentPageKey() + '=' + pageNumber;
            if (additionalParamters != null && additionalParamters.length() != 0) {
                href += '&' + additionalParamters;
            }
            tag.append("<a ");
            tag.addQuoteSafeAttribute("href", href);
            tag.append(">");
            tag.append(Integer.toString(pageNumber)).append("</a>");
        } else {
            tag.append("<strong style='font-size: 1.3em;'>").append(Integer.toString(pageNumber)).append("</strong>");
        }
        tag.append("&nbsp;");
    }

    /**
     * Clamps targetPage into 0..maxPage-1, then writes a clickable span that navigates to an href
     * of the same form as the page links, with an image labelled by buttonName.
     */
    private void buildButton (String buttonImage, String buttonName, int targetPage) {
        if (targetPage < 0) {
            targetPage = 0;
        } else if (targetPage >= configData.getMaxPage()) {
            targetPage = configData.getMaxPage() - 1;
        }
    	String href = configData.getAction() + '?' + configData.getCurrentPageKey() + '=' + targetPage;
    	if (additionalParamters != null && additionalParamters.length() != 0) {
			href += '&' + additionalParamters;
		}
        tag.append("<span style=\"cursor: pointer\" class=\"button-action-brand\" onclick=\"window.location.href='").
        append(escapeForOnclick(href)).append("'\">");
        tag.append("<img style='vertical-align: middle;' border=0 ");
        tag.addQuoteSafeAttribute("src", buttonImage);
        tag.append(" alt=\"").append(buttonName).append("\">");
        tag.append("</span>");
    }

    /**
     * Backslash, single quote and line breaks are escaped for a JavaScript string literal; double
     * quote, ampersand and angle brackets become HTML entities, e.g. a&b becomes a&amp;b, which
     * the browser decodes back to a&b before running the script.
     */
    private static String escapeForOnclick(String value) {
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (char c : value.toCharArray()) {
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '"': sb.append("&quot;"); break;
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    @Override
    public int doEndTag() {
        return EVAL_PAGE;
    }

    /**
     * @return the visiblePages
     */
    public int getVisiblePages() {
        return visiblePages;
    }

    /**
     * @param visiblePages the visiblePages to set
     */
    public void setVisiblePages(int visiblePages) {
        this.visiblePages = visiblePages;
    }

    /**
     * @param visiblePages the visiblePages to set
     */
    public void setVisiblePages(Integer visiblePages) {
        // Unboxing means a null Integer throws NullPointerException here.
        this.visiblePages = visiblePages;
    }

    /**
     * @return the configData
     */
    public PaginationConfigData getPaginationConfig() {
        return configData;
    }

    /**
     * @param configData the configData to set
     */
    public void setPaginationConfig(PaginationConfigData configData) {
        this.configData = configData;
    }
}
