package com.valvizo.imagecache;

import com.valvizo.databean.BulletinBoardDataBean;
import com.valvizo.databean.ClientSettingsDataBean;
import com.valvizo.value.BulletinBoard;
import com.valvizo.value.ClientSettings;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ProxyVerifier {

	/**
	 * Shared by all callers and grows without bound; HashSet is not synchronised.
	 */
	private static final Set<String> confirmedURLCache = new HashSet<String>();

	
	/**
	 * A URL is valid if it appears in any bulletin board or client-setting text; only positive
	 * results are cached, so a miss checks again on every call.
	 */
	public static boolean isValidURL(final String url) {
		
		// first check for inclusion in the cache.
		if (confirmedURLCache.contains(url)) { return true; }

		try {
			List<BulletinBoard> bulletinBoards = new BulletinBoardDataBean().getAllBulletinBoards();
			for (BulletinBoard bulletinBoard: bulletinBoards) {
				// Only a whole URL that occurs inside stored content counts as a match.
				if (containsURL(bulletinBoard.getContent(), url)) {
					confirmedURLCache.add(url);
					return true;
				}
			}

			List<ClientSettings> clientSettingsList = new ClientSettingsDataBean().getAllClientSettings();
			for (ClientSettings clientSettings : clientSettingsList) {
				String[] items = new String[] { clientSettings.getAccountFooter(),
						clientSettings.getGuestInstructions(),
						clientSettings.getLoginInstructions(),
						clientSettings.getPageFooter(),
						clientSettings.getPrinterDirectoryFooter(), // more than one of these so using array to loop
						clientSettings.getPrintJobsFooter()};
				for (String item: items) {
					// Settings that are not set are skipped.
					if (item == null) {
						continue;
					} else if (containsURL(item, url)) {
						confirmedURLCache.add(url);
						return true;
					}
				}
			}
		}
		catch (Exception ex) {
			// any failure while looking up the content means the URL is not confirmed
		}
		
		// Also reached when looking up the content throws.
		return false;
	}

	private static boolean containsURL(final String text, final String url) {
		if (url == null || url.isEmpty()) { return false; }
		for (int i = text.indexOf(url); i >= 0; i = text.indexOf(url, i + 1)) {
			int end = i + url.length();
			// A stored image source reads "/ImageServer?<url>" (see ImageCacheManager).
			boolean startOk = i == 0 || isBoundary(text.charAt(i - 1)) || text.charAt(i - 1) == '('
					|| text.startsWith("/ImageServer?", i - "/ImageServer?".length());
			boolean endOk = end == text.length() || isBoundary(text.charAt(end))
					|| (".,;:!?)".indexOf(text.charAt(end)) >= 0
						&& (end + 1 == text.length() || isBoundary(text.charAt(end + 1))));
			if (startOk && endOk) { return true; }
		}
		return false;
	}

	private static boolean isBoundary(final char c) {
		return Character.isWhitespace(c) || "\"'<>\\^`{|}".indexOf(c) >= 0;
	}
}
