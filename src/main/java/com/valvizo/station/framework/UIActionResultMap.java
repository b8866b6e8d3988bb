/*
 * Groups configured action results by result id, so the runner can fetch every mapping for the
 * code an action returned; several mappings may share one id and keep insertion order.
 */
package com.valvizo.station.framework;

import com.valvizo.station.framework.config.UIConfigActionResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Map of action return type -> action result from a UIActionContext.
 */
public class UIActionResultMap {

  private final Map<String, List<UIConfigActionResult>> resultMap =
    new HashMap<String, List<UIConfigActionResult>>();


  public UIActionResultMap() {
  }

  public void addActionResult(UIConfigActionResult actionResult) {
    List<UIConfigActionResult> resultList = getResultList(actionResult.getId());
    resultList.add(actionResult);
  }

  /**
   * On a miss an empty list is created and stored, so callers always get a mutable list.
   */
  public List<UIConfigActionResult> getResultList(String resultCode) {
    List<UIConfigActionResult> resultList = resultMap.get(resultCode);
    if (resultList == null) {
      resultList = new ArrayList<UIConfigActionResult>();
      resultMap.put(resultCode, resultList);
    }
    return resultList;
  }
}
