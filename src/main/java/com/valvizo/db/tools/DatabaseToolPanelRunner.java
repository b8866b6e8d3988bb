/*
 * Opens DatabaseToolPanel as a standalone application in a fixed 600 by 600 window, centred on
 * screen and not resizable; closing the window exits the JVM.
 */
package com.valvizo.db.tools;

import java.awt.BorderLayout;

import javax.swing.JFrame;

public class DatabaseToolPanelRunner {

	public static void main(String[] args) {
	
		JFrame frame = new JFrame("Database Tools");
		frame.getContentPane().setLayout(new BorderLayout());
		
		DatabaseToolPanel panel = new DatabaseToolPanel();
		frame.getContentPane().add(panel, BorderLayout.CENTER);
		
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setSize(600, 600);
		frame.setResizable(false);
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
		
	}
	
}
