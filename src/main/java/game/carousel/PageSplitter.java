package game.carousel;

public class PageSplitter implements PositionListener {
    private int[] xCounts;
    private int[] yCounts;
    private RingNavigator[] pages;
    private int pageSize;
    private int pageCount;

    public PageSplitter(int totalItems, int itemsPerPage) {
        this.pageCount = totalItems / itemsPerPage;
        if (totalItems % itemsPerPage != 0) {
            this.pageCount++;
        }
        this.xCounts = new int[this.pageCount];
        this.yCounts = new int[this.pageCount];
        this.pageSize = itemsPerPage;
    }

    public void setPages(RingNavigator[] pages) {
        this.pages = pages;
    }

    public void setPosition(int x, int y) {
        fillCounts(x, this.xCounts);
        fillCounts(y, this.yCounts);
        if (this.pages != null) {
            for (int i = 0; i < this.pages.length; i++) {
                this.pages[i].moveTo(this.xCounts[i], this.yCounts[i]);
            }
        }
    }

    private void fillCounts(int globalIndex, int[] outCounts) {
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
