/*
 * Shows the first window, a PickOption frame fixed at 250 by 120 at screen point 200,200; closing
 * it ends the program.
 */
package com.galdavex.testlink;

import com.galdavex.testlink.Uploader.PickOption;

import javax.swing.JFrame;

public class Main {
	public static void main(String[] args) {
		PickOption pickOption = new PickOption();
		pickOption.setVisible(true);
		pickOption.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		pickOption.setBounds(200, 200, 250, 120);
		pickOption.setResizable(false);
	}
}
