/*
 * Vertically scrolling list of ListItem rows with one selected item. layout() stacks the rows and
 * computes the content height. handleKey() moves the selection and queues scrolling in dragDelta,
 * and update(), called each tick, eases scrollOffset toward it and pushes the new offset to every
 * row. paint() draws only rows overlapping the visible window, plus a scrollbar when the content
 * is taller than the view. layout() must run after rows change and before painting or key
 * handling, since positions and heights come from it.
 */
package unnamed;

import net.norvovo.controller.AppConfig;

public class ItemListView {

   public ItemList items;
   public ListItem currentItem;
   /**
    * Pixels of content scrolled past the top of the view; update() keeps it from going negative.
    */
   protected int scrollOffset = 0;
   /**
    * Scroll still to be applied; update() adds it to scrollOffset and halves it each tick.
    */
   protected int dragDelta = 0;
   protected Screen listener;
   /**
    * Rows are drawn from top, while baseY only sets the top of the paint clip, so setBaseY() moves
    * the clip without moving the rows.
    */
   private int top;
   private int baseY;
   protected int viewHeight;
   private int thumbStart;
   private int thumbLength;
   private boolean scrollable;
   private int contentHeight;
   private boolean autoSelect = true;
   private boolean allowWrap = true;
   /**
    * Largest scroll one key press queues; by default two thirds of the screen height, so 480 gives
    * 320.
    */
   protected int maxStep;


   public ItemListView(int top, int height, Screen listener) {
      this.top = top;
      this.baseY = top;
      this.listener = listener;
      this.viewHeight = height;
      this.items = new ItemList();
      this.maxStep = (AppConfig.screenHeight << 1) / 3;
   }

   public final int getContentHeight() {
      return this.contentHeight;
   }

   public final void disableWrap() {
      this.allowWrap = false;
   }

   public final void setTop(int y) {
      this.baseY = this.top = y;
   }

   public final void setBaseY(int y) {
      this.baseY = y;
   }

   public final void resetStep(int step) {
      this.maxStep = 30;
   }

   public final void selectFirst() {
      this.currentItem = this.items.getHead();
   }

   public final void addItem(ListItem item) {
      if(this.currentItem == null) {
         this.currentItem = item;
      }

      this.items.append(item);
   }

   public final void resetScroll() {
      this.currentItem = this.items.getHead();
      if(this.currentItem != null) {
         this.currentItem.focus();
      }

      this.scrollOffset = 0;
      this.updateThumb();
      this.updateItemPositions();
   }

   public final void paint(Painter g) {
      // The clip reaches 3 px past the view, and the translate puts content at y equal to
      // scrollOffset onto top.
      g.setClip(0, this.baseY, AppConfig.screenWidth, this.viewHeight + 3);
      g.translate(0, -this.scrollOffset + this.top);

      for(ListItem node = this.items.getHead(); node != null;
         node = node.next()) {
         // Rows are in ascending y, so drawing stops at the first row starting below the view;
         // rows ending above it are skipped.
         if(node.getY() + node.getHeight() >= this.scrollOffset) {
            if(node.getY() > this.scrollOffset + this.top + this.viewHeight) {
               break;
            }

            node.paint(g, node == this.currentItem);
         }
      }

      g.translate(0, this.scrollOffset - this.top);
      // A 4-pixel track at the right edge, with the thumb drawn over it.
      if(this.scrollable) {
         g.setColor(12040119);
         g.fillRect(AppConfig.screenWidth - 4,
            this.top, 4, this.viewHeight);
         g.setColor(7697781);
         g.fillRect(AppConfig.screenWidth - 4, this.top + this.thumbStart
            , 4, this.thumbLength);
      }

      g.setClip(0, 0, AppConfig.screenWidth, AppConfig.screenHeight);
   }

   /**
    * Thumb length is the visible share of the track, and its start is the scrolled fraction of the
    * rest of the track: view 200, content 400 and offset 100 give length 100 and start 50.
    */
   private void updateThumb() {
      if(this.contentHeight != 0) {
         int t1 = FixedPoint.divFixed(this.scrollOffset, this.contentHeight - this.viewHeight);
         int t2 = FixedPoint.divFixed(this.viewHeight, this.contentHeight);
         this.thumbStart = FixedPoint.mulFixed(t1,
            FixedPoint.mulFixed(this.viewHeight, FixedPoint.scale - t2));
         this.thumbLength = FixedPoint.mulFixed(this.viewHeight, t2);
      }
   }

   private void updateItemPositions() {
      for(ListItem item = this.items.getHead(); item != null;
         item = item.next()) {
         item.setViewOffset(this.scrollOffset);
      }
   }

