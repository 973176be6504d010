/*
 * Shows a small window where the user ticks which of four named sheets to upload, then passes the
 * ticked labels to a TestlinkUploader window. The constructor places the checkboxes and the Submit
 * button at fixed pixel positions. On each Submit click, actionPerformed reads the box states. It
 * proceeds only when Scenarios and Test Cases are both ticked with at least one of the first two
 * boxes, and the user answers Yes on a confirmation dialog.
 */
package com.galdavex.testlink.Uploader;

import java.awt.Checkbox;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class SheetSelector extends JFrame implements ActionListener {

	private static final long serialVersionUID = 1L;

	private JLabel labelSelectSheets, labelOrBoth;
	private JButton submit;
	private Container container;
	private Checkbox[] checkboxs = new Checkbox[4];
	/**
	 * Holds the labels of the ticked boxes for one Submit attempt; failed attempts clear it so the
	 * next click does not add duplicates.
	 */
	private List<String> sheetToBeUploaded = new ArrayList<String>();

	public SheetSelector() {
		setTitle("Sheet Selector");

		container = getContentPane();
		// With no layout manager, each component appears only where its setBounds call places it.
		container.setLayout(null);

		ImageIcon TestLinkLogo = new ImageIcon(getClass().getResource("/com/galdavex/testlink/images/testlinkicon.png"));
		setIconImage(TestLinkLogo.getImage());

		labelSelectSheets = new JLabel("Select The sheets you want to upload:  ");
		labelSelectSheets.setBounds(10, 0, 300, 30);

		labelOrBoth = new JLabel("OR / Both");
		labelOrBoth.setBounds(200, 50, 70, 15);

		checkboxs[0] = new Checkbox("Business Function");
		checkboxs[0].setBounds(20, 30, 300, 30);

		checkboxs[1] = new Checkbox("Business Requirement");
		checkboxs[1].setBounds(20, 60, 300, 30);

		checkboxs[2] = new Checkbox("Scenarios");
		checkboxs[2].setBounds(20, 90, 300, 30);

		checkboxs[3] = new Checkbox("Test Cases");
		checkboxs[3].setBounds(20, 120, 300, 30);

		submit = new JButton("Submit");
		submit.setBounds(230, 150, 100, 30);
		submit.setName("submit");
		submit.addActionListener(this);

		container.add(labelSelectSheets);
		container.add(labelOrBoth);
		container.add(checkboxs[0]);
		container.add(checkboxs[1]);
		container.add(checkboxs[2]);
		container.add(checkboxs[3]);
		container.add(submit);

	}

	@Override
	public void actionPerformed(ActionEvent e) {

		if (e.getSource() == submit) {

			// Labels are appended in checkbox order, so ticking boxes 0, 2 and 3 yields Business
			// Function, Scenarios, Test Cases.
			if (checkboxs[0].getState()) {
				sheetToBeUploaded.add(checkboxs[0].getLabel());
			}
			if (checkboxs[1].getState()) {
				sheetToBeUploaded.add(checkboxs[1].getLabel());
			}
			if (checkboxs[2].getState()) {
				sheetToBeUploaded.add(checkboxs[2].getLabel());
			}
			if (checkboxs[3].getState()) {
				sheetToBeUploaded.add(checkboxs[3].getLabel());
			}

			// For example, ticking only Business Requirement, Scenarios and Test Cases passes,
			// while ticking Business Function and Scenarios alone fails.
			if (((checkboxs[0].getState()) || (checkboxs[1].getState())) && (checkboxs[2].getState())
					&& (checkboxs[3].getState())) {
				int opt = JOptionPane.showConfirmDialog(this,
						"Is sheets name in your Excel file same as sheets you Selected.");

				if (opt == JOptionPane.YES_OPTION) {

					dispose();

					// The uploader receives this same list of chosen sheet labels.
					TestlinkUploader tlup = new TestlinkUploader(sheetToBeUploaded);
					tlup.setVisible(true);
					tlup.setDefaultCloseOperation(EXIT_ON_CLOSE);
					tlup.setBounds(200, 200, 550, 230);
					tlup.setResizable(false);
				} 
				
				else if (opt == JOptionPane.NO_OPTION || opt == JOptionPane.CLOSED_OPTION) {
					sheetToBeUploaded.clear();

				} else if (opt == JOptionPane.CANCEL_OPTION) {
					dispose();				
				}

			}

			else {

				// Reaching here with both of these ticked means neither of the first two boxes
				// was.
				if ((checkboxs[2].getState()) && (checkboxs[3].getState())) {

					JOptionPane.showMessageDialog(this,
							"Please Select Business Function OR / Both Business Requirement");
					sheetToBeUploaded.clear();
				} else {
					JOptionPane.showMessageDialog(this, "Scenario and Test Cases Must be Selected");
					sheetToBeUploaded.clear();

				}
			}

		}
	}
}
