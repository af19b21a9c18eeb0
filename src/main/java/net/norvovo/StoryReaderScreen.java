/*
 * Reads one story section at a time in a single text item inside a scrolling list. setHeaders
 * receives the section list and a starting index, and loadHeader requests that section's content.
 * On "download_completed", the text and the remembered title go on screen. Keys -8 and -4 step
 * through the sections. The back command clears the text and returns to PagedListScreen.
 */
package net.norvovo;

import java.util.Vector;

import unnamed.Screen;
import unnamed.Painter;
import unnamed.MenuCommand;
import unnamed.LoadingDialog;
import unnamed.MenuListener;
import unnamed.Resources;
import unnamed.TaggedText;
import unnamed.ItemListView;
import unnamed.TextFieldItem;
import unnamed.ScrollingTextItem;
import unnamed.Payload2;

import net.norvovo.controller.AppConfig;
import net.norvovo.controller.navigation.Navigator;

public final class StoryReaderScreen
  extends Screen
  implements MenuListener
{
  private static StoryReaderScreen instance;
  private ItemListView listView;
  private TextFieldItem content;
  private boolean loaded = false;
  /**
   * Key navigation moves index only within 0 to size-1.
   */
  private Vector headers;
  private int index;
  private String headerTitle = "";
  
  private StoryReaderScreen()
  {
    setTitle("");
    super.addListener(this);
    content = new TextFieldItem();
    content.setText("");
    listView = new ItemListView(Resources.itemHeight, AppConfig.screenHeight
        - Resources.listHeight, this);
    listView.disableWrap();
    listView.resetStep(30);
    listView.selectFirst();
    // The list holds only this one item, so scrolling moves through the story text.
    listView.addItem(content);
    listView.layout();
    setRightAction(new MenuCommand(2, "Trở lại"));
  }
  
  public final void onTick() {
    listView.resetScroll();
  }
  
  public final void handleCommand(Payload2 event) {
    if ((event.getValue() instanceof MenuCommand))
      switch (((MenuCommand) event.getValue()).getId()) {
      case 2:
        // Because the text is cleared on leaving, re-entry shows nothing until the next section
        // loads.
        content.setText("");
        Navigator.getInstance().show(
            PagedListScreen.getInstance());
        return;
      }
  }
  
  public final void paintContent(Painter g) {
    listView.paint(g);
  }
  
  private void loadHeader(int position) {
    ScrollingTextItem item = (ScrollingTextItem) headers
        .elementAt(position);
    String id = (String) item.getData();
    // The title is saved before the request and applied only when the content arrives, so the
    // title and the text change together.
    headerTitle = item.getText();
    showLoading("http://203.0.113.10/portal/content/StoryContent.xml?HeaderID=" + id, "GET", false);
  }
  
  public final boolean keyPressed(int keyCode) {
    if (super.keyPressed(keyCode)) {
      return true;
    }
    
    if (listView.handleKey(keyCode)) {
      return true;
    }
    // With no sections loaded, the key is still reported as handled.
    if ((headers == null) || (headers.size() == 0)) {
      return true;
    }
    try {
      // -8 loads the next header, -4 the previous one
      switch (keyCode) {
      case -8:
        if (index < headers.size() - 1) {
          index += 1;
          
          loadHeader(index);
        }
        break;
      case -4:
        if (index > 0) {
          index -= 1;
          
          loadHeader(index);
        }
        break;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    
    // Section keys return false even after loading a section.
    return false;
  }
  
  public static StoryReaderScreen getInstance() {
    if (instance == null)
      instance = new StoryReaderScreen();
    return instance;
  }
  
  public final void tick(int elapsed) {
    super.tick(elapsed);
    if (listView != null)
      listView.update(elapsed);
  }
  
  public final void onCall(String event, Object[] args)
  {
    if (event.equals("download_completed")) {
      TaggedText document = ((LoadingDialog) dialog)
          .getDocument();
      // This fallback text is shown if reading the document's text throws, for example when the
      // document is null.
      String text = "Có lỗi xảy ra. Xin hãy thử lại";
      try {
        text = document.getPlainText();
      } catch (Exception e) {
        e.printStackTrace();
      }
      clearDialog();
      setTitle(headerTitle);
      content.setText(text);
      listView.layout();
      // Layout is redone before reset(0), so the list works with the new text.
      listView.reset(0);
    } else if (event.equals("download_canceled")) {
      showDialog();
    } else if (event.equals("cancel_completed")) {
      clearDialog();
    }
  }
  
  public final void setHeaders(Vector items, int position)
  {
    headers = items;
    index = position;
    // The list and index are stored even when empty, which makes keyPressed ignore section keys.
    // Otherwise position must be a valid index, because elementAt is not guarded here.
    if ((items == null) || (items.size() == 0)) {
      return;
    }
    ScrollingTextItem item = (ScrollingTextItem) items
        .elementAt(index);
    setTitle(item.getText());
    loadHeader(index);
  }
}