   public final void layout() {
      int yPos = 0;
      int count = 0;
      for(ListItem item = this.items.getHead(); item != null;
         item = item.next()) {
         ++count;
         // Every second row (2nd, 4th, ...) is striped.
         if(count % 2 == 0) {
            item.setStriped();
         }

         item.setY(yPos);
         item.setWidth(AppConfig.screenWidth);
         item.updateHeight();
         // Rows are separated by 1 px: three rows of height 20 sit at y 0, 21 and 42, and
         // contentHeight becomes 63.
         yPos += item.getHeight() + 1;
      }

      this.contentHeight = yPos;
      // Scrolls just enough to bring the selected row fully into view, lining up its bottom with
      // the view's bottom or its top with the view's top.
      if(this.currentItem != null && this.autoSelect) {
         yPos = this.currentItem.getY() + this.currentItem.getHeight();
         if(this.currentItem.getY() + this.currentItem.getHeight() > this.scrollOffset
            + this.viewHeight) {
            this.scrollOffset = yPos - this.viewHeight;
         } else if(this.currentItem.getY() < this.scrollOffset) {
            this.scrollOffset = this.currentItem.getY();
         }
      }

      if(this.contentHeight > this.viewHeight) {
         this.scrollable = true;
         this.updateThumb();
      } else {
         // Content that fits is shown unscrolled and without a scrollbar.
         this.scrollOffset = 0;
         this.scrollable = false;
      }

      this.updateItemPositions();
   }

   // -2 moves to the next item, -1 to the previous one, -16 selects the current item.
   public boolean handleKey(int key) {
      // With no rows, every key is consumed.
      if(this.currentItem == null) {
         return true;
      } else if(key == -2) {
         // The selection only moves once the current row's bottom is visible; until then the key
         // just scrolls the tall row further.
         if(this.currentItem.getY()
            + this.currentItem.getHeight() <= this.scrollOffset + this.viewHeight) {
            if(this.currentItem.next() != null) {
               this.currentItem.unfocus();
               this.currentItem = this.currentItem.next();
               this.currentItem.focus();
            } else if(this.allowWrap) {
               this.currentItem.unfocus();
               this.currentItem = this.items.getHead();
               this.currentItem.focus();
            }
         }

         int bottom;
         if((bottom = this.currentItem.getY() + this.currentItem.getHeight()) > this.scrollOffset
            + this.viewHeight) {
            int overflow;
            // Scrolling per press is capped at maxStep: an overflow of 50 with maxStep 30 queues
            // 30 now and leaves the rest to later presses.
            if((overflow = bottom - (this.viewHeight + this.scrollOffset)) > this.maxStep) {
               this.dragDelta += this.maxStep;
            } else {
               this.dragDelta += overflow;
            }
         } else if(this.currentItem.getY() < this.scrollOffset && this.allowWrap) {
            this.dragDelta -= this.scrollOffset - this.currentItem.getY();
         }

         return true;
      } else if(key == -1) {
         // Mirrors the down key: the selection moves only when the row's top is visible, and
         // upward scrolling is capped at maxStep.
         if(this.currentItem.getY() >= this.scrollOffset) {
            if(this.currentItem.previous() != null) {
               this.currentItem.unfocus();
               this.currentItem = this.currentItem.previous();
               this.currentItem.focus();
            } else if(this.allowWrap) {
               this.currentItem.unfocus();
               this.currentItem = this.items.getTail();
               this.currentItem.focus();
            }
         }

         int bottom = this.currentItem.getY() + this.currentItem.getHeight();
         int yOff;
         if(this.currentItem.getY() < this.scrollOffset) {
            if((yOff = this.scrollOffset - this.currentItem.getY())
               > this.maxStep) {
               this.dragDelta -= this.maxStep;
            } else {
               this.dragDelta -= yOff;
            }
         } else if(bottom > this.scrollOffset + this.viewHeight
            && this.allowWrap) {
            this.dragDelta += bottom - (this.viewHeight + this.scrollOffset);
         }

         return true;
      } else if(key == -16) {
         this.listener.onCall("Item_Select", new Object[] {
               this.currentItem});
         return true;
      } else {
         // Other keys return false so the owning screen can handle them.
         return false;
      }
   }

   public final int getViewHeight() {
      return this.viewHeight;
   }

   public final void reset(int dragDelta) {
      this.scrollOffset = 0;
      this.updateItemPositions();
      this.updateThumb();
   }

   /**
    * Each call applies dragDelta and then halves it, with Java division rounding toward zero, so
    * 30 scrolls by 30, 15, 7, 3 and 1 over five ticks unless stopped.
    */
   public final void update(int key) {
      if(this.dragDelta != 0) {
         this.scrollOffset += this.dragDelta;
         this.dragDelta /= 2;
         if(this.scrollOffset < 0) {
            this.scrollOffset = 0;
         }

         this.updateThumb();
         // Pending scroll is dropped as soon as the selected row's bottom is inside the view;
         // dragDelta is only set after handleKey has checked that a row is selected.
         if(this.currentItem.getY() + this.currentItem.getHeight()
            <= this.scrollOffset + this.viewHeight) {
            this.dragDelta = 0;
         }

         this.updateItemPositions();
      }

      for(ListItem node = this.items.getHead(); node != null;
         node = node.next()) {
         // Every row ticks with the value passed in, whether or not scrolling happened.
         node.tick(key);
      }

   }
}
