package jalnorio.StructureDrawing;

import java.awt.Button;
import java.awt.Component;
import java.awt.Event;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;

import jalnorio.rwt.MuscatEvent;

/**
 * The periodic table window's panel, and the element data: symbols and common valences of elements
 * 1 (H) to 103 (Lr). An element's index is its place in ElementShortName, its atomic number less
 * one.
 */
public class ElementsPanel extends Panel {

	/**
	 * Index i holds the symbol of atomic number i + 1. Valences must keep the same order and
	 * length, 103 entries.
	 */
	static final String[] ElementShortName = {
		"H", "He", "Li", "Be", "B", "C", "N", "O", "F", "Ne",
		"Na", "Mg", "Al", "Si", "P", "S", "Cl", "Ar", "K", "Ca",
		"Sc", "Ti", "V", "Cr", "Mn", "Fe", "Co", "Ni", "Cu", "Zn",
		"Ga", "Ge", "As", "Se", "Br", "Kr", "Rb", "Sr", "Y", "Zr",
		"Nb", "Mo", "Tc", "Ru", "Rh", "Pd", "Ag", "Cd", "In", "Sn",
		"Sb", "Te", "I", "Xe", "Cs", "Ba", "La", "Ce", "Pr", "Nd",
		"Pm", "Sm", "Eu", "Gd", "Tb", "Dy", "Ho", "Er", "Tm", "Yb",
		"Lu", "Hf", "Ta", "W", "Re", "Os", "Ir", "Pt", "Au", "Hg",
		"Tl", "Pb", "Bi", "Po", "At", "Rn", "Fr", "Ra", "Ac", "Th",
		"Pa", "U", "Np", "Pu", "Am", "Cm", "Bk", "Cf", "Es", "Fm",
		"Md", "No", "Lr"
	};

	/**
	 * Common valences (oxidation states) of each element in rising order; position 1 of a list is
	 * its first entry. Noble gases have 0.
	 */
	static final int[][] Valences = {
		{1}, {0}, {1}, {2}, {3}, {2, 4}, {3, 5}, {2}, {1}, {0},
		{1}, {2}, {3}, {4}, {3, 5}, {2, 4, 6}, {1, 3, 5, 7}, {0}, {1}, {2},
		{3}, {2, 3, 4}, {2, 3, 4, 5}, {2, 3, 6}, {2, 3, 4, 6, 7}, {2, 3}, {2, 3}, {2, 3}, {1, 2}, {2},
		{3}, {2, 4}, {3, 5}, {2, 4, 6}, {1, 3, 5, 7}, {0}, {1}, {2}, {3}, {4},
		{3, 5}, {2, 3, 4, 5, 6}, {4, 6, 7}, {2, 3, 4, 6, 8}, {2, 3, 4}, {2, 4}, {1}, {2}, {3}, {2, 4},
		{3, 5}, {2, 4, 6}, {1, 3, 5, 7}, {0}, {1}, {2}, {3}, {3, 4}, {3, 4}, {3},
		{3}, {2, 3}, {2, 3}, {3}, {3, 4}, {3}, {3}, {3}, {2, 3}, {2, 3},
		{3}, {4}, {5}, {2, 3, 4, 5, 6}, {2, 4, 6, 7}, {2, 3, 4, 6, 8}, {2, 3, 4, 6}, {2, 4}, {1, 3}, {1, 2},
		{1, 3}, {2, 4}, {3, 5}, {2, 4}, {1, 3, 5, 7}, {0}, {1}, {2}, {3}, {4},
		{4, 5}, {3, 4, 5, 6}, {3, 4, 5, 6}, {3, 4, 5, 6}, {3, 4, 5, 6}, {3}, {3, 4}, {3}, {3}, {2, 3},
		{2, 3}, {2, 3}, {3}
	};

	private StructureEditor structureEditor;

