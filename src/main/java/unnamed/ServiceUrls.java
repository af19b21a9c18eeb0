package unnamed;

public class ServiceUrls {

  public String first;

  public String second;



  public ServiceUrls(String s, String s2) {
    this.first = s;
    this.second = s2;
  }

 
  /**
   * Puts stockId in place of {0}, then date in place of {1}.
   */
  public static String buildStockUrl(String stockId, String date) {
    String template = "http://wap.portal.example/webportal/service/Stock.xml?StockID={0}&Date={1}";
    String s;
    return s = Option.replaceAll(Option.replaceAll(template, "{0}", stockId), "{1}", date);
  }


  /**
   * gameId is appended as given; a null id becomes the text "null".
   */
  public static String buildGameDetailUrl(String gameId) {
    StringBuffer buf = new StringBuffer();
    buf.append("http://wap.portal.example/webportal/service/GameDetail.xml?GameID=");
    buf.append(gameId);
    return buf.toString();
  }

  public ServiceUrls() {
    super();
    
    
  }
}
