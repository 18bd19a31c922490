/*
 * Checks the drawing board's tools end to end. Each test gets a fresh host started with
 * allowSubstructure set to TRUE, clicks and drags at board pixels, and presses toolbar buttons by
 * id. It then checks the atoms, bonds, charges and MOL text that result. Field initialisers start
 * the applet before each test and close disposes its windows after, so tests share no state. Atoms
 * are looked up by the point they sit at.
 */
package jalnorio.StructureDrawing;

import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.Scrollbar;
import java.awt.TextField;
import java.awt.event.AdjustmentEvent;

import org.junit.After;
import org.junit.Test;

import jalnorio.rwt.ServiceWindow;

/** The drawing board's jobs, driven with the mouse through the applet as its host starts it. */
public class EditorJobsTest {
	/**
	 * JUnit makes a new instance per test, so every test starts its own applet here.
	 */
	EditorHost host = new EditorHost("allowSubstructure", "TRUE").start();
	StructureEditor editor = host.editor();

	@After public void close() { host.close(); }

	/**
	 * Looks up the atom at a board point through the board's am_get.
	 */
	Atom atomAt(int x, int y) { return host.board().am_get(x, y); }

	/**
	 * The click sets an atom, and the drag from it draws a bond to a second atom, which is element
	 * 6 by default. Clicking the bond's middle at 130,110 lifts its order to 2. Entry 10001 of
	 * corner button 40's popup then switches to up-stereo bonds for the next drag.
	 */
	@Test public void drawPlacesAtomsDrawsBondsRaisesOrderAndDrawsStereo() {
		host.click(100, 100);
		host.drag(host.board(), 100, 100, 130, 110, 160, 120);
		assertEquals(2, host.atoms().size());
		assertEquals(6, atomAt(160, 120).element.nomber);
		host.click(130, 110);
		assertEquals(2, host.links().get(0).rep);

		host.pick(editor.structureToolbar, 40, editor.drawToolbar, 10001);
		host.drag(host.board(), 100, 200, 160, 200);
		assertEquals(Link.TYPE_UP_STEREO, host.board().lm_inside(130, 200).rep);
		assertTrue(host.mol().contains("  1  1  2  0  0\r\n"));
	}

	/**
	 * Button 50 opens the element table. Pressing Fe closes it and names recent button 51 Fe, so
	 * the next click draws atomic number 26. After button 1007 is chosen, pressing 51 again must
	 * still draw Fe.
	 */
	@Test public void elementTableDrawsWithChosenElementAndRecentButtonShowsIt() {
		host.press(editor.atomToolbar, 50);
		ServiceWindow table = editor.tableWindow;
		assertTrue(table.isShowing());
		host.pressButton(EditorHost.find(table, Button.class, "Fe"));
		assertFalse(table.isShowing());
		assertEquals("Fe", editor.atomToolbar.getButton((short) 51).getName());
		host.click(200, 200);
		assertEquals(26, atomAt(200, 200).element.nomber);

		host.press(editor.atomToolbar, 1007);
		host.press(editor.atomToolbar, 51);
		host.click(300, 200);
		assertEquals(26, atomAt(300, 200).element.nomber);
	}

	/**
	 * The first atom is the default carbon and the second is Fe. Fe starts at charge 2, which
	 * matches the first entry of its valence list, {2, 3}. With tool 43, one click gives carbon +1
	 * and steps Fe to 3. With tool 44, two clicks bring carbon to -1 while Fe stays at 3.
	 */
	@Test public void chargeCyclesNonMetalAndStepsMetalValence() {
		host.click(100, 100);
		host.press(editor.atomToolbar, 50);
		host.pressButton(EditorHost.find(editor.tableWindow, Button.class, "Fe"));
		host.click(200, 100);
		assertEquals(2, atomAt(200, 100).charge);
		host.press(editor.structureToolbar, 43);
		host.click(100, 100);
		host.click(200, 100);
		assertEquals(1, atomAt(100, 100).charge);
		assertEquals(3, atomAt(200, 100).charge);
		host.press(editor.structureToolbar, 44);
		host.click(100, 100);
		host.click(100, 100);
		host.click(200, 100);
		host.click(200, 100);
		assertEquals(-1, atomAt(100, 100).charge);
		assertEquals(3, atomAt(200, 100).charge);
	}

