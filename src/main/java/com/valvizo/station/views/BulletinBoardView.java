/*
 * Shows a single bulletin in a right-aligned, translucent panel and hides that panel when there is
 * nothing to show. constructView builds the panel and text pane and leaves the panel hidden. Each
 * view notification reads the "randomCurrentBulletinBoard" parameter and passes its content, or an
 * empty string, to setBulletinBoardDisplay. That method toggles the panel's visibility and renders
 * the text as HTML in the branding font and colour.
 */
package com.valvizo.station.views;

import com.valvizo.station.WallpaperPanel;
import com.valvizo.station.components.ComponentFactory;
import com.valvizo.station.framework.UIEvent;
import com.valvizo.station.framework.UIViewSupport;
import com.valvizo.ui.imaging.ImageUtils;
import com.valvizo.util.StrUtil;
import com.valvizo.value.BulletinBoard;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.Serializable;

import javax.swing.BorderFactory;
import javax.swing.JTextPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BulletinBoardView extends UIViewSupport implements ActionListener, Serializable {

	private static final long serialVersionUID = 1847073124211956074L;
	private static final Logger log = LoggerFactory.getLogger(BulletinBoardView.class);
	
	private WallpaperPanel background;
	private JTextPane bulletinBoardArea = null;

	protected void constructView() {
		ComponentFactory cf = new ComponentFactory();
		this.background = cf.buildQuotaActionPanel();
		this.bulletinBoardArea = cf.createInfoTextPane();
		this.bulletinBoardArea.setOpaque(false);
		// Called only after both components exist because it touches background; null content
		// leaves the panel hidden until a notification brings a bulletin.
		this.setBulletinBoardDisplay(null);
		background.setLayout(new BorderLayout());
		background.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createEmptyBorder(), 
				BorderFactory.createEmptyBorder(5, 8, 5, 8)));
		background.add(this.bulletinBoardArea, BorderLayout.CENTER);
		// Right-aligned flow with no gaps, plus the 10 px top and right border, keeps the panel at
		// its preferred size near the top-right corner.
		setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 10));
		setOpaque(false);
		this.add(background);
	}
	
	@Override
	public void onViewNotify(UIEvent event) {
		BulletinBoard randomCurrentBulletinBoard = (BulletinBoard)
				event.getActionContext().getParameter("randomCurrentBulletinBoard");
		// A missing parameter is mapped to an empty string, so the panel hides instead of keeping
		// the previous bulletin's text.
		if (randomCurrentBulletinBoard != null) {
			setBulletinBoardDisplay(randomCurrentBulletinBoard.getContent());
		} else {
			setBulletinBoardDisplay("");
		}
	}
	
	private void setBulletinBoardDisplay(String bulletinBoardContent) {
		if (StrUtil.isEmpty(bulletinBoardContent)) {
			this.background.setVisible(false);
		} else {
			this.background.setVisible(true);
			this.bulletinBoardArea.setContentType("text/html");
			ComponentFactory cf = new ComponentFactory();
			String fontFace = cf.getBranding().getFontName();
			// Content is inserted without escaping, so markup inside a bulletin is rendered; for
			// example "Hi" becomes <font face='F' size='4' color='C'>Hi</font>, with F and C taken
			// from the branding.
			bulletinBoardContent =
					"<font face='" + fontFace + "' size='4' color='" +
					ImageUtils.Color2Hex(cf.getBranding().getQuotaActionTextColor()) + "'>"
				+ bulletinBoardContent + "</font>";
			bulletinBoardArea.setText(bulletinBoardContent);
		}
	}
	
	public void actionPerformed(ActionEvent e) {
		log.debug("action: " + e.getActionCommand());
	}
}
