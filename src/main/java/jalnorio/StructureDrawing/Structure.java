/*
 * Holds a chemical structure as two arrays, atoms and links, whose null entries are free slots,
 * and converts it to and from MOL text. read replaces both arrays with ones sized exactly to the
 * file's counts and fills them from the stream, optionally reporting progress to an EventHandler.
 * getMolContent, and write through it, emits the header, the atom block, the bond block, a
 * properties section and the $$$$ terminator. Atoms are numbered from 1 while walking the array
 * from its last slot down, and every section that numbers atoms walks in that same order so the
 * numbers agree.
 */
package jalnorio.StructureDrawing;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

import jalnorio.rwt.EventHandler;
import jalnorio.rwt.MuscatEvent;
import jalnorio.rwt.Utils;

public class Structure {

	/** Header lines written before the counts line of a MOL file. */
	static String THREE_LINE_LOGO = "\r\n  -editor.example-  \r\n\r\n";

	/**
	 * Slots added when add finds no null slot; read leaves arrays with no spare slot, so the first
	 * add after a read grows them.
	 */
	final static	int ARRAY_INCREMENTATION	= 20;

	/** Format code for MOL (Molfile) content. */
	public final static int MOL	= 1;
	private static String notImplementedYet = "Not implemented yet.";

	/**
	 * Starts at the DrawPlace maximum sizes, but readMolContent replaces it with an exact-size
	 * array and add replaces it with larger copies.
	 */
	private Atom	[]	atoms = new Atom[DrawPlace.am_MAX_ATOM_CNT];
	private Link	[]	links = new Link[DrawPlace.lm_MAX_LINK_CNT];

	/**
	 * Set only by readMolContent, so it stays null for a structure that was never read.
	 */
	private	String	name;


	/**
	 * Discards all earlier atoms and links; timeWatcher may be null to skip progress events.
	 */
	public	void	read	(DataInputStream input, EventHandler timeWatcher)
		throws IOException {
		readMolContent(input, timeWatcher);
	}


	public	void	write	(DataOutputStream output, boolean muscatFormat)
		throws IOException {
		// writeBytes keeps only the low byte of each char, so only single-byte text survives
		// unchanged.
		output.writeBytes(getMolContent(muscatFormat));
	}


	public	String getMolContent	(boolean muscatFormat) {
		// The header's counts line describes the blocks after it, so the order is fixed;
		// muscatFormat picks per-atom property lines instead of the QAMARK, QATOM and QBOND data
		// fields.
		return	getHeaderMolContent(muscatFormat) +
				getAtomsMolContent(muscatFormat) +
				getBondsMolContent(muscatFormat) +
				(muscatFormat ? getAtomsPropertiesMolContent() : getNomdlPropertiesMolContent()) +
				"$$$$\r\n";
	}


	/**
	 * A full array, such as readMolContent leaves, grows by ARRAY_INCREMENTATION slots first.
	 */
	public	void	add	(Atom atom) {
		// Checking for a free slot first means Utils.addObject always has room, since
		// Arrays.copyOf pads the new tail with nulls.
		if (Utils.getObjectIndex(atoms, null) == -1) atoms = Arrays.copyOf(atoms, atoms.length + ARRAY_INCREMENTATION);
		Utils.addObject(atoms, atom);
	}


	public	void	add	(Link link) {
		if (Utils.getObjectIndex(links, null) == -1) links = Arrays.copyOf(links, links.length + ARRAY_INCREMENTATION);
		Utils.addObject(links, link);
	}


	/** Both arrays first grow by the other structure's counts. */
	public	void	add	(Structure str) {
		// Growing by the other structure's counts leaves room for all its atoms and links even
		// when this array has no free slot.
		atoms = Arrays.copyOf(atoms, atoms.length + str.countAtoms());
		links = Arrays.copyOf(links, links.length + str.countLinks());
		Utils.unite(atoms, str.getAtoms());
		Utils.unite(links, str.getLinks());
	}


	public	void	remove	(Atom atom) {
		Utils.removeObject(atoms, atom);
	}


