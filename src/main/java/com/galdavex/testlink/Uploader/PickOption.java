/*
 * Shows a small start window offering two paths: Upload opens a SheetSelector frame and Report
 * opens a TestlinkConnector frame. Either choice disposes this window, so only the chosen frame
 * remains, and that frame ends the application when it is closed.
 */
package com.galdavex.testlink.Uploader;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;

public class PickOption extends JFrame implements ActionListener {
	private static final long serialVersionUID = 1L;
	private Container container;
	private JButton btnUpload, btnReport;
	private JLabel lbl;

	public PickOption() {
		setTitle("Testlink");
		container = getContentPane();
		// With no layout manager, every component needs the explicit bounds set below or it will
		// not show.
		container.setLayout(null);
		setIconImage(new ImageIcon(getClass().getResource("/com/galdavex/testlink/images/testlinkicon.png")).getImage());
		btnUpload = new JButton("Upload");
		btnUpload.setBounds(20, 35, 90, 30);
		btnUpload.addActionListener(this);
		btnReport = new JButton("Report");
		btnReport.setBounds(120, 35, 90, 30);
		btnReport.addActionListener(this);
		lbl = new JLabel("What do you want ?");
		lbl.setBounds(20, 5, 150, 20);


		container.add(btnUpload);
		container.add(btnReport);
		container.add(lbl);

	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == btnUpload) {
			SheetSelector sheetSelector = new SheetSelector();
			sheetSelector.setVisible(true);
			// This is set on the new frame because this one is disposed right after, so closing
			// the new frame ends the program.
			sheetSelector.setDefaultCloseOperation(EXIT_ON_CLOSE);
			sheetSelector.setBounds(200, 200, 350, 230);
			sheetSelector.setResizable(false);
			this.dispose();
		}
		if (e.getSource() == btnReport) {
			TestlinkConnector tlConnector = new TestlinkConnector();
			tlConnector.setVisible(true);
			tlConnector.setDefaultCloseOperation(EXIT_ON_CLOSE);
			tlConnector.setBounds(200, 200, 550, 230);
			tlConnector.setResizable(false);
			this.dispose();
		}
	}
}
