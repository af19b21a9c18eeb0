/*
 * A Panel that runs one Downloader and reports the result to the screen given as listener, while
 * painting a white box with an animated 16 px icon and a percentage. load records whether the
 * reply is XML and starts a Downloader with this dialog as its ProgressListener. onStateChanged
 * keeps the byte counts; on success it stores the data and, for XML, the tree from parse, then
 * notifies the listener. tick advances the icon frame and starts cancelling; paint and onKey do
 * nothing while the dialog is silent.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.util.Hashtable;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

import net.norvovo.controller.AppConfig;

/**
 * Loads one request and tells its screen the outcome: "download_completed" (the bytes, and the
 * parsed document when the reply is XML), "download_error", or "cancel_completed" after "Hủy".
 */
public final class LoadingDialog extends Panel implements ProgressListener {
   private Downloader downloader;
   private boolean silent;
   private boolean xml;
   private boolean cancelling;
   private byte[] bytes;
   /**
    * Set only for an XML reply that parsed; raw replies leave it as it was.
    */
   private PropertyMap document;
   /**
    * total and current come from state 2 and feed the percentage in paint.
    */
   private int total;
   private int current;
   /**
    * frame picks one of six icon cells (0 to 5); tick collects elapsed milliseconds until the next
    * frame.
    */
   private int frame = 0;
   private int tick = 0;

   public LoadingDialog(String text, Screen listener) {
      super(text, listener, "", null, null, "Hủy", "download_canceled", null);
   }

   /**
    * A silent load paints nothing and leaves the keys with the screen.
    */
   public final void setSilent(boolean silent) {
      this.silent = silent;
   }

   public final void load(String url, String method, String body, boolean xml, boolean blocking,
         Hashtable headers, boolean allowCache) {
      this.xml = xml;
      // Each call builds a new Downloader that reports back through onStateChanged.
      this.downloader = new Downloader(this);
      this.downloader.allowCache = allowCache;
      this.downloader.setRequest(url, method, headers);
      this.downloader.start();
   }

   public final PropertyMap getDocument() {
      return this.document;
   }

   public final byte[] getBytes() {
      return this.bytes;
   }

   public final void onStateChanged(int state, int total, int current) {
      // States follow ProgressListener; state 1 and any other code are ignored.
      if (state == 2) {
         this.total = total;
         this.current = current;
      } else if (state == 3) {
         this.bytes = this.downloader.getData();
         // A parse failure turns success into "download_error", although the raw bytes remain
         // readable through getBytes.
         if (this.xml) {
            try {
               this.document = parse(this.bytes);
            } catch (Exception e) {
               e.printStackTrace();
               this.listener.onCall("download_error", null);
               return;
            }
         }
         this.listener.onCall("download_completed", null);
      } else if (state == 4) {
         this.listener.onCall("download_error", null);
      } else if (state == 7) {
         this.listener.onCall("cancel_completed", null);
      }
   }

   /**
    * Builds the tree and returns its document element. Whitespace-only text is skipped.
    */
   static PropertyMap parse(byte[] data) throws Exception {
      PropertyMap holder = new PropertyMap();
      DocumentNavigator navigator = new DocumentNavigator(holder);
      navigator.reset();
      KXmlParser parser = new KXmlParser();
      parser.setInput(new ByteArrayInputStream(data), "UTF-8");
      // Each START_TAG enters a child element with its attributes (null when it has none), each
      // END_TAG leaves it, and non-whitespace text is appended to the open element.
      for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
         if (event == XmlPullParser.START_TAG) {
            Hashtable attributes = null;
            if (parser.getAttributeCount() > 0) {
               attributes = new Hashtable();
               for (int i = 0; i < parser.getAttributeCount(); i++) {
                  attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
               }
            }
            navigator.enter(parser.getName(), attributes);
         } else if (event == XmlPullParser.END_TAG) {
            navigator.leave();
         } else if (event == XmlPullParser.TEXT && !parser.isWhitespace()) {
            navigator.appendText(parser.getText());
         }
      }
      // holder only wraps the tree, so its first child is the document element; "<r></r>" yields
      // an r element with no children.
      return holder.tagAt(0);
   }

   /**
   * Once "Hủy" has been answered with showDialog, the next tick cancels the download.
   */
   public final void tick(int delta) {
      if (this.visible && !this.cancelling) {
         this.cancelling = true;
         this.downloader.cancel();
      }
      this.tick += delta;
      // With 50 ms ticks the count goes 50, 100, 150, and only 150 exceeds 100, so the frame moves
      // every third tick, about 150 ms, and the six frames cycle in about 900 ms. Any remainder
      // above 100 is dropped.
      if (this.tick > 100) {
         ++this.frame;
         if (this.frame > 5) {
            this.frame = 0;
         }
         this.tick = 0;
      }
   }

   public final void onKey(int keyCode) {
      // While silent, no key reaches the Panel, so the screen below keeps them.
      if (!this.silent) {
         super.onKey(keyCode);
      }
   }

   public final void paint(Painter g) {
      if (this.silent) {
         return;
      }
      if (!this.painted) {
         this.painted = true;
      }

      g.setColor(16777215);
      g.fillRect(super.x, super.y, super.width, super.height);
      g.setColor(6146805);
      g.drawRect(super.x, super.y, super.width, super.height);
      g.translate(super.x, super.y);
      int textX = Resources.paddingWide.left + 20;
      int textY = Resources.paddingWide.top;
      // The clip is a 16x16 cell centred vertically, and the icon strip is shifted left by frame ×
      // 16 so only one cell shows; frame 3 shifts it by 48 px.
      g.setClip(Resources.paddingWide.left, (super.height - 16) / 2, 16, 16);
      g.drawImage(Resources.iconSmall, Resources.paddingWide.left
         - (this.frame << 4), (super.height - 16) / 2, 0);
      // In translated coordinates the screen's top-left corner is at (-x, -y), so this clip covers
      // the whole screen again.
      g.setClip(-super.x, -super.y, AppConfig.screenWidth, AppConfig.screenHeight);
      String text = this.cancelling ? "Đang hủy ..." : "Đang tải ...";
      // A percentage appears only while not cancelling and once the total is known; 3000 of 12000
      // bytes shows 25%, and Math.min keeps it at 100 or below.
      if (!this.cancelling && this.total > 0) {
         text = text + " " + Math.min(100, this.current * 100 / this.total) + "%";
      }
      // Text starts 20 px right of the left padding, clear of the 16 px icon.
      font.drawTextAligned(g, text, textX, textY, 0);
      // The translation is undone first so the soft keys paint in screen coordinates.
      g.translate(-super.x, -super.y);
      this.paintSoftKeys(g);
   }
}
