package com.valvizo.cache;

/**
 * Holds one process-wide XML-RPC cache; resetCache swaps in a fresh instance instead of clearing
 * the old one.
 */
public class NodeCacheManager {

  private static final NodeCacheManager instance = new NodeCacheManager();

  private static XmlRpcCache xmlRpcCache = new XmlRpcCache();


  /**
   * Reset the XML-RPC cache.
   */
  static public void resetCache() {
    // Callers holding the earlier cache keep using it; only later getXmlRpcCache calls see the new
    // instance.
    xmlRpcCache = new XmlRpcCache();
  }

  /**
   * Get the XML-RPC cache in static scope.
   *
   * @return the current XML-RPC cache
   */
  static public XmlRpcCache getXmlRpcCache() {
    return xmlRpcCache;
  }

}
