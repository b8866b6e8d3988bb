/*
 * Swing panel that gathers JDBC connection details and offers two actions built on them. A Test
 * button tries to connect, and an Export tab writes a CSV schema into a chosen file. The driver is
 * picked from the names in DatabaseDriver.asList(). Both actions go through getDbTools, which
 * reads the fields when the button is clicked, so an export uses the current field values whether
 * or not they were tested. Results from both the outer panel and the inner export panel go through
 * setStatus into one shared HTML message label. That label must exist before setStatus is first
 * called.
 */
package com.valvizo.db.tools;

import com.valvizo.sql.DatabaseDriver;
import com.valvizo.ui.layout.VerticalLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.Serializable;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class DatabaseToolPanel extends JPanel implements Serializable {

	private static final long serialVersionUID = 4775336607391611567L;

	private JPanel infoPanel = null;
	private JPanel fieldsPanel = null;
	
	private JLabel driverLabel = null;
	/**
	 * Holds only display names. getDbTools maps the selected name back to a DatabaseDriver with
	 * findByDisplayName.
	 */
	private JComboBox<String> driverClassComboBox = null;
	
	private JLabel serverLabel = null;
	private JTextField serverField = null;
	
	private JLabel schemaLabel = null;
	private JTextField schemaField = null;
	
	private JLabel databaseNameLabel = null;
	private JTextField databaseNameField = null;
	
	private JLabel userNameLabel = null;
	private JTextField userNameField = null;

	private JLabel passwordLabel = null;
	private JTextField passwordField = null;
	
	private JLabel testLabel = null;
	private JButton testButton = null;
	
	private JPanel messagePanel = null;
	private JLabel messageLabel = null;
	

	private JPanel functionsPanel = null;
	private JTabbedPane functionsTabbedPane = null;
	private ExportDataPanel exportDataPanel = null;

	public DatabaseToolPanel() {
		buildForm();
	}

	private void buildForm() {

		// Every row uses these sizes: a right-aligned 100-pixel label next to a 250-pixel input.
		Dimension labelSize = new Dimension(100, 25);
		Dimension fieldSize = new Dimension(250, 25);
		
		driverLabel = new JLabel("Driver");
		driverLabel.setPreferredSize(labelSize);
		driverLabel.setHorizontalAlignment(SwingConstants.RIGHT);

		
		driverClassComboBox = new JComboBox<String>();
		// The entries follow the order of DatabaseDriver.asList(). The default combo box model
		// selects the first item added, so the first driver is chosen until the user picks
		// another.
		for(DatabaseDriver dbDriver : DatabaseDriver.asList()) {
			driverClassComboBox.addItem(dbDriver.getDisplayName());
		}

		serverLabel = new JLabel("Server");
		serverLabel.setPreferredSize(labelSize);
		serverLabel.setHorizontalAlignment(SwingConstants.RIGHT);

		serverField = new JTextField();
		serverField.setPreferredSize(fieldSize);

		
		schemaLabel = new JLabel("Schema");
		schemaLabel.setPreferredSize(labelSize);
		schemaLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		// The schema label and field are disabled, so the user cannot type a schema. getDbTools
		// still passes the field's text, and nothing in this panel ever sets that text.
		schemaLabel.setEnabled(false);

		schemaField = new JTextField();
		schemaField.setPreferredSize(fieldSize);
		schemaField.setEnabled(false);
		
		databaseNameLabel = new JLabel("Database");
		databaseNameLabel.setPreferredSize(labelSize);
		databaseNameLabel.setHorizontalAlignment(SwingConstants.RIGHT);

		databaseNameField = new JTextField();
		databaseNameField.setPreferredSize(fieldSize);
		

		userNameLabel = new JLabel("Username");
		userNameLabel.setPreferredSize(labelSize);
		userNameLabel.setHorizontalAlignment(SwingConstants.RIGHT);

		userNameField = new JTextField();
		userNameField.setPreferredSize(fieldSize);



		passwordLabel = new JLabel("Password");
		passwordLabel.setPreferredSize(labelSize);
		passwordLabel.setHorizontalAlignment(SwingConstants.RIGHT);

		passwordField = new JPasswordField();
		passwordField.setPreferredSize(fieldSize);
		
		
		testLabel = new JLabel("Connection");
		testLabel.setPreferredSize(labelSize);
		testLabel.setHorizontalAlignment(SwingConstants.RIGHT);

		testButton = new JButton("Test");
		// The listener runs on the Swing event thread, and doTestDb connects synchronously there.
		// The window does not repaint until the test returns.
		testButton.addActionListener(new ActionListener() {
			@Override
            public void actionPerformed(ActionEvent e) {
				doTestDb();
			}
		});

		

		// VerticalLayout stacks one left-aligned flow row for each label and input pair, in the
		// order they are added.
		fieldsPanel = new JPanel(new VerticalLayout());
		fieldsPanel.add(buildFlowPanel(new JComponent[] { driverLabel, driverClassComboBox }));
		fieldsPanel.add(buildFlowPanel(new JComponent[] { serverLabel, serverField }));
		fieldsPanel.add(buildFlowPanel(new JComponent[] { schemaLabel, schemaField }));
		fieldsPanel.add(buildFlowPanel(new JComponent[] { databaseNameLabel, databaseNameField }));
		fieldsPanel.add(buildFlowPanel(new JComponent[] { userNameLabel, userNameField }));
		fieldsPanel.add(buildFlowPanel(new JComponent[] { passwordLabel, passwordField }));
		fieldsPanel.add(buildFlowPanel(new JComponent[] { testLabel, testButton }));

		messageLabel = new JLabel();
		// messageLabel is created on the line above because setStatus writes into it. Moving this
		// call earlier would throw a NullPointerException.
		this.setStatus("Database connection not tested yet.", null);
		
		messageLabel.setPreferredSize(new Dimension(100, 100));
		messageLabel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createRaisedBevelBorder(), BorderFactory.createEmptyBorder(0, 10, 0, 10)));

		messagePanel = new JPanel(new BorderLayout());
		messagePanel.setBorder(BorderFactory.createEmptyBorder(5, 15, 45, 15));
		messagePanel.add(messageLabel, BorderLayout.CENTER);
		
		infoPanel = new JPanel(new BorderLayout());
		infoPanel.setBorder(BorderFactory.createTitledBorder("Database Connect Info"));
		// In the WEST slot the field rows keep their preferred width, and the message area in
		// CENTER takes the remaining width.
		infoPanel.add(fieldsPanel, BorderLayout.WEST);
		infoPanel.add(messagePanel, BorderLayout.CENTER);

		exportDataPanel = new ExportDataPanel();
		functionsTabbedPane = new JTabbedPane();
		functionsTabbedPane.addTab("Export", exportDataPanel);
		functionsPanel = new JPanel();
		functionsPanel.add(functionsTabbedPane, BorderLayout.CENTER);

		this.setLayout(new BorderLayout());
		this.add(infoPanel, BorderLayout.NORTH);
		this.add(functionsPanel, BorderLayout.CENTER);
	}

	/**
	 * Wraps the given components in a left-aligned FlowLayout row. A null array gives an empty
	 * panel, because the loop tests for null before every index.
	 */
	private static JPanel buildFlowPanel(JComponent[] components) {
		JPanel labelFieldPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		for (int i = 0; ((components != null) && (i < components.length)); i++) {
			labelFieldPanel.add(components[i]);
		}
		return labelFieldPanel;
	}
	
	// alert: null = plain text, true = red, false = blue
	private void setStatus(String msg, Boolean alert) {
		// For example, setStatus("x", TRUE) yields <html><font color='red'>x</font></html>, and a
		// null alert yields <html>x</html>. The message is appended as it is, so the label
		// interprets any markup it contains.
		StringBuilder text = new StringBuilder();
		text.append("<html>");
		if (alert == null) {
		} else if (alert) {
			text.append("<font color='red'>");
		} else {
			text.append("<font color='blue'>");
		}
		text.append(msg);
		if (alert == null) {
		} else {
			text.append("</font>");
		}
		text.append("</html>");
		messageLabel.setText(text.toString());
	}
	
	/**
	 * Builds a new DatabaseTools from the current field values each time it is called, so nothing
	 * is cached between test and export. If the combo box had no items, getSelectedItem would
	 * return null and toString would throw.
	 */
	private DatabaseTools getDbTools() {
		
		DatabaseDriver dbdriver = DatabaseDriver.findByDisplayName(driverClassComboBox.getSelectedItem().toString());
		return new DatabaseTools(dbdriver, serverField.getText(), databaseNameField.getText(),
				schemaField.getText(), userNameField.getText(), passwordField.getText());
	}
	
	// response codes: 0 = driver not found, 1 = connection failed, 2 = connected
	private void doTestDb() {
		// The response is compared against the three DatabaseTools constants. Any other value
		// falls through to a red warning.
		DatabaseTools dbTools = this.getDbTools();
		int response = dbTools.testConnection();
		if (response == DatabaseTools.DB_TEST_NO_DRIVER) {
			// The selected driver is resolved again here only to build the message text.
			DatabaseDriver dbdriver = DatabaseDriver.findByDisplayName(driverClassComboBox.getSelectedItem().toString());
			
			String message = "The vendor JDBC driver for " + dbdriver.getClass()
					+ " could not be found. Please add it to the GS4/lib directory and restart the service.";
			setStatus(message, Boolean.TRUE);
		} else if (response == DatabaseTools.DB_TEST_NO_CONNECTION) {
			String message = "Found driver, but failed to connect to the database: " + dbTools.getLastError();
			// Ensures exactly one full stop before the hint. "timeout" becomes "...: timeout.
			// Check the input parameters.", and "refused." keeps its single full stop.
			message = (message.endsWith(".") ? message : message + '.');
			message += " Check the input parameters."; 
			setStatus(message, Boolean.TRUE);
		} else if (response == DatabaseTools.DB_TEST_SUCCESS) {
			String message = "A connection was successfully established!";
			// FALSE makes the success text blue, and TRUE marks failures in red.
			setStatus(message, Boolean.FALSE);
		} else {
			String message = "Warning - unknown database test response!";
			setStatus(message, Boolean.TRUE);
		}
	}

	/**
	 * Declared as an inner, non-static class so it can call the outer getDbTools and setStatus.
	 * Its results therefore appear in the outer panel's message label.
	 */
	private class ExportDataPanel extends JPanel implements Serializable {

		private static final long serialVersionUID = 7059341971737193919L;
		private JPanel exportSchemaPanel;
		
		private JLabel infoLabel;
		
		private JLabel fileLabel;
		private JTextField fileTextField;
		private JButton fileButton;

		private JLabel exportLabel;
		private JButton exportButton;
		
		public ExportDataPanel() {
			buildForm();
		}
		
		private void buildForm() {
			
			Dimension labelSize = new Dimension(70, 25);
			
			StringBuilder infoBuffer = new StringBuilder();
			infoBuffer.append("<html>");
			infoBuffer.append("Specify a file for data export. ");
			infoBuffer.append("If an existing file is chosen, new content is added to the file. ");
			infoBuffer.append("If the file name does not exist, it will be created.");
			infoBuffer.append("</html>");
			infoLabel = new JLabel(infoBuffer.toString());
			infoLabel.setPreferredSize(new Dimension(450, 50));
			
			fileLabel = new JLabel("File");
			fileLabel.setPreferredSize(labelSize);

			fileTextField = new JTextField();
			fileTextField.setPreferredSize(new Dimension(380, 25));
			
			fileButton = new JButton("Choose File...");
			fileButton.addActionListener(new ActionListener() {
				@Override
	            public void actionPerformed(ActionEvent e) {
					doChooseFile();
				}
			});
			
			exportLabel = new JLabel("Export");
			exportLabel.setPreferredSize(labelSize);
			
			exportButton = new JButton("Export");
			exportButton.addActionListener(new ActionListener() {
				@Override
	            public void actionPerformed(ActionEvent e) {
					doExportToFile();
				}
			});
			
			exportSchemaPanel = new JPanel(new VerticalLayout());
			exportSchemaPanel.setBorder(BorderFactory.createTitledBorder("Export Schema"));
			// Three rows, top to bottom: the help text, then the file path with its chooser
			// button, then the export button.
			exportSchemaPanel.add(buildFlowPanel(new JComponent[] { infoLabel }));
			exportSchemaPanel.add(buildFlowPanel(new JComponent[] { fileLabel, fileTextField, fileButton }));
			exportSchemaPanel.add(buildFlowPanel(new JComponent[] { exportLabel, exportButton }));
			
			this.setLayout(new VerticalLayout());
			this.add(exportSchemaPanel);

		}

		/**
		 * The text field is filled only when the dialog is approved with a non-null selection that
		 * is not a directory. Cancelling or choosing a directory leaves the previous path in
		 * place.
		 */
		private void doChooseFile() {
			JFileChooser jFileChooser = new JFileChooser();
			int response = jFileChooser.showOpenDialog(this);
			if (response == JFileChooser.APPROVE_OPTION) {
				File file = jFileChooser.getSelectedFile();
				if (file == null) {
				} else if (file.isDirectory()) {
				} else {
					fileTextField.setText(file.getAbsolutePath());
				}
			}
		}
		
		private void doExportToFile() {
			// A name made only of whitespace counts as empty. Otherwise the untrimmed text is used
			// as the path, so leading or trailing spaces become part of the file name.
			if (fileTextField.getText().trim().length() == 0) {
				setStatus("At least a file name needs to be specified for export.", Boolean.TRUE);
			} else {
				File file = new File(fileTextField.getText());
				if (file.exists() == false) {
					try {
						// The file is created only when it does not already exist. An exception
						// here, such as an IOException, is reported and ends the export.
						boolean createdFile = file.createNewFile();
						if (createdFile == false) {
							setStatus("Failed to create file: unknown reason", Boolean.TRUE);
						}
					} catch (Exception ex) {
						setStatus("Failed to create file: " + ex.getMessage(), Boolean.TRUE);
						return;
					}
				}
				
				try {
					// The connection settings are read only now, at export time. Any exception
					// from building the tools or writing the schema is shown with its message and
					// returns before the success status.
					DatabaseTools dbTools = getDbTools();
					dbTools.generateCsvSchema(file);
				} catch (Exception ex) {
					setStatus("Error generating/writing schema to file: " + ex.getMessage(), Boolean.TRUE);
					return;
				}

				// Reached only when generateCsvSchema returned without throwing. This status
				// replaces any message set earlier in the method.
				setStatus("Successfully generated schema CSV content.", Boolean.FALSE);
			}
		}
	}
}
