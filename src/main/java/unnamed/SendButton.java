/*
 * Panel shown while a message is sent. send() starts an SmsSender thread, tick() advances a
 * six-frame icon animation, and paint() draws a bordered white box with the current frame and a
 * fixed label. Key presses are ignored.
 */
package unnamed;

import net.norvovo.controller.AppConfig;

public final class SendButton extends Panel implements ProgressListener {

   private int frame = 0;
   private int tick = 0;
   public String title = "";
   public String message = "";


   public SendButton(String title, Screen parent, int value) {
      super(title, parent, "", "", null, "", "", null);
      super.setValue(value);
   }

   public final void onKey(int keyCode) {
   }

   /**
    * Each time the running total passes 100 the next frame is shown, cycling 0 to 5; leftover time
    * is discarded.
    */
   public final void tick(int delta) {
      this.tick += delta;
      if(this.tick > 100) {
         ++this.frame;
         if(this.frame > 5) {
            this.frame = 0;
         }

         this.tick = 0;
      }

   }

   public final void paint(Painter g) {
      if(!this.painted) {
         this.painted = true;
      }

      g.setColor(16777215);
      g.fillRect(super.x, super.y, super.width, super.height);
      g.setColor(6146805);
      g.drawRect(super.x, super.y, super.width, super.height);
      g.translate(super.x, super.y);
      int textX = Resources.paddingWide.left + 20;
      int textY = Resources.paddingWide.top;
      // A 16×16 clip window shows one cell of the icon strip, and shifting the image left by frame
      // × 16 picks the cell: frame 3 shifts it 48 px.
      g.setClip(Resources.paddingWide.left, (super.height - 16) / 2, 16, 16);
      g.drawImage(Resources.iconSmall, Resources.paddingWide.left
         - (this.frame << 4), (super.height - 16) / 2, 0);
      // Coordinates are translated at this point, so the full-screen clip starts at -x, -y.
      g.setClip(-super.x, -super.y, AppConfig.screenWidth, AppConfig.screenHeight);
      font.drawTextAligned(g, "Gửi tin ...", textX, textY, 0);
      g.translate(-super.x, -super.y);
      this.paintSoftKeys(g);
   }

   /**
    * Stores number in title and keyword in message. Sending runs on its own SmsSender thread.
    */
   public final void send(String number, String keyword, String message) {
      Thread thread = new SmsSender(message, number, super.listener);
      this.title = number;
      this.message = keyword;
      thread.start();
   }

   public final void onStateChanged(int state, int total, int current) {
   }
}
