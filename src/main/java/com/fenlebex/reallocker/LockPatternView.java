/*
 * Draws nine circles over a three by three split of the padded area and turns touches into an
 * ordered list of cells. A down event clears the old pattern, and moves add cells from every
 * historical and current point. On up, the listener gets a copy of the list, so it may keep that
 * copy while the view goes on reusing its own. Drawing reads the same list plus the live finger
 * position. The display mode picks the path colour, and stealth mode hides the path unless the
 * mode is Wrong. Across a restart, the view saves the pattern as a string and the mode's ordinal.
 */
package com.fenlebex.reallocker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * The 3x3 pattern grid. A stroke that passes over a cell adds it (a cell skipped over in a straight
 * line is added too). The listener hears the start, each added cell and, when the finger lifts, the
 * whole pattern as a list of CodePair (row, column).
 */
public class LockPatternView extends View {
	/**
	 * Ordered cells of the current stroke. Each cell is added at most once, so the list never
	 * holds more than nine.
	 */
	private final ArrayList<CodePair> pattern = new ArrayList<CodePair>(9);
	private PatternCallback onPatternListener;
	private DisplayMode displayMode = DisplayMode.Correct;
	private boolean inputEnabled = true;
	private boolean inStealthMode = false;
	private boolean tactileFeedbackEnabled = true;
	/**
	 * Last finger position during a move; inProgressX of -1 means no stroke is in progress, which
	 * turns off the trailing line in onDraw.
	 */
	private float inProgressX = -1;
	private float inProgressY = -1;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LockPatternView(Context context) {
		this(context, null);
	}

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Round caps give the path lines rounded ends at the cell centres.
		paint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void setOnPatternListener(PatternCallback onPatternListener) {
		this.onPatternListener = onPatternListener;
	}

	public void setInStealthMode(boolean inStealthMode) {
		this.inStealthMode = inStealthMode;
	}

	public void setTactileFeedbackEnabled(boolean tactileFeedbackEnabled) {
		this.tactileFeedbackEnabled = tactileFeedbackEnabled;
	}

	public void setDisplayMode(DisplayMode displayMode) {
		this.displayMode = displayMode;
		invalidate();
	}

	/**
	 * Also resets the mode to Correct, so a Wrong mark goes away with the pattern.
	 */
	public void clearPattern() {
		pattern.clear();
		displayMode = DisplayMode.Correct;
		invalidate();
	}

	public void enableInput() {
		inputEnabled = true;
	}

	private float cellWidth() {
		// A third of the width inside the padding; a 330px wide view with 15px padding on each
		// side has 100px cells.
		return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
	}

	private float cellHeight() {
		return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
	}

	private float centerX(int column) {
		// With those 100px cells and 15px left padding, column 1 is centred at 15 + 100 + 50 =
		// 165.
		return getPaddingLeft() + column * cellWidth() + cellWidth() / 2f;
	}

	private float centerY(int row) {
		return getPaddingTop() + row * cellHeight() + cellHeight() / 2f;
	}

	/**
	 * Adds the cell under (x, y) if the point is near its centre and the cell is not used yet; a
	 * cell that lies halfway between the last cell and this one is added first.
	 */
	private CodePair detectAndAddHit(float x, float y) {
		// The int cast truncates towards zero, so a point 10px left of the padding gives column 0
		// rather than -1, and the distance check below rejects it.
		int column = (int) ((x - getPaddingLeft()) / cellWidth());
		int row = (int) ((y - getPaddingTop()) / cellHeight());
		// A hit must lie within 35% of a cell's size from its centre on both axes, which is 35px
		// for 100px cells, so touches near cell edges add nothing.
		if (column < 0 || column > 2 || row < 0 || row > 2
				|| Math.abs(x - centerX(column)) > cellWidth() * 0.35f
				|| Math.abs(y - centerY(row)) > cellHeight() * 0.35f) {
			return null;
		}
		CodePair cell = CodePair.of(row, column);
		// Cells are interned, so contains finds a repeat by identity.
		if (pattern.contains(cell)) {
			return null;
		}
		if (!pattern.isEmpty()) {
			CodePair last = pattern.get(pattern.size() - 1);
			int dRow = row - last.getRow();
			int dColumn = column - last.getColumn();
			// Both steps even means the last cell and this one are two apart or level on each
			// axis, with a cell halfway between. From (0,0) to (2,2) this adds (1,1), and from
			// (0,0) to (0,2) it adds (0,1). A neighbour move such as (0,0) to (1,2) adds nothing.
			// Java gives -2 % 2 == 0, so reverse strokes count as well.
			if (dRow % 2 == 0 && dColumn % 2 == 0) {
				CodePair gap = CodePair.of(last.getRow() + dRow / 2, last.getColumn() + dColumn / 2);
				if (!pattern.contains(gap)) {
					// The skipped cell goes in before the hit cell, so the list follows the
					// stroke's order, and it gets its own haptic pulse.
					addCell(gap);
				}
			}
		}
		addCell(cell);
		return cell;
	}

	private void addCell(CodePair cell) {
		pattern.add(cell);
		if (tactileFeedbackEnabled) {
			// These flags make the vibration happen even when the view or global setting turns
			// haptic feedback off; only tactileFeedbackEnabled decides.
			performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
					HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING
							| HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
		}
	}

