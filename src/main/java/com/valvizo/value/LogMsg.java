package com.valvizo.value;

import java.sql.Timestamp;

/**
 * A message logged by a component of the system on a machine.
 */
public class LogMsg extends DataTransferObject {
    private static final long serialVersionUID = -7344026154659181703L;

    private Timestamp sent;
    private String machineName;
    private String component;
    private String data;

    /** The message as an HTML paragraph for notice emails; the time is left out so that repeats compare equal. */
    public String getAsHtmlString() {
        // Null parts become empty strings, so a missing component or machine name still gives a
        // well-formed paragraph.
        return "<p><b>" + escape(component) + " on " + escape(machineName) + ":</b> " + escape(data) + "</p>";
    }

    private static String escape(String text) {
        // The ampersand must be replaced first; done later, it would turn the "&lt;" just produced
        // into "&amp;lt;".
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    public Timestamp getSent() { return sent; }
    public void setSent(Timestamp sent) {
        setModified(this.sent, sent);
        this.sent = sent;
    }
    public String getMachineName() { return machineName; }
    public void setMachineName(String machineName) {
        setModified(this.machineName, machineName);
        this.machineName = machineName;
    }
    public String getComponent() { return component; }
    public void setComponent(String component) {
        setModified(this.component, component);
        this.component = component;
    }
    public String getData() { return data; }
    public void setData(String data) {
        setModified(this.data, data);
        this.data = data;
    }
}
