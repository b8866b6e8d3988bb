/*
 * Shows the help view for topicId, falling back to the help index when the topic is empty or
 * ClientHelpMenuStructure has no view for it. Anonymous users may view help.
 */
package com.valvizo.webaction.user;

import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.ClientHelpMenuStructure;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.util.StrUtil;

public class UserHelpViewAction extends UserBaseInitialAction {

  public static final String HELP_TOPIC_ID = "topicId";

  /**
   * Starts empty, so without a setter call the index view is shown.
   */
  private String topicId = "";


  public boolean authorize() {
    return true; // Anonymous access allowed.
  }

  public boolean validate() {
    return true; // No validation performed, default value is acceptance.
  }

  public String getTopicId() {
    return topicId;
  }

  public void setTopicId(String topicId) {
    this.topicId = topicId;
  }

  public Dispatchable execute() {
    Dispatchable resultView = null;
    if(!StrUtil.isEmpty(topicId)) {
      resultView = ClientHelpMenuStructure.getInstance().getHelpView(topicId);
    }
    // Covers both an empty topic and an unknown topic.
    if(resultView == null) {
      resultView = WebView.userHelpIndexView;
    }
    return resultView;
  }
}
