package net.norvovo;

import java.util.Vector;

import unnamed.BaseScreen;
import unnamed.CanvasGraphics;
import unnamed.CommandItem;
import unnamed.DownloadScreen;
import unnamed.ResponseListener;
import unnamed.Resources;
import unnamed.RichText;
import unnamed.ScrollableList;
import unnamed.TextBlockItem;
import unnamed.TextRowItem;
import unnamed.ValueHolder;

import net.norvovo.controller.AppConfig;
import net.norvovo.controller.navigation.AppNavigator;

/**
 * Shows one story's text. Keys -8 and -4 move to the next or previous header in the list passed to
 * setHeaders.
 */
public final class StoryReaderScreen
  extends BaseScreen
  implements ResponseListener
{
  private static StoryReaderScreen instance;
  private ScrollableList listView;
  private TextBlockItem content;
  private boolean loaded = false;
  private Vector headers;
  private int index;
  private String headerTitle = "";
  
  private StoryReaderScreen()
  {
    setText("");
    super.addWidget(this);
    content = new TextBlockItem();
    content.setText("");
    listView = new ScrollableList(Resources.rowHeight, AppConfig.screenHeight
        - Resources.rowStride, this);
    listView.disableWrap();
    listView.resetMaxStep(30);
    listView.selectFirst();
    // The list holds only this text block. It provides scrolling for the story text.
    listView.addItem(content);
    listView.layout();
    removeSlot(new CommandItem(2, "Trở lại"));
  }
  
  public final void onHide() {
    listView.reset();
  }
  
  public final void onResult(ValueHolder result) {
    if ((result.getValue() instanceof CommandItem))
      switch (((CommandItem) result.getValue()).getId()) {
      case 2:
        // The text is cleared on leaving, so old content is not shown when the screen opens again.
        content.setText("");
        AppNavigator.getScreenManager().showScreen(
            PagedListScreen.getInstance());
        return;
      }
  }
  
  public final void paintContent(CanvasGraphics g) {
    listView.paint(g);
  }
  
  private void loadHeader(int position) {
    TextRowItem item = (TextRowItem) headers
        .elementAt(position);
    String id = (String) item.getData();
    // The label is kept here but applied as the screen title only after the download completes.
    headerTitle = item.getLabel();
    showLoading(String.valueOf(
        "http://203.0.113.10/portal/content/StoryContent.xml?HeaderID=")
        .concat(String.valueOf(id)), "GET", false);
  }
  
  public final boolean handleKey(int keyCode) {
    if (super.handleKey(keyCode)) {
      return true;
    }
    
    if (listView.handleKey(keyCode)) {
      return true;
    }
    // With no headers, keys the list did not take are still reported as consumed.
    if ((headers == null) || (headers.size() == 0)) {
      return true;
    }
    try {
      // -8 loads the next header, -4 the previous one
      switch (keyCode) {
      case -8:
        // The index stays within 0 to size - 1. At either end the key does nothing, with no
        // wrap-around.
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
    
    // Returns false even after a header load has started.
    return false;
  }
  
  public static StoryReaderScreen getInstance() {
    if (instance == null)
      instance = new StoryReaderScreen();
    return instance;
  }
  
  public final void onKeyPress(int keyCode) {
    super.onKeyPress(keyCode);
    if (listView != null)
      listView.animateScroll();
  }
  
  public final void onEvent(String event, Object[] args)
  {
    if (event.equals("download_xml_completed")) {
      RichText document = ((DownloadScreen) currentView)
          .getDocument();
      // This fallback is shown if the downloaded document cannot be turned into text.
      String text = "Có lỗi xảy ra. Xin hãy thử lại";
      try {
        text = document.toPlainText();
      } catch (Exception e) {
        e.printStackTrace();
      }
      clearView();
      setText(headerTitle);
      content.setText(text);
      // Layout runs before resetScroll(0), so the new text is measured and then shown from the
      // top.
      listView.layout();
      listView.resetScroll(0);
    } else if (event.equals("download_canceled")) {
      refreshView();
    } else if (event.equals("cancel_completed")) {
      clearView();
    }
  }
  
  /**
   * The position must be a valid index for a non-empty vector. Null or empty input is stored and
   * nothing is loaded.
   */
  public final void setHeaders(Vector items, int position)
  {
    headers = items;
    index = position;
    if ((items == null) || (items.size() == 0)) {
      return;
    }
    TextRowItem item = (TextRowItem) items
        .elementAt(index);
    setText(item.getLabel());
    loadHeader(index);
  }
}
