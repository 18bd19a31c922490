/*
 * Shows a list of named template groups and a DrawPlace that displays the selected group's
 * structures. Selecting an entry loads that group's MOL file from templatesPath through a
 * UniConnection the first time, caches the resulting Structure in structures, then puts it into
 * the DrawPlace; later selections of that group reuse the cache. During a load the panel passes
 * itself to Structure.read as the progress handler, so MOL_PERSENTAGE events move the progress bar
 * through handleEvent. A failed load sets a flag that paint draws as a red dot and a message.
 */
package jalnorio.StructureDrawing;

import java.awt.Button;
import java.awt.Color;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.List;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.StringTokenizer;

import jalnorio.rwt.EventHandler;
import jalnorio.rwt.LayoutPanel;
import jalnorio.rwt.MuscatEvent;
import jalnorio.rwt.ProgressBar;
import jalnorio.rwt.UniConnection;

public class TemplatePanel extends LayoutPanel implements EventHandler {

	/** constructs visual layout of template panel */
	public TemplatePanel(StructureEditor ste, String tdir, String templateSpec) {
		this.setLayout(null);
		
		this.structureEditor = ste;
		this.templatesPath = tdir;
		if (!tdir.endsWith("/"))
			this.templatesPath = templatesPath + "/";
		// The spec alternates display names and file names split by ';' or ':';
		// "Rings;rings.mol:Chains;chains.mol" gives four tokens and two groups, and an odd
		// trailing token is ignored.
		if (templateSpec != null) {
			StringTokenizer st = new StringTokenizer(templateSpec, ";:");
			templateGroupNames = new String[st.countTokens()];
			int i = 0;
			while (st.hasMoreTokens()) { templateGroupNames[i] = st.nextToken().trim(); i++; }
			this.templateCnt = i / 2;
		} else 
			this.templateCnt = templateGroupNames.length / 2;
		// Must follow the templateCnt assignment, because initControls fills the list with
		// templateCnt entries.
		initControls();
		// One cache slot per group, null until that group loads.
		this.structures = new Structure[templateCnt]; 
	}

	public boolean handleEvent(Event ev) {
		if (ev instanceof MuscatEvent) {
			MuscatEvent me = (MuscatEvent)ev;
			// MOL_PERSENTAGE comes from Structure.read; the event still falls through to the checks
			// below.
			if (me.id == MuscatEvent.MOL_PERSENTAGE) {
				progressBar.updateProgress(me.intValue);
			}
		}
		if (ev.id == Event.LIST_SELECT) {
			if (ev.target == templateList) {
				openCurrentGroup();
				return true;
			}
		} else if (ev.id == Event.ACTION_EVENT) {
			if (ev.target == closeButton) {
				structureEditor.ts_cancelSelected();
				return true;
			}
		}
		return super.handleEvent(ev);
	}

	/**
	 * Wraps a message in a MuscatEvent sent from this panel and dispatches it through handleEvent.
	 */
	public boolean handleEvent(short messageID, Event cause, Object destination) {
		return handleEvent(new MuscatEvent(this, messageID, cause, destination));
	}

	public void paint(Graphics g) {
		super.paint(g);
		// Set by a failed loadGroup and cleared at the start of the next load.
		if (this.stateLoadingError) {
			g.setColor(Color.red);
			g.fillOval(103, 4, 10, 10);
			g.setColor(Color.black);
			g.drawString(ERROR_LOADING_TEMPLATES_MESSAGE, 118, 14);
		}
	}

	private void initControls() {
		templateList = new List();
		// Display names sit at even indices of templateGroupNames.
		for (int i = 0; i < this.templateCnt; i++) templateList.addItem(templateGroupNames[i * 2]);
		templatePlace = new DrawPlace(structureEditor);
		closeButton = new Button("关闭");
		loadingLabel = new Label();
		loadingLabel.hide();
		progressBar = new ProgressBar(1, 0, 0);
		progressBar.hide();
		add(0, templateList, 0, 0, 100, -1, 0, 0, 20, 0);
		add(0, templatePlace, 0, 101, 0, 0, 0, 0, 0, 0);
		add(0, closeButton, 0, 0, 100, -1, -1, 20, 0, 0);
		add(1, progressBar, 0, 0, 100, -1, -1, 20, 0, 0);
	}

