/*
 * Checks Element's chemistry rules and Structure's MOL reader and writers without any UI. The
 * label helper rebuilds an atom's board text from getHName, getIndex, updateCharge with
 * getReversed, and isValid, so the label tests pin down how bonds, links, charge and valence
 * position combine. The MOL tests read one sample through read. They compare the editor's own MOL
 * (getMolContent(true)) with the ACD form (getMolContent(false)) and check a read-write-read round
 * trip.
 */
package jalnorio.StructureDrawing;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import org.junit.Test;

/** The element rules behind the atom labels, and MOL writing and reading. */
public class RulesTest {

	/**
	 * The label the board shows for an atom: symbol, H with its count, charge; "!" marks the red
	 * cross of an invalid atom. Metals are asked at valence position 1, as drawn atoms are.
	 */
	static String label(int nomber, int bonds, int links, int charge, boolean chargeSet) {
		Element e = new Element(nomber);
		// Non-metals are queried at position 0; metals at 1. For example, Fe with no bonds then
		// reads Fe2+.
		int position = e.metal() ? 1 : 0;
		String index = e.getIndex(bonds, links, charge, position, chargeSet, false);
		// When chargeSet is false, updateCharge derives the charge; for example, B with 4 bonds
		// gives -1. getReversed turns that charge into the shown sign text, here 'B-'.
		String shown = e.getReversed(e.updateCharge(bonds, links, charge, position, chargeSet, false));
		// getIndex and getReversed can return null; such a null adds nothing to the label.
		return e.getHName(bonds, links, charge, position, chargeSet, false) + (index == null ? "" : index)
			+ (shown == null ? "" : shown) + (e.isValid(bonds, links, charge, position, chargeSet, false) ? "" : "!");
	}

	@Test public void carbonHydrogenAndBoronTakeHydrogensOrDerivedCharge() {
		// Arguments are element number, bonds, links, charge and chargeSet. C with one bond gets
		// three H. Five bonds on C derive a minus and make the atom invalid.
		assertEquals("CH3", label(6, 1, 1, 0, false));
		assertEquals("C", label(6, 4, 4, 0, false));
		assertEquals("C+", label(6, 3, 3, 1, true));
		assertEquals("C-!", label(6, 5, 4, 0, false));
		assertEquals("HH", label(1, 0, 0, 0, false));
		assertEquals("H-!", label(1, 2, 2, 0, false));
		assertEquals("B-", label(5, 4, 4, 0, false));
	}

	@Test public void nitrogenOxygenFluorineChargesAddHydrogens() {
		// A set +1 on bare N fills it to NH4+. With no charge set, four bonds on N derive a plus.
		assertEquals("NH4+", label(7, 0, 0, 1, true));
		assertEquals("N+", label(7, 4, 4, 0, false));
		assertEquals("N!", label(7, 5, 5, 0, true));
		assertEquals("NH2+!", label(7, 4, 4, 2, true));
		assertEquals("OH", label(8, 1, 1, 0, false));
		assertEquals("O-", label(8, 1, 1, -1, true));
		assertEquals("FH", label(9, 0, 0, 0, false));
	}

	@Test public void phosphorusSulfurAndHalogensPickValenceBandByBonds() {
		assertEquals("PH", label(15, 2, 2, 0, false));
		assertEquals("P", label(15, 5, 4, 0, false));
		assertEquals("P-", label(15, 6, 6, 0, false));
		assertEquals("SH", label(16, 1, 1, 0, false));
		assertEquals("S", label(16, 4, 3, 0, false));
		assertEquals("S+", label(16, 5, 4, 0, false));
		assertEquals("S", label(16, 6, 4, 0, false));
		assertEquals("ClH", label(17, 0, 0, 0, false));
		assertEquals("Cl+", label(17, 4, 4, 0, false));
		assertEquals("Br", label(35, 5, 5, 0, false));
		assertEquals("I", label(53, 7, 6, 0, false));
		assertEquals("Cl!", label(17, 7, 7, 0, false));
	}

