/*
 * Drives a running editor through EditorHost: each test starts a host, either with a molContent
 * param or empty, then loads MOL text through page calls. It waits until the board holds the
 * expected atom count and the editor's molContent is null again, then checks the MOL or ACD text
 * the page returns. The @After close runs on whatever host the test assigned.
 */
package jalnorio.StructureDrawing;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

/** Loading MOL text through the params and the page's methods, and the MOL the page gets back. */
public class LoadExportTest {
	/**
	 * Lines are separated by '|': a header, counts of 3 atoms and 2 bonds, then C, CL and N atoms
	 * (N with charge code 3), a single bond 1-2 and a double bond 1-3.
	 */
	static final String MOL = "|  -test-||  3  2  0  0  0  0  0  0  0  0  0|"
		+ "    0.0000    0.0000    0.0000 C   0  0  0  0  0  0  0  0  0|"
		+ "    1.0000    0.0000    0.0000 CL  0  0  0  0  0  0  0  0  0|"
		+ "    0.0000    1.0000    0.0000 N   0  3  0  0  0  0  0  0  0|"
		+ "  1  2  1  0  0  0  0|"
		+ "  1  3  2  0  0  0  0|";

	EditorHost host;

	@After public void close() { host.close(); }

	/**
	 * Ready only when both the atom count matches and molContent has been cleared, so a check
	 * cannot run on a half-loaded structure.
	 */
	void waitForAtoms(int n) { EditorHost.waitFor(() -> host.atoms().size() == n && host.editor().molContent == null); }

	@Test public void molContentParamLoadsAndOwnOutputReadsBack() {
		host = new EditorHost("molContent", MOL).start();
		waitForAtoms(3);
		String mol = host.mol();
		assertTrue(mol, mol.contains(" CL  0  0") && mol.contains(" N   0  3") && mol.contains("  2  0  2  0  0\r\n"));
		assertFalse((Boolean) host.call("hasAtomLabels"));

		// Replacing N with O reloads the page; the element numbers summed below (6+17+8) show that
		// C, Cl and O are on the board.
		host.call("setMolContent", mol.replace(" N   0  3", " O   0  0"));
		EditorHost.waitFor(() -> host.mol().contains(" O   0"));
		assertFalse((Boolean) host.call("hasAtomLabels"));
		int sum = 0;
		for (Atom a : host.atoms()) sum += a.element.nomber;
		assertEquals(6 + 17 + 8, sum);
	}

	@Test public void linearContentWithLabelLoadsAndBadContentShowsErrorWindow() {
		host = new EditorHost().start();
		// The last counts field is set to 2 and an 'A    2|OEt|' block is appended, so atom 2 is
		// loaded with the label OEt.
		host.call("setLineanMolContent", MOL.replace("  3  2  0  0  0  0  0  0  0  0  0|", "  3  2  0  0  0  0  0  0  0  0  2|") + "A    2|OEt|");
		waitForAtoms(3);
		assertTrue((Boolean) host.call("hasAtomLabels"));
		String acd = (String) host.call("getACDMolDescription");
		assertTrue(acd, acd.contains(" OEt 0") && acd.contains(",OEt\r\n"));

		// Unparsable text opens an error window and leaves the three atoms already loaded in
		// place.
		host.call("setMolContent", "no MOL here");
		EditorHost.waitFor(() -> host.window("Unable to parse MOL content.") != null);
		assertEquals(3, host.atoms().size());
	}
}
