/*
 * Turns stored string arrays into pages of laid-out text and reads them back in order. After setup
 * supplies the wrapper and sizes, loadPage wraps and paginates each entry of one stored array,
 * giving one row of pages per entry, and rewinds to the first page. Callers read with
 * currentBlock, hasNext and advance until releasePages drops the pages.
 */
package app.text;

import java.util.Hashtable;

/**
 * Stores paged text by id, prepares it against a wrapper and keeps a read
 * cursor over the resulting pages so callers can stream content one page at a
 * time.
 */
public class Pager {
    private Hashtable lines = new Hashtable();
    private TextWrapper wrapper;
    private int width;
    private int pageHeight;
    private TextLayout[][] pages;
    private int pageRow;
    private int pageCol;

    public void putLine(int id, String[] text) {
        Integer key = new Integer(id);
        lines.put(key, text);
    }

    public int getLineCount(int id) {
        Integer key = new Integer(id);
        // An id that was never stored gives null from the table, so the length access throws
        // NullPointerException.
        return ((String[]) lines.get(key)).length;
    }

    public String[] getLines(int id) {
        Integer key = new Integer(id);
        return (String[]) lines.get(key);
    }

    public String getLine(int id, int index) {
        return getLines(id)[index];
    }

    /**
     * Sets the wrapper, the line width and the page height used by loadPage.
     */
    public void setup(TextWrapper wrapper, int width, int pageHeight) {
        this.wrapper = wrapper;
        this.width = width;
        this.pageHeight = pageHeight;
    }

    public void loadPage(int id) {
        int count = getLineCount(id);
        pages = new TextLayout[count][];
        for (int i = 0; i < count; i++) {
            String block = normalizeNewlines(getLine(id, i));
            TextLayout[] layouts = wrapBlock(block);
            pages[i] = layouts;
        }
        pageRow = 0;
        pageCol = 0;
    }

    protected String normalizeNewlines(String source) {
        // Each '/' in a stored entry becomes a newline, which the wrapper treats as a forced line
        // break.
        return source.replace('/', '\n');
    }

    protected TextLayout[] wrapBlock(String text) {
        TextLayout layout = wrapper.wrap(text, width);
        return wrapper.paginate(layout, pageHeight);
    }

    public boolean hasNext() {
        int rows = pages.length;
        // The read position is at the end only when it sits on the last page of the last row.
        int lastPageIndex = pages[rows - 1].length;
        if (pageRow == rows - 1 && pageCol == lastPageIndex - 1) {
            return false;
        }
        return true;
    }

    public void advance() {
        int rowLength = pages[pageRow].length;
        pageCol++;
        // Past the last page of a row, moves to the first page of the next row.
        if (pageCol >= rowLength) {
            pageCol = 0;
            pageRow++;
        }
    }

    public void releasePages() {
        pages = null;
    }

    public TextLayout currentBlock() {
        return pages[pageRow][pageCol];
    }
}