	@Test public void metalsTakeChargeFromValenceAndStepThroughTheirValences() {
		// Fe with no bonds shows its first valence as charge 2+. Nine links over zero bonds makes
		// it invalid. Ne shows nothing beyond its symbol.
		assertEquals("Fe2+", label(26, 0, 0, 0, false));
		assertEquals("Fe+", label(26, 1, 1, 0, false));
		assertEquals("Fe2+!", label(26, 0, 9, 0, false));
		assertEquals("Ne", label(10, 0, 0, 0, false));
		Element iron = new Element(26);
		// Stepping on from index 2 gives a position whose charge is 3. From 3 the step wraps to 1,
		// and from 0 it goes to 2. Element 200 has no valences, so the step gives -1.
		assertEquals(3, iron.updateCharge(0, 0, 0, iron.nextValenceIndex(2), false, true));
		assertEquals(1, iron.nextValenceIndex(3));
		assertEquals(2, iron.nextValenceIndex(0));
		assertEquals(-1, new Element(200).nextValenceIndex(1));
		assertEquals(0, ElementsPanel.GetValence(ElementsPanel.AtomToIndex(26), 0));
	}

	@Test public void symbolsAreFoundWhateverTheirCaseAndQueryLettersAreNoElements() {
		// getNomber ignores case, so CL and Cl both give 17. The query letters A, Q, L and NL give
		// -1, while getName returns mixed case.
		assertEquals(17, Element.getNomber("CL"));
		assertEquals(17, Element.getNomber("Cl"));
		assertEquals(103, Element.getNomber("LR"));
		for (String query : new String[] {"A", "Q", "L", "NL"}) assertEquals(-1, Element.getNomber(query));
		assertEquals("Cl", new Element(17).getName());
	}

	/**
	 * Six atoms and seven bonds with CRLF lines. N charge code 3 reads as +1 and O code 5 as -1.
	 * The hydrogen count field 1 on the third atom, C, reads as h0. The A blocks label atom 4 (Q)
	 * OEt and atom 5 (L) [C,N]. Bond types 4, 5 and 8, topologies 1 and 2, and stereo 1 and 6 give
	 * the seven link kinds checked below.
	 */
	static final String MOL = "title\r\n  prog\r\n\r\n  6  7  0  0  0  0  0  0  0  0  4\r\n"
		+ "    0.0000    0.0000    0.0000 N   0  3  0  0  0  0  0  0  0\r\n"
		+ "    1.0000    0.0000    0.0000 O   0  5  0  0  0  0  0  0  0\r\n"
		+ "    2.0000    0.0000    0.0000 C   0  0  0  1  0  0  1  0  0\r\n"
		+ "    3.0000    0.0000    0.0000 Q   0  0  0  0  0  0  0  0  0\r\n"
		+ "    4.0000    0.0000    0.0000 L   0  0  0  0  0  0  0  0  0\r\n"
		+ "    5.0000    0.0000    0.0000 C   0  0  0  0  0  0  0  0  0\r\n"
		+ "  1  2  4  0  0  0  0\r\n  2  3  5  0  0  0  0\r\n  3  4  8  0  0  0  0\r\n"
		+ "  4  5  1  0  0  1  0\r\n  5  6  1  0  0  2  0\r\n  6  1  1  1  0  0  0\r\n  1  3  1  6  0  0  0\r\n"
		+ "A    4\r\nOEt\r\nA    5\r\n[C,N]\r\n$$$$\r\n";

	static Structure read(String mol) throws IOException {
		Structure s = new Structure();
		// Converted to ISO-8859-1, so each char becomes one byte for the DataInputStream.
		s.read(new DataInputStream(new ByteArrayInputStream(mol.getBytes("ISO-8859-1"))), null);
		return s;
	}

	/**
	 * In multiline mode, removes the three leading coordinate columns and the space after them
	 * from each atom line, so round trips are compared without coordinates.
	 */
	static String withoutCoordinates(String mol) { return mol.replaceAll("(?m)^( *-?[0-9]+\\.[0-9]+){3} ", ""); }