	/**
	 * Adds what lies under (x, y) and tells the listener; the first cell of a stroke also starts
	 * the pattern.
	 */
	private void handleTouchAt(float x, float y) {
		// Read before the hit is added, because adding makes the list non-empty.
		boolean first = pattern.isEmpty();
		if (detectAndAddHit(x, y) != null && onPatternListener != null) {
			if (first) {
				onPatternListener.onPatternStart();
			}
			// Passes the live list rather than a copy, and one call covers both cells when a
			// skipped cell was filled in.
			onPatternListener.onPatternCellAdded(pattern);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false for the down event refuses the whole gesture, so no move or up events
		// follow.
		if (!inputEnabled || !isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Clearing also resets the mode to Correct, so a new stroke starts fresh after a wrong
			// one.
			clearPattern();
			handleTouchAt(event.getX(), event.getY());
			// A down that misses every cell reports a clear instead of a start.
			if (pattern.isEmpty() && onPatternListener != null) {
				onPatternListener.onPatternCleared();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Historical points are replayed first, so a fast stroke still hits cells it passed
			// between two events.
			for (int i = 0; i < event.getHistorySize(); i++) {
				handleTouchAt(event.getHistoricalX(i), event.getHistoricalY(i));
			}
			handleTouchAt(event.getX(), event.getY());
			inProgressX = event.getX();
			inProgressY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			// Only the x coordinate is reset, because onDraw checks only inProgressX.
			inProgressX = -1;
			if (!pattern.isEmpty() && onPatternListener != null) {
				// The copy keeps the listener's list intact when the next down clears this one.
				onPatternListener.onPatternDetected(new ArrayList<CodePair>(pattern));
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			inProgressX = -1;
			clearPattern();
			if (onPatternListener != null) {
				onPatternListener.onPatternCleared();
			}
			break;
		// Other actions are not consumed and skip the redraw.
		default:
			return false;
		}
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// In stealth mode a Correct path is hidden, but a Wrong pattern is still shown, in red.
		boolean showPath = !inStealthMode || displayMode == DisplayMode.Wrong;
		int pathColor = displayMode == DisplayMode.Wrong ? Color.RED : Color.WHITE;
		float radius = Math.min(cellWidth(), cellHeight()) * 0.15f;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(radius / 3f);
		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 3; column++) {
				// Used cells take the path colour only when the path is shown, so stealth mode
				// draws all nine in grey.
				boolean used = showPath && pattern.contains(CodePair.of(row, column));
				paint.setColor(used ? pathColor : Color.GRAY);
				canvas.drawCircle(centerX(column), centerY(row), radius, paint);
			}
		}
		if (showPath && !pattern.isEmpty()) {
			paint.setColor(pathColor);
			paint.setStrokeWidth(radius / 2f);
			for (int i = 1; i < pattern.size(); i++) {
				CodePair from = pattern.get(i - 1);
				CodePair to = pattern.get(i);
				canvas.drawLine(centerX(from.getColumn()), centerY(from.getRow()),
						centerX(to.getColumn()), centerY(to.getRow()), paint);
			}
			// While a move is in progress, this draws the line from the last cell to the finger.
			if (inProgressX >= 0) {
				CodePair last = pattern.get(pattern.size() - 1);
				canvas.drawLine(centerX(last.getColumn()), centerY(last.getRow()), inProgressX, inProgressY, paint);
			}
		}
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		// The pattern is turned into a string with LockSettingsStore.pairsToString, and
		// onRestoreInstanceState reads it back with stringToPairs.
		return new SavedState(super.onSaveInstanceState(), LockSettingsStore.pairsToString(pattern),
				displayMode.ordinal());
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// The cast expects the state that onSaveInstanceState above produced.
		SavedState ss = (SavedState) state;
		super.onRestoreInstanceState(ss.getSuperState());
		pattern.clear();
		for (Object cell : LockSettingsStore.stringToPairs(ss.serializedPattern)) {
			pattern.add((CodePair) cell);
		}
		// The ordinal maps back through DisplayMode's declaration order, so reordering that enum
		// breaks the restore of saved states.
		displayMode = DisplayMode.values()[ss.displayMode];
	}

	/**
	 * The view's state across a restart; SavedStateCreator rebuilds it from a Parcel.
	 */
	static class SavedState extends BaseSavedState {
		/**
		 * Android finds the Parcelable creator through this public static field named CREATOR.
		 */
		public static final Parcelable.Creator<SavedState> CREATOR = new SavedStateCreator();
		final String serializedPattern;
		final int displayMode;

		SavedState(Parcelable superState, String serializedPattern, int displayMode) {
			super(superState);
			this.serializedPattern = serializedPattern;
			this.displayMode = displayMode;
		}

		SavedState(Parcel in) {
			// Reads in the same order writeToParcel writes: the superclass state, then the string,
			// then the int.
			super(in);
			serializedPattern = in.readString();
			displayMode = in.readInt();
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// The superclass state is written first, to match super(in) in the Parcel constructor.
			super.writeToParcel(dest, flags);
			dest.writeString(serializedPattern);
			dest.writeInt(displayMode);
		}
	}
}
