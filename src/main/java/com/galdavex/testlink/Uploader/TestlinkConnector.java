/*
 * Collects a TestLink URL, user name and developer key, then tries to connect through a
 * TestlinkSetup. On success it hands that same connected setup to a new ReportGenerator window and
 * closes this one. A failed attempt or any exception shows a not-connected message instead, and
 * Refresh clears the three fields.
 */
package com.galdavex.testlink.Uploader;

import com.galdavex.testlink.Dataupaload.TestlinkSetup;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class TestlinkConnector extends JFrame implements ActionListener {
	private static final long serialVersionUID = 1L;
	private Container container;
	private JButton btnRefresh, btnConnect;
	private JTextField txtUrl, txtUserName,txtDevKey;
	private JLabel lblUrl,lblDevKey,lblUserName,lblNotConnected;
	private Font fnt12 = new Font("Arial", Font.BOLD, 12);
	private Cursor cur = new Cursor(Cursor.HAND_CURSOR);
	/**
	 * Created with the frame and reused for every connect attempt; once connected, it is passed on
	 * to ReportGenerator.
	 */
	private TestlinkSetup tlsetup  = new  TestlinkSetup();
	
	public TestlinkConnector() {
		setTitle("TL Connector");
		container = getContentPane();
		container.setLayout(null);
		setIconImage(new ImageIcon(getClass().getResource("/com/galdavex/testlink/images/testlinkicon.png")).getImage());
		lblUrl = new JLabel("URL  : ");
		lblUrl.setBounds(10, 10, 150, 30);
		lblUrl.setFont(fnt12);
		lblDevKey = new JLabel("Dev Key  : ");
		lblDevKey.setBounds(10, 80, 150, 30);
		lblDevKey.setFont(fnt12);
		lblUserName = new JLabel("User Name  : ");
		lblUserName.setBounds(10, 45, 150, 30);
		lblUserName.setFont(fnt12);
		// Built now but only added to the pane after a failed connect.
		lblNotConnected = new JLabel("Connection Not Establish. Enter wrong \"User Name\" or \"Dev Key\".");
		lblNotConnected.setBounds(10, 150, 400, 30);
		lblNotConnected.setFont(fnt12);
		txtUrl = new JTextField();
		txtUrl.setBounds(160, 10, 300, 30);
		txtUserName= new JTextField();
		txtUserName.setBounds(160, 45, 300, 30);
		txtDevKey = new JTextField();
		txtDevKey.setBounds(160, 80, 300, 30);
		btnRefresh = new JButton("Refresh");
		btnRefresh.setBounds(270, 115, 90, 30);
		btnRefresh.addActionListener(this);
		btnRefresh.setCursor(cur);
		btnConnect = new JButton("Connect");
		btnConnect.setBounds(370, 115, 90, 30);
		btnConnect.addActionListener(this);
		btnConnect.setCursor(cur);
		container.add(lblUrl);
		container.add(lblDevKey);
		container.add(lblUserName);
		container.add(txtUrl);
		container.add(txtUserName);
		container.add(txtDevKey);
		container.add(btnRefresh);
		container.add(btnConnect);
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource()==btnRefresh) {
			// Passing null to setText leaves each field empty.
			txtUrl.setText(null);
			txtUserName.setText(null);
			txtDevKey.setText(null);
		}
		if (e.getSource()==btnConnect) {
			try {
				// The arguments go in the order URL, dev key, user name, which is not the
				// on-screen order.
				if (tlsetup.connection(txtUrl.getText(), txtDevKey.getText(), txtUserName.getText())) {
					// ReportGenerator sets its own size and position in its constructor, so no
					// bounds are set here.
					ReportGenerator reportGenerator = new ReportGenerator(tlsetup);
					reportGenerator.setVisible(true);
					reportGenerator.setDefaultCloseOperation(EXIT_ON_CLOSE);
					reportGenerator.setResizable(false);
					dispose();
				}else{
					container.add(lblNotConnected);
					container.repaint();
				}
			} catch (Exception e2) {
				// On repeated failures, adding the label again moves it rather than duplicating
				// it, since a component has only one parent.
				container.add(lblNotConnected);
				container.repaint();
			}
		}
		
	}
}
