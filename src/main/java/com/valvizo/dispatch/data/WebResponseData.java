package com.valvizo.dispatch.data;

import javax.servlet.http.HttpServletResponse;

/**
 * Utilities for HTTP responses.
 */
public class WebResponseData {

  /** When used as a utility, the constructor should always be private. */
  private WebResponseData() {
    // Intentionally empty.
  }

  /**
   * Adds a Cache-Control header that lets Internet Explorer cache images and css.
   *
   * @param response the servlet response
   */
  public static void forceImageCachingForIE(HttpServletResponse response) {
    // These are Internet Explorer cache-control extensions, with values in seconds, that let it
    // reuse cached images and stylesheets.
    response.addHeader("Cache-Control", "post-check=3600,pre-check=43200");
  }

}
