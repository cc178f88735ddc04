package com.fenlebex.reallocker;

/**
 * A cell of the 3x3 pattern grid: row (first) and column (second).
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

	private final int first;
	private final int second;

	private CodePair(int first, int second) {
		this.first = first;
		this.second = second;
	}

	public static CodePair of(int first, int second) {
		return sCells[first][second];
	}

	public int getFirst() {
		return first;
	}

	public int getSecond() {
		return second;
	}
}
