/*
 * Scrolls the owner's scrollView horizontally by a fixed offset when run, so the scroll can be
 * handed off to run later.
 */
package tj.proj.org.aprojectemployee.views;

class ScrollRunnable implements Runnable{
    final CreationDateTimePicker owner;
    final int offset;
    ScrollRunnable(CreationDateTimePicker creationDateTimePicker, int scrollOffset) {
        owner = creationDateTimePicker;
        offset = scrollOffset;
    }
    @Override
    public void run() {
        // The offset was fixed when this runnable was made, so a value that changes later does not
        // affect it.
        owner.scrollView.scrollBy(offset,0);
    }
}
