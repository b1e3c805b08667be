/*
 * Turns one position in a list into a fill count per page and passes each page's new and old
 * counts to its RingNavigator. Pages before the position's page are full, that page holds the
 * remainder and later pages are empty. setPages must be called first, or positions are ignored.
 */
package game.carousel;

public class PageSplitter implements PositionListener {
    private int[] newCounts;
    private int[] oldCounts;
    private RingNavigator[] pages;
    private int pageSize;
    private int pageCount;

    public PageSplitter(int totalItems, int itemsPerPage) {
        // Rounds up: 10 items at 4 per page give 3 pages.
        this.pageCount = totalItems / itemsPerPage;
        if (totalItems % itemsPerPage != 0) {
            this.pageCount++;
        }
        this.newCounts = new int[this.pageCount];
        this.oldCounts = new int[this.pageCount];
        this.pageSize = itemsPerPage;
    }

    public void setPages(RingNavigator[] pages) {
        this.pages = pages;
    }

    public void setPosition(int value, int previous) {
        fillCounts(value, this.newCounts);
        fillCounts(previous, this.oldCounts);
        if (this.pages != null) {
            for (int i = 0; i < this.pages.length; i++) {
                // pages must not be longer than pageCount.
                this.pages[i].moveTo(this.newCounts[i], this.oldCounts[i]);
            }
        }
    }

    private void fillCounts(int globalIndex, int[] outCounts) {
        // Index 9 with pageSize 4 gives counts 4, 4, 1.
        int currentPage = globalIndex / this.pageSize;
        int offset = globalIndex % this.pageSize;
        for (int i = 0; i < this.pageCount; i++) {
            if (i < currentPage) {
                outCounts[i] = this.pageSize;
            } else if (i == currentPage) {
                outCounts[i] = offset;
            } else {
                outCounts[i] = 0;
            }
        }
    }

    public int getPageCount() {
        return this.pageCount;
    }

    public int getPageSize() {
        return this.pageSize;
    }
}
