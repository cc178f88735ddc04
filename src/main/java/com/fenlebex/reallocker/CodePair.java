/*
 * Interns the nine grid cells in a static table, so each (row, column) exists exactly once. Cells
 * can therefore be compared by identity, and List.contains finds them without equals being
 * overridden.
 */
package com.fenlebex.reallocker;

/**
 * A cell of the 3x3 pattern grid: its row and column.
 */
public class CodePair {
	private static final CodePair[][] sCells = new CodePair[3][3];
	static {
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				sCells[i][j] = new CodePair(i, j);
			}
		}
	}

	private final int row;
	private final int column;

	private CodePair(int row, int column) {
		this.row = row;
		this.column = column;
	}

	public static CodePair of(int row, int column) {
		// Indices outside 0 to 2 throw ArrayIndexOutOfBoundsException, and no new instance is ever
		// made.
		return sCells[row][column];
	}

	public int getRow() {
		return row;
	}

	public int getColumn() {
		return column;
	}
}
