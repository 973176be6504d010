/*
 * Shows a fixed-layout Swing window: Connect fills the project list from the server, two buttons
 * pick the data and config workbooks, and Upload sends them to the chosen project. The sheet names
 * given to the constructor are passed unchanged to every upload. The upload runs on its own
 * thread. Progress reaches the bar through TestlinkSetup, and the result dialog is shown back on
 * the event thread.
 */
package com.galdavex.testlink.Uploader;

import br.eti.kinoshita.testlinkjavaapi.model.TestProject;

import com.galdavex.testlink.Dataupaload.TestlinkSetup;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

public class TestlinkUploader extends JFrame implements ActionListener {
	private static final long serialVersionUID = 1L;
	private Container container;
	private JButton btnConnect, btnData, btnConfig, btnUpload;
	private JTextField txtUrl, txtUserName, txtDevKey;
	private JLabel lblData, lblConfig;
	private JComboBox<String> cmbProject = new JComboBox<String>();
	private JProgressBar progressBar = new JProgressBar();
	private Font fnt12 = new Font("Arial", Font.BOLD, 12);
	private Cursor cur = new Cursor(Cursor.HAND_CURSOR);
	private TestlinkSetup tlsetup = new TestlinkSetup();
	/**
	 * Same order as the combo box items, so the selected index picks the matching project.
	 */
	private TestProject[] projects;
	private File dataFile, configFile;
	private List<String> sheets;
	private ImageIcon error, success;

	public TestlinkUploader(List<String> sheets) {
		this.sheets = sheets;
		setTitle("TL Uploader");
		container = getContentPane();
		// No layout manager: every component is placed by the setBounds calls below.
		container.setLayout(null);
		success = new ImageIcon(getClass().getResource("/com/galdavex/testlink/images/checked.png"));
		error = new ImageIcon(getClass().getResource("/com/galdavex/testlink/images/cancel.png"));
		setIconImage(new ImageIcon(getClass().getResource("/com/galdavex/testlink/images/testlinkicon.png")).getImage());
		// Form rows sit 27 pixels apart, each with a 110-pixel label followed by a 290-pixel
		// field.
		txtUrl = addField("URL  : ", 5);
		txtUserName = addField("User Name  : ", 32);
		txtDevKey = addField("Dev Key  : ", 59);
		btnConnect = addButton("Connect", 430, 59, 100);
		btnData = addButton("Data File", 10, 86, 110);
		lblData = addLabel("", 130, 86, 400);
		btnConfig = addButton("Config File", 10, 113, 110);
		lblConfig = addLabel("", 130, 113, 400);
		addLabel("Project  : ", 10, 140, 110);
		cmbProject.setBounds(130, 140, 290, 22);
		container.add(cmbProject);
		btnUpload = addButton("Upload", 430, 140, 100);
		progressBar.setBounds(10, 170, 520, 20);
		progressBar.setStringPainted(true);
		container.add(progressBar);
	}

	private JTextField addField(String label, int y) {
		addLabel(label, 10, y, 110);
		JTextField txt = new JTextField();
		txt.setBounds(130, y, 290, 22);
		container.add(txt);
		return txt;
	}

	private JLabel addLabel(String text, int x, int y, int width) {
		JLabel lbl = new JLabel(text);
		lbl.setBounds(x, y, width, 22);
		lbl.setFont(fnt12);
		container.add(lbl);
		return lbl;
	}

	private JButton addButton(String text, int x, int y, int width) {
		JButton btn = new JButton(text);
		btn.setBounds(x, y, width, 22);
		btn.addActionListener(this);
		btn.setCursor(cur);
		container.add(btn);
		return btn;
	}

	private File chooseWorkbook(JLabel lbl) {
		JFileChooser chooser = new JFileChooser(new File("."));
		chooser.setFileFilter(new FileNameExtensionFilter("Excel Workbook (.xlsx)", "xlsx"));
		// On cancel the caller's file becomes null, and Upload then asks for a file again. The
		// label keeps its old text.
		if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
			return null;
		}
		lbl.setText(chooser.getSelectedFile().getPath());
		return chooser.getSelectedFile();
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == btnConnect) {
			// Cleared before connecting, so a failed connect leaves no stale projects, and
			// Upload's index check stops it.
			cmbProject.removeAllItems();
			projects = null;
			if (tlsetup.connection(txtUrl.getText(), txtDevKey.getText(), txtUserName.getText())) {
				projects = tlsetup.getAllTestProjects();
				for (TestProject project : projects) {
					cmbProject.addItem(project.getName());
				}
			} else {
				JOptionPane.showMessageDialog(this, "Connection Not Establish. Enter wrong \"User Name\" or \"Dev Key\".",
						"ERROR", JOptionPane.INFORMATION_MESSAGE, error);
			}
		}
		if (e.getSource() == btnData) {
			dataFile = chooseWorkbook(lblData);
		}
		if (e.getSource() == btnConfig) {
			configFile = chooseWorkbook(lblConfig);
		}
		if (e.getSource() == btnUpload) {
			// Checks that a project is selected, which also means Connect has filled the projects
			// array.
			if (dataFile == null || configFile == null || cmbProject.getSelectedIndex() < 0) {
				JOptionPane.showMessageDialog(this, "Connect, then select the Data File, the Config File and the Project.");
				return;
			}
			// The project is read here on the event thread, before the worker starts.
			TestProject project = projects[cmbProject.getSelectedIndex()];
			// Disabled until the worker's final invokeLater, so no second upload starts on the
			// same TestlinkSetup while one runs.
			btnUpload.setEnabled(false);
			progressBar.setValue(0);
			new Thread(() -> {
				String message = null;
				try {
					tlsetup.upload(dataFile, configFile, project, sheets, progressBar);
				} catch (Exception e2) {
					// Falls back to toString when the exception carries no message, so the dialog
					// is never empty.
					message = e2.getMessage() != null ? e2.getMessage() : e2.toString();
				}
				// An effectively final copy, which the lambda below needs.
				String result = message;
				SwingUtilities.invokeLater(() -> {
					if (result == null) {
						JOptionPane.showMessageDialog(this, "Successfully Uploaded", "SUCCESS",
								JOptionPane.INFORMATION_MESSAGE, success);
					} else {
						JOptionPane.showMessageDialog(this, result, "ERROR", JOptionPane.INFORMATION_MESSAGE, error);
					}
					btnUpload.setEnabled(true);
				});
			}).start();
		}
	}
}