	public	void	remove	(Link link) {
		Utils.removeObject(links, link);
	}


	public	void	remove	(Structure str) {
		Utils.substruct(atoms, str.getAtoms());
		Utils.substruct(links, str.getLinks());
	}


	public	void removeAll () {
		Utils.removeAll(atoms);
		Utils.removeAll(links);
	}


	public	int	countAtoms () {
		return	Utils.countObjects(atoms);
	}


	public	int	countLinks () {
		return	Utils.countObjects(links);
	}


	/**
	 * Both return the live arrays, not copies; add and read replace the fields, so a caller
	 * holding an old array stops seeing later changes.
	 */
	Atom	[]	getAtoms	()	{return	atoms;}
	Link	[]	getLinks	()	{return	links;}


	private String getHeaderMolContent (boolean muscatFormat) {
		// The name read from a file goes back on the first line.
		String	threeLineLogo	= (name == null ? "" : name) + THREE_LINE_LOGO;
		// Eleven three-character fields, each preset to two spaces and a zero (bytes 32, 32, 48),
		// form the counts line.
		byte	counts			[] = new byte[33];
		for (int i=0; i<11; i++) {counts[3*i]	= 32; counts[3*i+1]	= 32; counts[3*i+2]	= 48;}
		String count = String.valueOf(Utils.countObjects(atoms));
		// Right-aligns the atom count in columns 0-2: 12 atoms give offset 1, so the field reads "
		// 12". The deprecated getBytes copies the low byte of each char.
		count.getBytes(0, count.length(), counts, 3-count.length());
		count = String.valueOf(Utils.countObjects(links));
		count.getBytes(0, count.length(), counts, 6-count.length());
		if (muscatFormat) {
			int	descriptions = 0;
			// Counts labelled atoms; twice that number goes in columns 30-32, the field
			// readMolContent takes as the number of property lines.
			for (int i = atoms.length; --i>=0;) if (atoms[i] != null && atoms[i].label != null) descriptions++;
			count = String.valueOf(2*descriptions);
		} else count = "0";
		count.getBytes(0, count.length(), counts, 33-count.length());
		// The deprecated String(byte[], int) constructor with high byte 0 turns each byte into the
		// char of the same value.
		threeLineLogo += new String(counts, 0);
		return	threeLineLogo + "\r\n";
	}


	private	String getAtomsMolContent	(boolean muscatExtension) {
		String	content		= "";
		int		atomNo		= 1;
		// Walks from the last slot down and skips nulls, so the atom in the highest used slot
		// becomes atom 1.
		for (int i = atoms.length; --i>=0;)
			if (atoms[i] != null) content += atoms[i].getMolContent(atomNo++, muscatExtension);
		return	content;
	}


	private	String getAtomsPropertiesMolContent	() {
		String	propertiesContent	= "";
		int		atomNo				= 1;
		for (int i = atoms.length; --i>=0;)
			if (atoms[i] != null) propertiesContent += atoms[i].getPropertiesContent(atomNo++);
		return	propertiesContent;
	}