	/**
	 * Lays one button per element out as the periodic table, 18 groups wide; lanthanides and
	 * actinides take the two rows under it.
	 */
	public ElementsPanel(StructureEditor structureEditor) {
		this.structureEditor = structureEditor;
		// GridLayout fills cells in the order they are added, row by row: 9 rows of 18, so 162
		// cells in all.
		setLayout(new GridLayout(9, 18));
		setFont(new Font("Helvetica", Font.PLAIN, 10));
		Component[] cells = new Component[9 * 18];
		// For example, B (5) lands in row 1, column 12, and Hf (72) in row 5, column 3, which
		// leaves column 2 of rows 5 and 6 empty. La (57) lands in row 7, column 2.
		for (int z = 1; z <= ElementShortName.length; z++) {
			int row, col;
			if (z <= 2) { row = 0; col = (z == 1) ? 0 : 17; }
			else if (z <= 18) {
				row = (z <= 10) ? 1 : 2;
				int k = z - ((row == 1) ? 3 : 11);
				// The first two elements of a row take columns 0 and 1. The rest shift right by 10
				// so the row ends under He; Ne (k = 7) lands in column 17.
				col = (k < 2) ? k : k + 10;
			}
			else if (z <= 54) { row = (z <= 36) ? 3 : 4; col = z - ((row == 3) ? 19 : 37); }
			else if (z >= 57 && z <= 71) { row = 7; col = z - 57 + 2; }
			else if (z >= 89) { row = 8; col = z - 89 + 2; }
			else {
				row = (z < 87) ? 5 : 6;
				int k = z - ((row == 5) ? 55 : 87);
				// Past Cs and Ba, k runs from 17 to 31, so k - 14 gives columns 3 to 17.
				col = (k < 2) ? k : k - 14;
			}
			cells[row * 18 + col] = new Button(AtomToShort(z));
		}
		// Every empty cell gets a Label so that each later button keeps its place in the grid.
		for (int i = 0; i < cells.length; i++) add(cells[i] != null ? cells[i] : new Label());
	}

	/**
	 * A click on an element sends the editor SELECT_ELEMENT with the element's index.
	 */
	public boolean action(Event e, Object arg) {
		// Returning false leaves events from anything other than a button unhandled by this panel.
		if (!(e.target instanceof Button)) return false;
		MuscatEvent event = new MuscatEvent(this, MuscatEvent.SELECT_ELEMENT, e, this);
		// The button's label is its symbol, which maps to an atomic number and then to an index;
		// Fe gives 25.
		event.intValue1 = AtomToIndex(ShortToAtom((String) arg));
		return structureEditor.handleEvent(event);
	}

	static int AtomToIndex(int atomicNumber) { return atomicNumber - 1; }

	static int IndexToAtom(int index) { return index + 1; }

	/**
	 * atomicNumber must be between 1 and 103.
	 */
	static String AtomToShort(int atomicNumber) { return ElementShortName[AtomToIndex(atomicNumber)]; }

	/**
	 * Case is ignored, since MOL files carry symbols upper-case; -1 for a symbol that is no element.
	 */
	static int ShortToAtom(String symbol) {
		for (int i = 0; i < ElementShortName.length; i++)
			if (ElementShortName[i].equalsIgnoreCase(symbol)) return IndexToAtom(i);
		return -1;
	}

	/**
	 * The valence at a position of the element's list, 0 outside it.
	 */
	static int GetValence(int index, int position) {
		// Position is 1-based, and index must lie inside the table. For Fe (index 25, {2, 3}),
		// position 1 gives 2 and position 3 gives 0.
		if (position < 1 || position > Valences[index].length) return 0;
		return Valences[index][position - 1];
	}

	/**
	 * The position itself when it is in the list, 1 past its end, the last one below 1; -1 for an
	 * index outside the table.
	 */
	static int nextValenceIndex(int index, int position) {
		if (index < 0 || index >= Valences.length) return -1;
		// Positions wrap around: for Fe, position 3 gives 1 and position 0 gives 2.
		if (position > Valences[index].length) return 1;
		if (position < 1) return Valences[index].length;
		return position;
	}
}
