/*
 * Maps each XmlRpcType to one server bean, with the type read from the bean itself; storing
 * another bean of that type replaces the earlier one, and a type never stored returns null.
 */
package com.valvizo.cache;

import com.valvizo.types.XmlRpcType;
import com.valvizo.xmlrpc.BaseXmlRpcServerBean;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class XmlRpcServerBeanCache {

    private final ConcurrentMap<XmlRpcType, BaseXmlRpcServerBean> typeToServerBeanCache = new ConcurrentHashMap<>();
    
    public BaseXmlRpcServerBean getServerBean(XmlRpcType xmlRpcType) {
        return typeToServerBeanCache.get(xmlRpcType);
    }
    

    public void storeServerBean(BaseXmlRpcServerBean serverBean) {
        typeToServerBeanCache.put(serverBean.getXmlRpcType(), serverBean);
    }

}
