/*
 * Builds the report window after a connection: one checkbox and one plan drop-down per TestLink
 * project, a report-type drop-down and a Generate Report button. Ticking a project enables its
 * drop-down, and picking a plan records the project-to-plan pair in a map. Unticking, or going
 * back to the placeholder, removes that pair. Generate Report passes the map and the chosen type
 * to TestlinkSetup.generateReport and shows either success or the API error message. Each row is
 * linked to its project by index, stored as the name of its components.
 */
package com.galdavex.testlink.Uploader;

import br.eti.kinoshita.testlinkjavaapi.model.TestPlan;
import br.eti.kinoshita.testlinkjavaapi.model.TestProject;
import br.eti.kinoshita.testlinkjavaapi.util.TestLinkAPIException;

import com.galdavex.testlink.Dataupaload.TestlinkSetup;

import java.awt.Checkbox;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class ReportGenerator extends JFrame implements ActionListener,ItemListener {
	private static final long serialVersionUID = 1L;
	private Container container;		
	private Checkbox[] chkBoxes;
	private TestlinkSetup tlsetup;
	private TestProject[] projects;
	private JButton btn;
	/**
	 * Plans per project name, fetched once in the constructor; each array's order matches the
	 * drop-down entries that follow the placeholder.
	 */
	private Map<String, TestPlan[]> testProjectNameAndTestPlanMap = new HashMap<>();
	/**
	 * Holds only projects with a real plan chosen; the report is generated from this map.
	 */
	private Map<TestProject, TestPlan> testProjectAndTestPlanMap = new HashMap<>();
	private JComboBox<String>[] jComboBoxes;
	private JComboBox<String> jComboBox;
	private ImageIcon error,testlinkIcon,success;

	public ReportGenerator(TestlinkSetup tlsetup) {
		this.tlsetup = tlsetup;
		setTitle("Report");
		container = getContentPane();
		container.setLayout(null);
		projects = this.tlsetup.getAllTestProjects();
		chkBoxes = new Checkbox[projects.length];
		jComboBoxes = new JComboBox[projects.length];
		String testProjectName = null;
		success = new ImageIcon(getClass().getResource("/com/galdavex/testlink/images/checked.png"));
		error = new ImageIcon(getClass().getResource("/com/galdavex/testlink/images/cancel.png"));
		testlinkIcon = new ImageIcon(getClass().getResource("/com/galdavex/testlink/images/testlinkicon.png"));
		setIconImage(testlinkIcon.getImage());
		// Rows step down 25 pixels: with three projects they sit at 3, 28 and 53, the button row
		// at 78, and the window is 153 high.
		int y = 3;
		for (int i = 0; i < chkBoxes.length; i++) {
			testProjectName = projects[i].getName();
			testProjectNameAndTestPlanMap.put(testProjectName, tlsetup.getAllTestPlans(projects[i].getId()));
			chkBoxes[i] = new Checkbox(testProjectName);
			chkBoxes[i].setBounds(10, y, 220, 20);
			chkBoxes[i].addItemListener(this);
			// Using the index as the name lets the listeners find the matching combo box and
			// project.
			chkBoxes[i].setName(i+"");
			jComboBoxes[i] = new JComboBox<String>(getTestPlanName(testProjectNameAndTestPlanMap.get(testProjectName)));
			jComboBoxes[i].setBounds(230, y, 150, 20);			
			// The drop-down stays disabled until its checkbox is ticked; see itemStateChanged.
			jComboBoxes[i].setEnabled(false);
			jComboBoxes[i].addActionListener(this);
			jComboBoxes[i].setName(i+"");
			y += 25;
			container.add(chkBoxes[i]);
			container.add(jComboBoxes[i]);
		}
		btn = new JButton("Generate Report");
		btn.setBounds(180,y,200,30);
		btn.addActionListener(this);
		jComboBox = new JComboBox<String>(new String[]{"......Select One..........","Test Suite","Keyword"});
		jComboBox.setBounds(10,y+5,120,20);
		y+=35;
		container.add(jComboBox);
		container.add(btn);
		setBounds(300,300,400,y+40);
	}
	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource()==btn) {
			if (!jComboBox.getSelectedItem().equals("......Select One..........")) {
				// An empty map means no ticked project has a plan selected.
				if (!testProjectAndTestPlanMap.isEmpty()) {
					try {
						tlsetup.generateReport(testProjectAndTestPlanMap, jComboBox.getSelectedItem().toString());
						JOptionPane.showMessageDialog(this, "Successfully Generated", "ERROR", JOptionPane.INFORMATION_MESSAGE, success);
					} catch (TestLinkAPIException e2) {
						JOptionPane.showMessageDialog(this, e2.getMessage(), "ERROR",JOptionPane.INFORMATION_MESSAGE, error);
					}
					
				}else{
					JOptionPane.showMessageDialog(this, "Select at least one Project with test plan.");
				}
			}else{
				JOptionPane.showMessageDialog(this, "Select between \"Test Suite\" and \"Keyword\".");
			}
		}
		else {
			@SuppressWarnings("unchecked")
			JComboBox<String> source = (JComboBox<String>)e.getSource();
			// Any event not from the button comes from a plan drop-down, whose name holds its row
			// index.
			int indexNum = Integer.parseInt(source.getName());
			if (!source.getSelectedItem().equals(".............Select One.................")) {
				// Index 0 is the placeholder, so selected index 2 maps to plan array element 1; a
				// new pick replaces the earlier plan for that project.
				testProjectAndTestPlanMap.put(projects[indexNum], testProjectNameAndTestPlanMap.get(projects[indexNum].getName())[source.getSelectedIndex()-1]);
			}else if(testProjectAndTestPlanMap.containsKey(projects[indexNum])){
				testProjectAndTestPlanMap.remove(projects[indexNum]);
			}
		}
	}
	private String[] getTestPlanName(TestPlan[] testPlans){
		// One extra slot holds the placeholder that stands for no plan.
		String[] testPlanNames = new String[testPlans.length+1];
		testPlanNames[0]=".............Select One.................";
		for (int i = 1; i < testPlanNames.length; i++) {
			testPlanNames[i] = testPlans[i-1].getName();
		}
		return  testPlanNames;
	}
	@Override
	public void itemStateChanged(ItemEvent e) {
		Checkbox source = (Checkbox)e.getSource();
		if (source.getState()) {
			jComboBoxes[Integer.parseInt(source.getName())].setEnabled(true);
		}else{
			jComboBoxes[Integer.parseInt(source.getName())].setEnabled(false);
			// Resets to the placeholder so a re-ticked row starts with no plan chosen.
			jComboBoxes[Integer.parseInt(source.getName())].setSelectedIndex(0);
			if (!testProjectAndTestPlanMap.isEmpty() && testProjectAndTestPlanMap.containsKey(projects[Integer.parseInt(source.getName())])) {
				testProjectAndTestPlanMap.remove(projects[Integer.parseInt(source.getName())]);
			}
		}
		
	}

}