	void openCurrentGroup() {
		int selIndex = templateList.getSelectedIndex();
		if (selIndex != -1) openGroup(selIndex);
	}

	private void openGroup(int groupNo) {
		if (!templatePlace.isVisible()) templatePlace.show();
		// Loads only on first selection; a failed load leaves the slot null, so selecting the
		// group again retries.
		if (structures[groupNo] == null) {
			String loadingError = loadGroup(groupNo);
			// repaint lets paint show the error flag that loadGroup has just set.
			if (loadingError != null) { System.out.println(loadingError); repaint(); return; }
		}
		insertGroup(groupNo);
	}

	private void insertGroup(int groupNo) {
		// noPaint holds off painting while the DrawPlace is rebuilt, and the buffered repaint at
		// the end draws the finished result once.
		this.templatePlace.noPaint = true;
		this.templatePlace.gm_destroy(0);
		this.templatePlace.setStructure(this.structures[groupNo], 95);
		this.templatePlace.gm_parseGroups();
		this.templatePlace.fs_init(DrawPlace.fs_STANDART);
		this.templatePlace.noPaint = false;
		this.templatePlace.show(); this.templatePlace.realBufferedRepaint();
	}

	private String loadGroup(int groupNo) {
		// File names sit at odd indices, so group 1 uses templateGroupNames[3].
		String address = templatesPath + templateGroupNames[groupNo * 2 + 1];
		this.stateLoadingError = false;
		this.loadingState = true;
		loadingLabel.setText("Loading " + templateGroupNames[groupNo * 2]);
		templateList.disable(); closeButton.hide(); progressBar.show();
		try {
			DataInputStream di = new UniConnection(null, UniConnection.URL_CONNECTION).load(address);
			Structure ts = new Structure();
			// Passing this panel as the EventHandler routes read's progress events to handleEvent.
			ts.read(di, this);
			structures[groupNo] = ts;
			progressBar.hide(); templateList.enable(); closeButton.show();
			this.loadingState = false;
			return null;
		} catch (IOException ioe) {
			// Controls are restored as on success, and the drawing area is hidden so only the
			// error indicator shows.
			progressBar.hide(); templateList.enable(); closeButton.show();
			this.loadingState = false;
			this.stateLoadingError = true;
			this.templatePlace.hide();
			return "Unable to load template group.\nGroup: " +
					templateGroupNames[groupNo * 2] +
					"\nFile: " + address + "\nReason: " + ioe;
		}
	}

	private void showLoadingControls() {
		templateList.disable(); closeButton.hide(); progressBar.show();
	}

	private void hideLoadingControls() {
		progressBar.hide(); templateList.enable(); closeButton.show();
	}

	/**
	 * Pairs of display name and file name relative to templatesPath; replaced when the constructor
	 * receives a template spec.
	 */
	String [] templateGroupNames = {
		"Rings",			"rings.mol",
		"Chains",			"chains.mol", 
		"Groups",			"groups.mol", 
		"Aromatics",		"aromatics.mol", 
		"Bases",			"bases.mol", 
		"Bicyclics",		"bicyclics.mol",
		"C-groups",			"c-groups.mol", 
		"Crown ethers",		"ethers.mol", 
		"Polycyclics",		"polycyclics.mol", 
		"Protecting groups","protecting.mol"
	};

	/**
	 * Drawn by paint beside the red dot after a failed load.
	 */
	static String ERROR_LOADING_TEMPLATES_MESSAGE	= "无法装载模板。";

	private StructureEditor structureEditor;
	private String templatesPath;
	private int templateCnt;
	private boolean loadingState, stateLoadingError;
	private Button closeButton;
	private ProgressBar progressBar;
	private Label loadingLabel;
	private List templateList;
	Structure [] structures;
	DrawPlace templatePlace;

}
