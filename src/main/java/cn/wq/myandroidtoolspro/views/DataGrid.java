/*
 * A scrollable table view that draws a fixed column-title row, a numbered row-header column and a
 * clipped grid of string cells, all with its own Canvas calls. setData stores the rows
 * (SparseArray position 0 holds the titles) and the cumulative column right edges, then
 * updateLayout turns them into header and content rectangles, scroll limits and scroll bar sizes;
 * onSizeChanged reruns it once the real size is known. Touches go through a gesture detector:
 * drags and flings move the shared scrollX/scrollY offsets, and taps or long presses select a data
 * row and notify the listeners. onDraw reads those offsets, works out which columns and rows are
 * visible, and paints only those.
 */
package cn.wq.myandroidtoolspro.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import cn.wq.myandroidtoolspro.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.ManifestUtils;

public class DataGrid extends View {
	/*
	 * 
	 * 
	 * 列头------- 右 下
	 * ---------------------
	 * 行头 | 内容 | 右
	 * ---------------------
	 * 下
	 * 
	 * 
	 */
	private int rowHeaderWidth = 25;
	/**
	 * Height in pixels of the title row and of every data row; like the other sizes it starts as
	 * dp or sp and is converted in the constructor.
	 */
	private int cellHeight = 22;
	private Paint headerPaint;
	private Paint textPaint;
	private Paint gridPaint;
	private Paint borderPaint;
	private Paint selectPaint;
	private Rect columnHeaderRect = new Rect();
	private Rect rowHeaderRect = new Rect();
	private Rect contentRect = new Rect();

	/**
	 * Rows are addressed by position, not key: valueAt(0) is the title row and valueAt(i + 1) is
	 * data row i.
	 */
	private SparseArray<ArrayList<String>> data;
	/**
	 * Cumulative right edge of each column in pixels, measured from the left of the content area;
	 * the last entry is the full table width.
	 */
	private List<Integer> columnEdges;

	private int viewWidth;
	private int viewHeight;

	private int padding = 6;
	private int textSize = 14;
	private int scrollBarWidth = 4;

	/**
	 * Both offsets are zero or negative, in the range [-maxScroll, 0], and are added to every
	 * drawing position.
	 */
	private float scrollX;//X轴移动距离
	private float scrollY;//Y轴移动距离
	private float maxScrollX;
	private float maxScrollY;
	private int contentHeight;
	private float horizontalScale;//整个视图的宽度和滚动范围之比。
	private float verticalScale;//整个视图的高度和滚动范围之比。
	private float hScrollBarLength;//水平滚动条长度
	private float vScrollBarLength;//垂直滚动条长度
	private int columnCount;
	private int rowCount;
	private Scroller scroller;
	private GestureDetectorCompat gestureDetector;
	private int minColumnWidth = 200;

	private OnLongPressListener longPressListener;
	private OnSelectChangedListener selectChangedListener;

	public DataGrid(Context context) {
		this(context, null);
	}

