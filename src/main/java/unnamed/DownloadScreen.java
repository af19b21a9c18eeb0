/*
 * Screen that shows an optional downloaded image above a text field. open() fills the list and,
 * when a URL is given, starts a load whose completion arrives in onCall(), where the bytes become
 * the image. A Back command while the load is pending is recorded in the payload and carried out
 * by handleCommand() once the load finishes or fails. Otherwise Back returns to the parent at
 * once.
 */
package unnamed;

import net.norvovo.controller.AppConfig;
import net.norvovo.controller.navigation.Navigator;

public class DownloadScreen extends Screen implements MenuListener {

   private ItemListView list;
   private ImageView imageItem;
   private TextFieldItem form;
   /**
    * False while an image load is pending; decides whether Back leaves now or waits.
    */
   protected boolean downloaded;


   public DownloadScreen() {
      super.addListener(this);
      super.payload = new Payload();
      this.list = new ItemListView(Resources.itemHeight + 10 + 2, AppConfig.screenHeight - (Resources.listHeight + 10) - 2, this);
      this.list.resetStep(30);
      // Selection stops at the first and last item instead of wrapping around.
      this.list.disableWrap();
      this.imageItem = new ImageView();
      this.form = new TextFieldItem();
      this.list.selectFirst();
      this.list.layout();
      this.setLeftAction(new MenuCommand(2, "Trở lại"));
   }

   public final void open(String title, String downUrl, String formText) {
      this.list.items.clear();
      if(downUrl != null && !downUrl.trim().equals("")) {
         this.list.addItem(this.imageItem);
         this.downloaded = false;
         // 9999 is the value onCall() later matches on the dialog to recognise this load's
         // completion.
         this.startLoading(downUrl, "GET", null, false, true, false, 9999);
      } else {
         this.downloaded = true;
      }

      this.form.setText(formText);
      this.list.addItem(this.form);
      this.list.resetScroll();
      this.list.layout();
      this.list.reset(0);
      this.setTitle(title);
   }

   public void onCall(String event, Object[] data) {
      if(event.equals("download_completed")) {
         // A completion for a dialog with any other value is ignored.
         if(super.dialog.getValue() == 9999) {
            byte[] bytes = ((LoadingDialog)super.dialog).getBytes();
            this.imageItem.loadImage(bytes);
            this.downloaded = true;
            this.list.layout();
            this.clearDialog();
            this.handleCommand();
            return;
         }
      } else if(event.equals("download_error")) {
         // A failed load leaves the image empty but still releases a pending Back.
         this.downloaded = true;
         this.clearDialog();
         this.handleCommand();
         return;
      }

   }

   protected void handleCommand() {
      switch(super.payload.code) {
      case 1:
         this.reset();
         // Setting the code to -1 keeps a later call from navigating a second time.
         super.payload.code = -1;
         Navigator.getInstance().show(super.parent);
      default:
      }
   }

   public final void reset() {
      this.imageItem.clearImage();
      this.list.items.clear();
      this.list.resetScroll();
      this.list.layout();
   }

   public final void paintContent(Painter g) {
      this.list.paint(g);
   }

   public boolean keyPressed(int key) {
      // The base screen gets each key first; only keys it does not handle move the list selection.
      if(super.keyPressed(key)) {
         return true;
      } else {
         return this.list.handleKey(key);
      }
   }

   public void handleCommand(Payload2 detail) {
      if(detail.getValue() instanceof MenuCommand
         && ((MenuCommand)detail.getValue()).getId() == 2) {
         if(!this.downloaded) {
            // Code 1 defers leaving until onCall() sees the load end and calls handleCommand().
            super.payload.set(1, null);
         } else {
            this.reset();
            Navigator.getInstance().show(super.parent);
         }
      }

   }

   public final void tick(int elapsed) {
      super.tick(elapsed);
      if(this.list != null) {
         // The list's scroll easing and item ticks advance on each tick.
         this.list.update(elapsed);
      }

   }
}