	@Test public void molReadsChargesH0LabelsAndQueryAndStereoBonds() throws IOException {
		Structure s = read(MOL);
		Atom[] atoms = s.getAtoms();
		assertEquals(1, atoms[0].charge);
		assertEquals(-1, atoms[1].charge);
		assertTrue(atoms[2].h0);
		assertEquals("OEt", atoms[3].label);
		assertNull(atoms[3].element);
		assertEquals("[C,N]", atoms[4].label);
		int[] reps = new int[7];
		for (int i = 0; i < 7; i++) reps[i] = s.getLinks()[i].rep;
		assertArrayEquals(new int[] {Link.TYPE_AR, Link.TYPE_SD, Link.TYPE_ANY, Link.TYPE_RN, Link.TYPE_CH,
			Link.TYPE_UP_STEREO, Link.TYPE_DOWN_STEREO}, reps);
		// Atom 1 is on three bonds: 1-2, 6-1 and 1-3.
		assertEquals(3, atoms[0].linkCnt);
		s.add(read(MOL));
		// Adding a second copy doubles the counts line to 12 atoms and 14 bonds.
		assertTrue(s.getMolContent(true).contains("\r\n 12 14  0"));
	}

	@Test public void ownMolKeepsQueriesAsCodesAndReadsBackTheSame() throws IOException {
		String own = read(MOL).getMolContent(true);
		// The own writer keeps the title and counts but writes its own program line.
		assertTrue(own, own.startsWith("title\r\n  -editor.example-  \r\n\r\n  6  7  0  0  0  0  0  0  0  0  4\r\n"));
		assertTrue(own, own.contains("\r\n    0.0000   -8.9990    0.0000 N   0  3  0") && own.contains(" O   0  5  0") && own.contains(" C   0  0  0  1  0  0  1"));
		// Atoms come out in reverse order (input k becomes 7-k), so the labels move to A 2 and A
		// 3, and the L symbol is not written.
		assertTrue(own, own.contains("A    2\r\n[C,N]\r\nA    3\r\nOEt\r\n$$$$\r\n") && !own.contains(" L   0"));
		assertTrue(own, own.contains("  6  5  4  0") && own.contains("  5  4  5  0") && own.contains("  4  3  8  0"));
		// The ring bond 4-5 and the chain bond 5-6, renumbered to 3-2 and 2-1, keep their topology
		// codes.
		assertTrue(own, own.contains("  3  2  1  0  2  1  0") && own.contains("  2  1  1  0  2  2  0"));
		// Stereo up on 6-1 and down on 1-3 survive as 1 6 and 6 4.
		assertTrue(own, own.contains("  1  6  1  1") && own.contains("  6  4  1  6"));
		// Write, read, write again gives identical text once coordinates are stripped.
		assertEquals(withoutCoordinates(own), withoutCoordinates(read(read(own).getMolContent(true)).getMolContent(true)));
	}

	@Test public void acdMolNamesQueriesInDataFields() throws IOException {
		String acd = read(MOL).getMolContent(false);
		// In the ACD form the aromatic bond 6-5 is written as type 1, and its kind moves to the
		// QBONDS field as AROMA.
		assertTrue(acd, acd.contains("  6  5  1  0  2  0  0"));
		assertTrue(acd, acd.contains(" OEt 0") && acd.contains(" L   0"));
		// QAMARK1 holds atom 4, the renumbered third C, with H0; QAMARKS counts that single mark.
		assertTrue(acd, acd.contains(">  <QAMARK1>\r\n4,H0\r\n") && acd.contains(">  <QAMARKS>\r\n1\r\n"));
		// QATOMS counts two labelled atoms: atom 2 keeps the symbol L with its list [C,N], and
		// atom 3 carries OEt.
		assertTrue(acd, acd.contains("2,L,[C,N]\r\n") && acd.contains("3,OEt\r\n") && acd.contains(">  <QATOMS>\r\n2\r\n"));
		for (String q : new String[] {"6,5,AROMA", "5,4,S/D", "4,3,ANY", "3,2,RING", "2,1,CHAIN"}) assertTrue(acd, acd.contains(q + "\r\n"));
		assertTrue(acd, acd.contains(">  <QBONDS>\r\n5\r\n"));
	}

	@Test(expected = ArrayIndexOutOfBoundsException.class)
	public void bondToAMissingAtomFailsTheRead() throws IOException {
		// The bond line names atom 3 after only two atoms were declared, and reading it runs past
		// the atom array.
		read("t\r\n\r\n\r\n  2  1\r\n"
			+ "    0.0000    0.0000    0.0000 C   0  0  0  0  0  0  0  0  0\r\n"
			+ "    1.0000    0.0000    0.0000 C   0  0  0  0  0  0  0  0  0\r\n  1  3  1  0  0  0  0\r\n");
	}
}