	/**
	 * Writes SD data fields: one QAMARK entry per atom flagged h0, one QATOM entry per atom
	 * without an element, one QBOND entry per link with a query label. The QAMARKS and QATOMS
	 * totals are written even when zero; QBONDS only when at least one query bond exists.
	 */
	private	String getNomdlPropertiesMolContent	() {
		String	propertiesContent	= "";

		int		qamarkNo	= 1;
		int		atomNo		= 1;
		// atomNo advances for every non-null atom, flagged or not, so it matches the numbering of
		// getAtomsMolContent.
		for (int i = atoms.length; --i>=0;)
			if (atoms[i] != null) {
				if (atoms[i].h0) {
					propertiesContent +=
						">  <QAMARK" + qamarkNo + ">\r\n" + atomNo + ",H0\r\n\r\n";
					qamarkNo++;
				}
				atomNo++;
			}
		propertiesContent += ">  <QAMARKS>\r\n" + (qamarkNo-1) + "\r\n\r\n";

		int atomMovNo	= 1;
		int atomRxNo	= 1;
		for (int i = atoms.length; --i>=0;)
			if (atoms[i] != null) {
				if (atoms[i].element == null) {
					String	label = atoms[i].label;
					// A label "[C,N]" becomes "L,[C,N]"; "not[C,N]" drops "not" and becomes
					// "NL,[C,N]".
					if (label.startsWith("["))		label = "L," + label;
					else
					if (label.startsWith("not["))	label = "NL," + label.substring(3);
					propertiesContent +=
						">  <QATOM" + atomRxNo + ">\r\n" + atomMovNo + "," + label + "\r\n\r\n";
					atomRxNo++;
				}
				atomMovNo++;
			}
		propertiesContent += ">  <QATOMS>\r\n" + (atomRxNo-1) + "\r\n\r\n";

		int queryBondNo = 1;
		for (int i = links.length; --i>=0;)
			if (links[i] != null) {
				String	queryLabel	= links[i].getQueryLabel();
				if (queryLabel != null) {
					propertiesContent +=
						">  <QBOND" + queryBondNo + ">\r\n" + queryLabel + "\r\n\r\n";
					queryBondNo++;
				}
			}
		if (queryBondNo != 1)
			propertiesContent += ">  <QBONDS>\r\n" + (queryBondNo-1) + "\r\n\r\n";

		return	propertiesContent;
	}


	private	String getBondsMolContent	(boolean muscatExtension) {
		String	content		= "";
		// Bonds are written in reverse array order like the atoms.
		for (int b = links.length; --b>=0;)
			if (links[b] != null)
				content += links[b].getMolContent(muscatExtension);
		return	content;
	}


	private	void readMolContent	(DataInputStream input, EventHandler timeWatcher)
		throws IOException {
		// The name line and the two following lines mirror what getHeaderMolContent writes before
		// the counts line.
		this.name = input.readLine();
		input.readLine();
		input.readLine();
		String countsLine = input.readLine();
		// Counts come from fixed columns, atoms 0-2 and bonds 3-5; new Integer throws
		// NumberFormatException on a non-numeric field.
		int atomCount				= new Integer(countsLine.substring(0,3).trim()).intValue();
		int bondCount				= new Integer(countsLine.substring(3,6).trim()).intValue();
		int propertiesLines			= 0;
		// A counts line shorter than 33 characters is read as having no property lines.
		if (countsLine.length() >= 33)
			propertiesLines			= new Integer(countsLine.substring(30,33).trim()).intValue();
		// Sized exactly to the counts, so once filled neither array has a free slot.
		this.atoms = new Atom[atomCount];
		this.links = new Link[bondCount];
		MuscatEvent muscatEvent;
		// MOL_PERSENTAGE events report progress every fourth atom or bond, 0-39 for atoms and 40-99
		// for bonds. With 20 atoms, a=8 gives 16. The division only runs inside a loop with a
		// nonzero count.
		for (int a=0; a<atomCount; a++) {
			atoms[a] = new Atom(input, MOL);
			if (timeWatcher != null && a%4 == 0) {
				muscatEvent = new MuscatEvent(timeWatcher, MuscatEvent.MOL_PERSENTAGE, null, this);
				muscatEvent.intValue = (40 * a) / atomCount;
				timeWatcher.handleEvent(muscatEvent);
			}
		}
		for (int b=0; b<bondCount; b++) {
			// Each Link is built against the already filled atoms array, so the atom block must be
			// read first.
			links[b]	= new Link(input, atoms);
			if (timeWatcher != null && b%4 == 0) {
				muscatEvent =
					new MuscatEvent(timeWatcher, MuscatEvent.MOL_PERSENTAGE, null, this);
				muscatEvent.intValue = 40 + (60 * b) / bondCount;
				timeWatcher.handleEvent(muscatEvent);
			}
		}
		// Property lines follow the bond block and are applied to the atoms just read.
		Atom.parsePropertiesLines(input, propertiesLines, MOL, atoms);
	}


}
