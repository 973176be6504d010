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
	private JButton btn1, btn2;
	private JTextField txt1, txt2,txt3;
	private JLabel lbl1,lbl2,lbl3,lbl4;
	private Font fnt12 = new Font("Arial", Font.BOLD, 12);
	private Cursor cur = new Cursor(Cursor.HAND_CURSOR);
	private TestlinkSetup tlsetup  = new  TestlinkSetup();
	
	public TestlinkConnector() {
		setTitle("TL Connector");
		container = getContentPane();
		container.setLayout(null);
		setIconImage(new ImageIcon(getClass().getResource("/com/galdavex/testlink/images/testlinkicon.png")).getImage());
		lbl1 = new JLabel("URL  : ");
		lbl1.setBounds(10, 10, 150, 30);
		lbl1.setFont(fnt12);
		lbl2 = new JLabel("Dev Key  : ");
		lbl2.setBounds(10, 80, 150, 30);
		lbl2.setFont(fnt12);
		lbl3 = new JLabel("User Name  : ");
		lbl3.setBounds(10, 45, 150, 30);
		lbl3.setFont(fnt12);
		lbl4 = new JLabel("Connection Not Establish. Enter wrong \"User Name\" or \"Dev Key\".");
		lbl4.setBounds(10, 150, 400, 30);
		lbl4.setFont(fnt12);
		txt1 = new JTextField();
		txt1.setBounds(160, 10, 300, 30);
		txt2= new JTextField();
		txt2.setBounds(160, 45, 300, 30);
		txt3 = new JTextField();
		txt3.setBounds(160, 80, 300, 30);
		btn1 = new JButton("Refresh");
		btn1.setBounds(270, 115, 90, 30);
		btn1.addActionListener(this);
		btn1.setCursor(cur);
		btn2 = new JButton("Connect");
		btn2.setBounds(370, 115, 90, 30);
		btn2.addActionListener(this);
		btn2.setCursor(cur);
		container.add(lbl1);
		container.add(lbl2);
		container.add(lbl3);
		container.add(txt1);
		container.add(txt2);
		container.add(txt3);
		container.add(btn1);
		container.add(btn2);
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource()==btn1) {
			txt1.setText(null);
			txt2.setText(null);
			txt3.setText(null);
		}
		if (e.getSource()==btn2) {
			try {
				if (tlsetup.connection(txt1.getText(), txt3.getText(), txt2.getText())) {
					ReportGenerator reportGenerator = new ReportGenerator(tlsetup);
					reportGenerator.setVisible(true);
					reportGenerator.setDefaultCloseOperation(EXIT_ON_CLOSE);
					reportGenerator.setResizable(false);
					dispose();
				}else{
					container.add(lbl4);
					container.repaint();
				}
			} catch (Exception e2) {
				container.add(lbl4);
				container.repaint();
			}
		}
		
	}
}
