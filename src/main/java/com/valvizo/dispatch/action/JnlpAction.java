/*
 * Serves a JNLP launch descriptor for the app named in the request. validate rejects a missing
 * app. execute records the server host and a codebase taken from the request URL, then dispatches
 * the station JNLP view, whose getters supply title, host, codebase and href. Any app other than
 * "station" ends in invalidUsage.
 */
package com.valvizo.dispatch.action;

import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.WebView;

import java.util.HashMap;
import java.util.Map;

public class JnlpAction extends WebAction {
	
	private String app=null;
	private String hostname;
	private String codebase;
	private String stationHostname;
	private static Map<String,String> appTitles=new HashMap<String,String>();
	
	static {
		appTitles.put("station", "ValviZo PayStation");
	}
	
	public static final boolean isSessionActivator() {
		return true;
	}
	
	public String getApp() {
		return app;
	}

	public void setApp(String app) {
		this.app = app;
	}

	public String getTitle() {
		return appTitles.get(app);
	}

	public String getHostname() {
		return hostname;
	}
	public String getCodebase() {
		return codebase;
	}
	public String getHref() {
		// With app "station" and station host "pc7" this gives "station-pc7.jnlp"; with no station
		// host it gives "station.jnlp".
		if(stationHostname!=null)
			return app + '-' + stationHostname + ".jnlp";
		else
			return app + ".jnlp";
	}

	public String getStationHostname() {
		return stationHostname;
	}

	public void setStationHostname(String stationHostname) {
		this.stationHostname = stationHostname;
	}

	@Override
	public boolean authorize() {
		return true;
	}

	@Override
	public boolean validate() {
		if(app==null) {
			this.getActionMessage().addToNegativeContent("Invalid usage.");
			return false;
		}
		return true;
	}

	@Override
	public Dispatchable execute() {
		hostname=getWebRequestData().getRequest().getServerName();
		String url=getWebRequestData().getRequest().getRequestURL().toString();
		// Keeps the request URL up to, but not including, its last slash, then appends the station
		// JNLP view's location.
		codebase=url.substring(0, url.lastIndexOf('/'));
		codebase+=WebView.stationJnlp.getViewPath().getLocation();
		
		if(app.equals("station")) {
			return WebView.stationJnlp;
		}
		else {
			return this.invalidUsage();
		}
	}

}