	/**
	 * The two drags make the chain 100-160-220, and then delete tool 41 is chosen. Clicking the
	 * end atom leaves two atoms, and clicking the remaining bond at 130,100 removes it with both
	 * its atoms. Next, a lasso over 80..200 by 80..130 is clicked inside, which deletes only the
	 * first pair and keeps the bond at 300,300.
	 */
	@Test public void deleteRemovesAtomBondAndLassoedGroup() {
		host.drag(host.board(), 100, 100, 160, 100);
		host.drag(host.board(), 160, 100, 220, 100);
		host.press(editor.structureToolbar, 41);
		host.click(220, 100);
		assertEquals(2, host.atoms().size());
		host.click(130, 100);
		assertEquals(0, host.atoms().size());

		host.drag(host.board(), 100, 100, 160, 100);
		host.drag(host.board(), 300, 300, 360, 300);
		host.press(editor.structureToolbar, 41);
		host.drag(host.board(), 80, 80, 200, 80, 200, 130, 80, 130);
		host.click(130, 100);
		assertEquals(2, host.atoms().size());
		assertNotNull(atomAt(360, 300));
	}

	/**
	 * With move tool 42, dragging the atom at 160,100 to 180,140 moves only that atom. The lasso
	 * then spans 80..220 by 80..170 and holds 100,100 and 180,140. Dragging from 100,100 to
	 * 150,150 shifts both by 50,50, so the moved atom ends at 230,190, while the pair at 300,300
	 * stays put.
	 */
	@Test public void moveDragsAtomAndLassoedGroup() {
		host.drag(host.board(), 100, 100, 160, 100);
		host.drag(host.board(), 300, 300, 360, 300);
		host.press(editor.structureToolbar, 42);
		host.drag(host.board(), 160, 100, 170, 120, 180, 140);
		assertNotNull(atomAt(180, 140));
		host.drag(host.board(), 80, 80, 220, 80, 220, 170, 80, 170);
		host.drag(host.board(), 100, 100, 120, 130, 150, 150);
		assertNotNull(atomAt(150, 150));
		assertNotNull(atomAt(230, 190));
		assertNotNull(atomAt(300, 300));
	}

	/**
	 * Four lone atoms and a bond are drawn, and the bond joins atoms 5 and 6 and is clicked once.
	 * Entries 9000 to 9003 of the popup behind corner 46 set the four atoms to A, Q, an H0 atom
	 * and an atom list; the list dialog's field already holds C,Cl,Br. Entry 9004's dialog is
	 * cancelled and leaves the label as it was. Entry 8001 makes the bond aromatic, and its first
	 * atom keeps one link.
	 */
	@Test public void queryAtomsAndBondsAreWrittenToBothMolForms() {
		for (int x = 100; x <= 400; x += 100) host.click(x, 100);
		host.drag(host.board(), 100, 200, 160, 200);
		host.click(130, 200);
		host.pick(editor.structureToolbar, 46, editor.anyAtomToolbar, 9000);
		host.click(100, 100);
		host.pick(editor.structureToolbar, 46, editor.anyAtomToolbar, 9001);
		host.click(200, 100);
		host.pick(editor.structureToolbar, 46, editor.anyAtomToolbar, 9002);
		host.click(300, 100);
		host.pick(editor.structureToolbar, 46, editor.anyAtomToolbar, 9003);
		host.click(400, 100);
		ServiceWindow list = host.window("Can be any atom of:");
		assertEquals("C,Cl,Br", EditorHost.find(list, TextField.class, null).getText());
		host.pressButton(EditorHost.find(list, Button.class, "Ok"));
		assertFalse(list.isShowing());
		host.pick(editor.structureToolbar, 46, editor.anyAtomToolbar, 9004);
		host.click(400, 100);
		host.pressButton(EditorHost.find(host.window("Cannot be any of:"), Button.class, "Cancel"));
		assertEquals("A", atomAt(100, 100).label);
		assertEquals("Q", atomAt(200, 100).label);
		assertTrue(atomAt(300, 100).h0);
		assertEquals("[C,Cl,Br]", atomAt(400, 100).label);
		host.pick(editor.structureToolbar, 45, editor.anyBondToolbar, 8001);
		host.click(130, 200);
		assertEquals(Link.TYPE_AR, host.links().get(0).rep);
		assertEquals(1, host.links().get(0).first.linkCnt);

		// Both the plain MOL text and the ACD form must carry every query, each in its own
		// notation.
		String mol = host.mol();
		assertTrue(mol, mol.contains(" Q   0  0  0  0") && mol.contains("A    4\r\n[C,Cl,Br]\r\n") && mol.contains("  5  6  4  0"));
		assertTrue(mol, mol.contains(" C   0  0  0  1  0  0  1"));
		String acd = (String) host.call("getACDMolDescription");
		assertTrue(acd, acd.contains(" A   0") && acd.contains(" L   0") && acd.contains("  5  6  1  0"));
		assertTrue(acd, acd.contains("3,H0\r\n") && acd.contains("4,L,[C,Cl,Br]\r\n") && acd.contains("5,6,AROMA\r\n"));
	}