	public DataGrid(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DataGrid(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		// Makes sure onDraw is called, since the view has no children and paints everything
		// itself.
		setWillNotDraw(false);

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Example: 22 dp at density 2.0 gives 44 px; the int cast truncates any fraction.
		cellHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, cellHeight, metrics);
		rowHeaderWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rowHeaderWidth, metrics);
		textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, metrics);
		padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, padding, metrics);
		scrollBarWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, scrollBarWidth, metrics);
		minColumnWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, minColumnWidth, metrics);

		headerPaint = new Paint();
		headerPaint.setColor(context.getResources().getColor(R.color.actionbar_color_light));

		int textColorPrimary = ManifestUtils.getThemeColor(context, android.R.attr.textColorPrimary);

		textPaint = new Paint();
		textPaint.setColor(textColorPrimary);
		textPaint.setTextSize(textSize);

		borderPaint = new Paint();
		borderPaint.setColor(Color.GRAY);
		borderPaint.setStyle(Paint.Style.STROKE);

		gridPaint = new Paint();
		gridPaint.setColor(Color.GRAY);
		gridPaint.setStyle(Paint.Style.FILL);

		selectPaint = new Paint();
		selectPaint.setColor(ManifestUtils.getThemeColor(context, R.attr.colorPrimary));

		// The gestureListener field is already set here, because field initialisers run right
		// after super() and before this body.
		gestureDetector = new GestureDetectorCompat(context, gestureListener);
		scroller = new Scroller(context);

	}

	/**
	 * Needs setData to have run with at least one column, since it reads
	 * columnEdges.get(columnCount - 1). Example: width 1000, row header 50, table 1500 wide gives
	 * maxScrollX 550 and horizontalScale 950/1500 ≈ 0.63.
	 */
	private void updateLayout() {

		columnHeaderRect.set(rowHeaderWidth, 0, viewWidth, cellHeight);
		rowHeaderRect.set(0, cellHeight, rowHeaderWidth, viewHeight);
		contentRect.set(rowHeaderWidth, cellHeight, viewWidth, viewHeight);

		if (columnEdges.get(columnCount - 1) <= viewWidth - rowHeaderWidth) {
			maxScrollX = 0;
		} else {
			maxScrollX = columnEdges.get(columnCount - 1) + rowHeaderWidth - viewWidth;
		}

		// rowCount includes the title row, so 11 entries of 44 px give 484 px; in a 400 px view
		// maxScrollY is 84.
		if (rowCount * cellHeight <= viewHeight) {
			maxScrollY = 0;
		} else {
			maxScrollY = rowCount * cellHeight - viewHeight;
		}

		horizontalScale = (viewWidth - rowHeaderWidth) / (float) columnEdges.get(columnCount - 1);
		// With only the title row the divisor is zero, the float result is Infinity, and
		// verticalScale < 1 fails, so no vertical bar is drawn.
		verticalScale = (viewHeight - cellHeight) / (float) ((rowCount - 1) * cellHeight);
		hScrollBarLength = horizontalScale * (viewWidth - rowHeaderWidth);
		vScrollBarLength = verticalScale * (viewHeight - cellHeight);
		contentHeight = rowCount * cellHeight;

		// Runs after the scale is computed, so a narrow table keeps its scale of at least 1 while
		// its last column is stretched to fill the view; this changes the list given to setData.
		if (columnEdges.get(columnCount - 1) < viewWidth - rowHeaderWidth) {
			columnEdges.set(columnCount - 1, viewWidth - rowHeaderWidth);
		}

		ViewCompat.postInvalidateOnAnimation(this);
	}

	/**
	 * Bars are drawn only when the matching scale is below 1, and their offsets follow the scroll:
	 * scrollX -550 at scale 0.63 puts the horizontal bar's left at 50 + 348.
	 */
	private void drawScrollBars(Canvas canvas) {
		if (horizontalScale < 1) {
			float left = rowHeaderWidth + (-scrollX) * horizontalScale;
			if (contentHeight > viewHeight - scrollBarWidth) {// 竖向滚动条会遮住横向滚动条
				canvas.drawRect(left, viewHeight - scrollBarWidth, left + hScrollBarLength, viewHeight, selectPaint);
			} else {
				// Content shorter than the view, so the bar sits just under the last row instead
				// of at the view bottom.
				canvas.drawRect(left, contentHeight, left + hScrollBarLength, contentHeight + scrollBarWidth,
						selectPaint);
			}
		}

		if (verticalScale < 1) {
			float top = cellHeight + (-scrollY * verticalScale);
			canvas.drawRect(viewWidth - scrollBarWidth, top, viewWidth, top + vScrollBarLength, selectPaint);
		}
	}

	private void drawSelection(Canvas canvas) {
		// Screen top of the selected row; Math.max below keeps the highlight from covering the
		// title row.
		float top = cellHeight * (selectedRow + 1) + scrollY;
		if (selectedRow == -1 || top <= 0) {
			return;
		}
		float right;
		if (horizontalScale < 1) {//表超出视图宽度
			right = viewWidth;
		} else {//表靠左
			right = rowHeaderWidth + columnEdges.get(columnCount - 1);
		}
		canvas.drawRect(0, Math.max(top, cellHeight), right, top + cellHeight, selectPaint);
	}

	/**
	 * row is a SparseArray position, not a key; position 0 is the title row and is never removed.
	 * The selection is cleared because positions shift after a delete.
	 */
	public void removeRow(int row) {
		if (row > 0) {
			data.delete(data.keyAt(row));
			rowCount = data.size();
			if (rowCount == 1) {//被删为空了
				rowHeaderWidth = 0;
			}
			selectedRow = -1;
			updateLayout();
		}
	}

	/**
	 * Here row is used as a key, while removeRow takes a position; only a redraw is posted, and
	 * rowCount is not recomputed.
	 */
	public void setRow(int row, ArrayList<String> rowData) {
		if (row > 0) {
			data.put(row, rowData);
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	/**
	 * @param data
	 *            SparseArray，第一个键值对是标题。
	 * @param columnEdges
	 *            每列右边缘的累计位置
	 */
	public void setData(SparseArray<ArrayList<String>> data, List<Integer> columnEdges) {
		this.data = data;
		this.columnEdges = columnEdges;
		columnCount = columnEdges.size();
		rowCount = data.size();
		if (rowCount > 1) {
			// Widens the row header to fit the text of rowCount plus padding. It never shrinks
			// here, except to 0 when only the title row is left.
			int headerWidth = (int) (textPaint.measureText(rowCount + "") + padding);
			if (headerWidth > rowHeaderWidth) {
				rowHeaderWidth = headerWidth;
			}
		} else if (rowCount == 1) {//只有标题行
			rowHeaderWidth = 0;
		}
		scrollX = 0;
		scrollY = 0;

		selectedRow = -1;
		if (selectChangedListener != null) {
			selectChangedListener.onSelectChanged(0, null);
		}
		// May run before the view is measured, with zero sizes; onSizeChanged recomputes the
		// layout later.
		updateLayout();
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		// While a fling runs, copies the Scroller position into the offsets and posts another
		// frame until computeScrollOffset returns false.
		if (scroller.computeScrollOffset()) {
			scrollX = scroller.getCurrX();
			scrollY = scroller.getCurrY();
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	public SparseArray<ArrayList<String>> getData() {
		return data;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Before setData nothing is drawn.
		if (columnCount == 0)
			return;
		drawScrollBars(canvas);

		// First column whose right edge lies past the scrolled-off width: with scrollX -300 and
		// edges 200, 450 this is column 1.
		int firstVisibleColumn = 0;
		for (int i = 0; i < columnCount; i++) {
			if (-scrollX < columnEdges.get(i)) {
				firstVisibleColumn = i;
				break;
			}
		}

		int lastVisibleColumn = columnCount;
		for (int i = 0; i < columnCount; i++) {
			// -scrollX - rowHeaderWidth + viewWidth is the content x at the view's right side; the
			// first column whose edge reaches it ends the exclusive range.
			float blankWidth = (-scrollX) - rowHeaderWidth;
			if (blankWidth + viewWidth <= columnEdges.get(i)) {
				lastVisibleColumn = i + 1;
				break;
			}
		}

		// Example: scrollY -100, cellHeight 44, viewHeight 400 gives first row 2 and ceil(456/44)
		// = 11; both are then capped at the number of data rows.
		int firstVisibleRow = (int) ((-scrollY) / cellHeight);
		int lastVisibleRow = (int) Math.ceil(((-scrollY) + viewHeight - cellHeight) / cellHeight);

		if (firstVisibleRow > rowCount - 1) {
			firstVisibleRow = rowCount - 1;
		}
		if (lastVisibleRow > rowCount - 1) {
			lastVisibleRow = rowCount - 1;
		}

		// Drawn first, so the header, text and grid lines painted afterwards lie on top of the
		// highlight.
		drawSelection(canvas);

		// 画列头

		canvas.save();
		// Clipping keeps horizontally scrolled titles out of the top-left corner above the row
		// numbers.
		canvas.clipRect(columnHeaderRect);

		for (int i = firstVisibleColumn; i < lastVisibleColumn; i++) {
			int columnLeft = rowHeaderWidth + (i == 0 ? 0 : columnEdges.get(i - 1));
			float left = columnLeft + scrollX;
			int columnWidth = columnEdges.get(i) - (i == 0 ? 0 : columnEdges.get(i - 1));
			canvas.drawRect(left, 0, left + columnWidth, cellHeight, headerPaint);
			canvas.drawRect(left, 0, left + columnWidth, cellHeight - 1, borderPaint);
			// ascent is negative, so subtracting (descent + ascent) / 2 centres the text
			// vertically in the cell.
			canvas.drawText(data.valueAt(0).get(i), left + padding, (cellHeight / 2) - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
		}
		canvas.restore();

		// 画行头

		canvas.save();
		canvas.clipRect(rowHeaderRect);

		for (int i = firstVisibleRow; i < lastVisibleRow; i++) {
			float top = cellHeight + (i * cellHeight) + scrollY;
			canvas.drawRect(0, top, rowHeaderWidth, top + cellHeight, headerPaint);
			canvas.drawRect(0, top, rowHeaderWidth - 1, top + cellHeight, borderPaint);
			// Row numbers shown to the user start at 1.
			String rowNumber = (i + 1) + "";
			canvas.drawText(rowNumber, (rowHeaderWidth - textPaint.measureText(rowNumber)) / 2, top + cellHeight / 2 - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
		}
		canvas.restore();

		// 画数据
		canvas.save();
		canvas.clipRect(contentRect);

		for (int row = firstVisibleRow; row < lastVisibleRow; row++) {
			for (int col = firstVisibleColumn; col < lastVisibleColumn; col++) {
				float left = rowHeaderWidth + scrollX + (col == 0 ? 0 : columnEdges.get(col - 1));
				// Bottom edge of data row `row`, one cellHeight below its top because the title
				// row sits above it.
				float bottom = cellHeight * 2 + (row * cellHeight) + scrollY;
				int width = columnEdges.get(col) - (col == 0 ? 0 : columnEdges.get(col - 1));

				if (data.valueAt(row + 1) != null && data.valueAt(row + 1).get(col) != null) {
					String d = data.valueAt(row + 1).get(col);

					if (d.length() > 500) {//过长的字符串不测量，只显示提示
						canvas.drawText("\"(:(:(:too long\"", left + padding, bottom - padding, textPaint);
					} else {
						// breakText gives how many leading characters fit inside the column minus
						// both paddings, so long text is cut off instead of running into the next
						// column.
						int nextClip = textPaint.breakText(d, true, width - (padding * 2), null);
						canvas.drawText(d, 0, nextClip, left + padding, // x
								bottom - cellHeight / 2 - (textPaint.descent() + textPaint.ascent()) / 2, textPaint
						);
					}
				}

				canvas.drawLine(left + width, bottom - cellHeight, left + width, bottom, gridPaint);// 右边
				canvas.drawLine(left, bottom, left + width, bottom, gridPaint);// 下面
			}
		}

		canvas.restore();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		viewWidth = w;
		viewHeight = h;

		// updateLayout reads columnEdges, so it waits until data has been set.
		if (data != null) {
			updateLayout();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// onDown returns true, so the detector receives the whole gesture.
		return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
	}

	/**
	 * Index of the selected data row, with the title row not counted; listeners receive
	 * selectedRow + 1, its SparseArray position.
	 */
	private int selectedRow = -1;//-1表示没有选择

	private final GestureDetector.SimpleOnGestureListener gestureListener =
	new GestureDetector.SimpleOnGestureListener() {

		// y is in view coordinates and is shifted by scrollY: y 150, cellHeight 44, scrollY -100
		// gives (150 - 44 + 100) / 44 = 4. Returns true only when a data row was hit.
		private boolean selectRowAt(float y) {
			boolean changed = false;
			if (y < cellHeight) {//标题行
				if (selectedRow >= 0) {
					if (selectChangedListener != null)
						selectChangedListener.onSelectChanged(0, null);
					selectedRow = -1;
					ViewCompat.postInvalidateOnAnimation(DataGrid.this);
				}
			} else {
				if (y > cellHeight * rowCount) {//数据外
					selectedRow = -1;
					changed = false;
				} else {
					selectedRow = (int) ((y - cellHeight - scrollY) / cellHeight);
					changed = true;
				}
				if (selectChangedListener != null) {
					if (changed)
						selectChangedListener.onSelectChanged(selectedRow + 1, data.valueAt(selectedRow + 1));
					else
						selectChangedListener.onSelectChanged(0, null);
				}
				ViewCompat.postInvalidateOnAnimation(DataGrid.this);
			}
			return changed;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			// Touching the view stops any running fling, so the table holds still under the
			// finger.
			scroller.forceFinished(true);
			ViewCompat.postInvalidateOnAnimation(DataGrid.this);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			scroller.forceFinished(true);
			// The bounds match the scroll clamp in onScroll, from -maxScroll up to 0;
			// computeScroll then reads the Scroller each frame.
			scroller.fling((int) scrollX, (int) scrollY,// 起点
					(int) velocityX, (int) velocityY,// 起速度
					-(int) maxScrollX, 0,// x的最小值最大值
					-(int) maxScrollY, 0// y的最小值最大值
			);
			ViewCompat.postInvalidateOnAnimation(DataGrid.this);
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			// Selects the row first; the listener fires only when a data row was hit.
			if (selectRowAt(e.getY())) {
				if (longPressListener != null && selectedRow != -1)
					longPressListener.onLongPress(
						selectedRow + 1, // row
						data.valueAt(selectedRow + 1)); // values
			}
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// distanceX is positive when the finger moves left, so subtracting it makes scrollX
			// more negative and moves the content left.
			scrollX -= distanceX;
			scrollY -= distanceY;

			if (scrollX > 0) {
				scrollX = 0;
			} else if (scrollX < -maxScrollX) {
				scrollX = -maxScrollX;
			}

			if (scrollY > 0) {
				scrollY = 0;
			} else if (scrollY < -maxScrollY) {
				scrollY = -maxScrollY;
			}
			ViewCompat.postInvalidateOnAnimation(DataGrid.this);
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			selectRowAt(e.getY());
			ViewCompat.postInvalidateOnAnimation(DataGrid.this);
			return true;
		}
	};

	public void setOnLongPressListener(OnLongPressListener listener) {
		longPressListener = listener;
	}
	
	public void setOnSelectChangedListener(OnSelectChangedListener listener) {
		selectChangedListener = listener;
	}

	/**
	 * row is the SparseArray position of the pressed row, so it is always at least 1.
	 */
	public interface OnLongPressListener {
		void onLongPress(int row, ArrayList<String> rowData);
	}

	public interface OnSelectChangedListener {
		//row 0 表示在没有选择或选的是标题
		void onSelectChanged(int row, ArrayList<String> rowData);
	}

}