	/**
	 * Nine clicks make nine atoms. Button 20 undoes one and button 21 redoes it. Ten undos in a
	 * row stop at 3 atoms, so the history runs out before all ten are used.
	 */
	@Test public void undoAndRedoKeepSevenSteps() {
		for (int i = 0; i < 9; i++) host.click(60 + 40 * i, 100);
		host.press(editor.doToolbar, 20);
		assertEquals(8, host.atoms().size());
		host.press(editor.doToolbar, 21);
		assertEquals(9, host.atoms().size());
		for (int i = 0; i < 10; i++) host.press(editor.doToolbar, 20);
		assertEquals(3, host.atoms().size());
	}

	/**
	 * Starts from a 50-pixel bond. Zoom button 31 is refused at this size, so the length stays
	 * exactly 50. Button 30 makes it about 65, and 31 then brings it back to about 50, within 1.
	 */
	@Test public void zoomScalesAndRefusesZoomOutOfSmallDrawing() {
		host.drag(host.board(), 100, 100, 150, 100);
		host.press(editor.zoomToolbar, 31);
		assertEquals(50, host.links().get(0).getSize(), 0);
		host.press(editor.zoomToolbar, 30);
		assertEquals(65, host.links().get(0).getSize(), 1);
		host.press(editor.zoomToolbar, 31);
		assertEquals(50, host.links().get(0).getSize(), 1);
	}

	/**
	 * The delete tool is chosen before New (button 10), yet the next click must draw a carbon, so
	 * New also brings back the drawing tool.
	 */
	@Test public void newClearsBoardAndDrawingStartsAgain() {
		host.drag(host.board(), 100, 100, 150, 100);
		host.press(editor.structureToolbar, 41);
		host.press(editor.fileToolbar, 10);
		assertEquals(0, host.atoms().size());
		host.click(200, 200);
		assertEquals(6, atomAt(200, 200).element.nomber);
	}

	/**
	 * Places atoms near both edges and zooms in. The scrollbar is then raised by 20 with the event
	 * the bar itself would send, which must move the first atom left.
	 */
	@Test public void scrollbarShiftsDrawing() {
		host.click(60, 100);
		host.click(500, 100);
		host.press(editor.zoomToolbar, 30);
		int x = host.atoms().get(0).x;
		Scrollbar bar = editor.hScroller;
		EditorHost.onEdt(() -> {
			bar.setValue(bar.getValue() + 20);
			bar.dispatchEvent(new AdjustmentEvent(bar, AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED, AdjustmentEvent.UNIT_INCREMENT, bar.getValue()));
		});
		EditorHost.settle();
		assertTrue(host.atoms().get(0).x < x);
	}

	/**
	 * Clicks on the bond's middle cycle its order 2, 3, then back to 1. With down-stereo (10002),
	 * one click sets TYPE_DOWN_STEREO and a second swaps the ends, so first changes. The plain
	 * entry 10000 then turns it back into a single bond whose first atom has one link.
	 */
	@Test public void clickOnBondCyclesOrderFlipsStereoAndNormalTypeUndoesStereo() {
		host.drag(host.board(), 100, 100, 200, 100);
		Link bond = host.links().get(0);
		for (int rep : new int[] {2, 3, 1}) {
			host.click(150, 100);
			assertEquals(rep, bond.rep);
		}
		host.pick(editor.structureToolbar, 40, editor.drawToolbar, 10002);
		host.click(150, 100);
		assertEquals(Link.TYPE_DOWN_STEREO, bond.rep);
		Atom first = bond.first;
		host.click(150, 100);
		assertNotSame(first, bond.first);
		host.pick(editor.structureToolbar, 40, editor.drawToolbar, 10000);
		host.click(150, 100);
		assertEquals(1, bond.rep);
		assertEquals(1, bond.first.linkCnt);
	}
}
